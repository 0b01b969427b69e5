package com.garsazo.states;

/**
 * Makes a new instance of one registered state.
 */
public interface StateFactory {
    /**
     * Called each time the state is opened anew. A state that is returned to is resumed instead.
     */
    public State create();
}
