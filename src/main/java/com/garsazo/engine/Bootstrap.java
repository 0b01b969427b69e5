package com.garsazo.engine;

import usercode.states.MenuState;

/**
 * Opens the first screen once the state machine is ready.
 */
public final class Bootstrap {
    public static final void init() {
        // The byte tells MenuState.open whether app data exists: 1 when AMAMIDlet.hasAppData is
        // set, else 0.
        MenuState.open(AMAMIDlet.hasAppData ? (byte) 1 : (byte) 0);
    }
}
