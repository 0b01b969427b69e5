package com.garsazo.engine;

/**
 * Receives the events of the dispatchers (KeyState) it is added to.
 */
public interface Listener {
    /**
     * A listener added to several dispatchers tells them apart by e.dispatcher, as LayoutPanel
     * does.
     */
    public void handleEvent(Event e);
}
