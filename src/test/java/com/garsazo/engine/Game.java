/*
 * Starts the game once per JVM on a daemon thread, then polls until the canvas and a state exist.
 * The input helpers call the canvas's entry points directly and wait a few frames of simulated
 * time so the game loop can act on them. boot must run first, because every other helper reads the
 * static canvas.
 */
package com.garsazo.engine;

import com.garsazo.states.GameState;
import com.garsazo.states.State;

/**
 * Boots the real MIDlet headless in MicroEmulator (once per test JVM) and drives it through the
 * canvas's key and pointer entry points.
 */
public final class Game {
    public static GameCanvas canvas;

    /**
     * Synchronized, and it returns early once the canvas is set, so later tests reuse the running
     * game.
     */
    public static synchronized void boot() throws Exception {
        if (canvas != null)
            return;
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
                        "com.garsazo.engine.AMAMIDlet" });
            }
        });
        // As a daemon, the emulator thread lets the JVM exit when the tests finish.
        t.setDaemon(true);
        t.start();
        // Gives the game 20 s to start, then fails.
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.instance == null || GameState.currentState() == null) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the MIDlet did not start");
            Thread.sleep(20);
        }
        canvas = GameCanvas.instance;
        frames(5);
    }

    /** Waits until the loop has run about n frames of simulated time. */
    public static void frames(int n) {
        // One frame is 20 ms of simulated time, so frames(5) waits until 100 ms more have passed.
        long target = GameLoop.getSimTime() + 20L * n;
        // The wall-clock cap of 5 s plus 40 ms per frame ends the wait silently if the loop
        // stalls.
        long end = System.currentTimeMillis() + 5000 + 40L * n;
        while (GameLoop.getSimTime() < target && System.currentTimeMillis() < end)
            sleep(5);
    }

    public static void key(int code) {
        // Press and release together count as one key tap.
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frames(3);
    }

    public static void press(int x, int y) {
        canvas.pointerPressed(x, y);
        frames(3);
    }

    public static void release(int x, int y) {
        canvas.pointerReleased(x, y);
        frames(3);
    }

    public static void tap(int x, int y) {
        press(x, y);
        release(x, y);
    }

    public static void drag(int x, int y) {
        canvas.pointerDragged(x, y);
        frames(3);
    }

    /** Waits for a state of this class on top, and returns it. */
    public static <T extends State> T await(Class<T> c) {
        long end = System.currentTimeMillis() + 5000;
        while (!c.isInstance(GameState.currentState())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("expected " + c.getSimpleName() + " but " + GameState.currentState() + " is current");
            sleep(10);
        }
        // Gives the new state two frames before returning it.
        frames(2);
        return c.cast(GameState.currentState());
    }

    static void sleep(long ms) {
        try {
            // An interruption only ends that sleep early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {}
    }
}
