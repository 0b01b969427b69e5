package com.garsazo.engine;

/**
 * Per-frame callback, registered with GameLoop.addTicker. delta is the previous frame's simulated
 * time in ms.
 */
public interface Callback {
    public void onTick(int delta);
}
