/*
 * Runs the game's main loop. Each pass applies any pending resize, queues due timers as events,
 * passes buffered key and pointer input to GameCanvas, drains the KeyState event queue, calls tick
 * callbacks, repaints, and then sleeps to hold a 20 ms frame. simTime is the simulated clock, and
 * lastTickTime is kept so that wall time minus lastTickTime minus simTime gives how far the
 * simulation lags behind real time. pause and resume set flag bits that applyFlags clears at the
 * end of a pass. The static helpers go through instance, so getInstance must have run first.
 */
package com.garsazo.engine;

import com.garsazo.media.SoundManager;
import com.garsazo.states.GameState;
import com.garsazo.utils.GameConfig;

public final class GameLoop implements Runnable {
    public static GameCanvas canvas = null;
    public static GameLoop instance = null;
    /**
     * Simulated milliseconds, advanced once per pass by delta.
     */
    public long       simTime;
    /**
     * Wall-clock base: currentTimeMillis() - lastTickTime - simTime is the real time not yet added
     * to simTime.
     */
    public long       lastTickTime;
    /**
     * Counts passes in a row that ran behind and did not sleep.
     */
    private int       idleCount = 0;
    private long      lastDispatchTime;
    private int       dispatchInterval;
    private Callback[] callbacks;
    private int        callbackCount;
    private int[]      callbackIds;
    /**
     * Bit set of the FLAG_ constants below.
     */
    private int        flags;
    /**
     * Volatile so that a request written on another thread is seen by the loop thread.
     */
    private static volatile boolean resizePending = false;
    public static int pendingWidth;
    public static int pendingHeight;
    public static volatile boolean paused;
    public static boolean stopped;

    public static final GameLoop getInstance() {
        if (instance == null)
            instance = new GameLoop();
        return instance;
    }

    private GameLoop() {
        canvas = GameCanvas.getInstance();
        canvas.gameLoop = this;
        lastTickTime = System.currentTimeMillis();
        simTime = 0;
        GameConfig.setStartTime(System.currentTimeMillis());
        callbacks = new Callback[10];
        callbackIds = new int[10];
        callbackCount = 0;
        GameState.init();
        Bootstrap.init();
    }

    private final void releaseCallbacks() {
        for (int i = 0; i < callbackCount; i++)
            callbacks[i] = null;
        callbacks = null;
        callbackIds = null;
    }

    /**
     * While paused is set, each pass goes straight back to the loop test and does no work.
     */
    public final void run() {
        long delta = 0;
        try {
            while (!stopped) {
                if (paused)
                    continue;

                if (resizePending) {
                    // The flag is cleared before resizing, so a request that arrives during the
                    // resize is kept for the next pass.
                    resizePending = false;
                    GameCanvas.resizeAll(pendingWidth, pendingHeight);
                    GameCanvas.updateScene();
                }

                // Timers are queued first so their events can be drained by dispatchAll in this
                // same pass.
                dispatchPending();

                if (GameCanvas.keyCount > 0)
                    GameCanvas.dispatchKeys();

                if (GameCanvas.pointerCount > 0 || GameCanvas.pendingDrag >= 0)
                    GameCanvas.dispatchPointers();

                // The event queue is drained only on passes with no flag bits pending.
                if (flags == 0)
                    KeyState.dispatchAll();

                // delta is the previous pass's advance and is 0 on the first pass.
                if (callbackCount > 0 && simTime >= lastDispatchTime + dispatchInterval) {
                    lastDispatchTime = simTime;
                    for (int i = 0; i < callbackCount; i++)
                        callbacks[i].onTick((int) delta);
                }

                GameCanvas.repaintAndWait();
                Thread.yield();

                // Aim for a 20 ms frame; when behind, still sleep every 16 frames
                long lag;
                // Example: simTime 1000 and 1005 ms since lastTickTime give lag 5, so the loop
                // sleeps 15 ms. At lag 20 or more it skips sleeping, but every 16th pass in a row
                // sleeps 20 ms anyway.
                if ((lag = System.currentTimeMillis() - lastTickTime - simTime) < 20L) {
                    if (lag < 0) lag = 0;
                    try {
                        Thread.sleep(20L - lag);
                        idleCount = 0;
                    } catch (InterruptedException ie) {}
                } else if (++idleCount >= 16) {
                    try {
                        Thread.sleep(20L);
                        idleCount = 0;
                    } catch (InterruptedException ie) {}
                }

                SoundManager.update();

                // A negative delta means the wall clock went back; the base is reset and one 20 ms
                // frame is used.
                if ((delta = System.currentTimeMillis() - lastTickTime - simTime) < 0) {
                    lastTickTime = System.currentTimeMillis() - simTime;
                    delta = 20L;
                }
                // A gap over 4 s is dropped: pause then resume resets lastTickTime, and only 20 ms
                // is added to simTime.
                if (delta > 4000) {
                    pause();
                    resume();
                    delta = 20L;
                }

                simTime += delta;

                if (flags == 0)
                    continue;
                applyFlags();
                if (stopped)
                    break;
            }
            // Reached only after stopped is set.
            AMAMIDlet.instance.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final long getSimTime() {
        return instance.simTime;
    }

    public static final void gcAndPause() {
        System.gc();
        try {
            Thread.sleep(30L);
        } catch (InterruptedException e) {}
    }

    /**
     * FLAG_SUSPENDED is not set once FLAG_DESTROYED is set.
     */
    public final void pause() {
        if (paused)
            return;
        paused = true;
        SoundManager.pause();
        if ((flags & FLAG_DESTROYED) == 0)
            flags |= FLAG_SUSPENDED;
    }

    /**
     * updateScene runs even when the loop is not paused. Resetting the base means paused wall time
     * never reaches delta: with simTime 5000 and a current time of 90000, lastTickTime becomes
     * 85000 and the lag starts at 0.
     */
    public final void resume() {
        GameCanvas.updateScene();
        if (!paused)
            return;
        lastTickTime = System.currentTimeMillis() - simTime;
        if ((flags & FLAG_DESTROYED) == 0)
            flags |= FLAG_RESUMED;
        paused = false;
    }

    private final void applyFlags() {
        if ((flags & FLAG_SUSPENDED) != 0)
            flags &= ~FLAG_SUSPENDED;
        if ((flags & FLAG_RESUMED) != 0)
            flags &= ~FLAG_RESUMED;
        if ((flags & FLAG_DESTROYED) != 0) {
            releaseCallbacks();
            stopped = true;
        }
    }

    public static final void requestResize(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
        resizePending = true;
    }

    /**
     * Expects tasks[0] to be the earliest timer and stops at the first one not yet due. Each due
     * timer is queued through its tickEvent as a TASK_DISPATCH event. The loop ends only if stop
     * or schedule takes the task out of slot 0 or gives it a later time.
     */
    private final void dispatchPending() {
        Timer[] tasks = Timer.tasks;
        while (Timer.taskCount > 0) {
            Timer task = tasks[0];
            if (task.getTime() > simTime)
                return;

            KeyState keys = task.tickEvent;
            keys.code = TASK_DISPATCH;
            keys.event.timer = task;
            keys.pushEvent();

            if (!task.repeating)
                task.stop();
            else
                task.schedule(task.interval, true);
        }
    }

    public static final void addTicker(Callback callback) {
        instance.putCallback(callback, GameState.currentId);
    }

    /**
     * Registering the same callback again only updates its id. When full, both arrays double
     * together, from 10 to 20.
     */
    private final void putCallback(Callback callback, int id) {
        for (int i = 0; i < callbackCount; i++)
            if (callbacks[i] == callback) {
                callbackIds[i] = id;
                return;
            }
        if (callbackCount == callbacks.length) {
            Callback[] newCallbacks = new Callback[callbacks.length * 2];
            System.arraycopy(callbacks, 0, newCallbacks, 0, callbackCount);
            callbacks = newCallbacks;
            int[] newIds = new int[callbackIds.length * 2];
            System.arraycopy(callbackIds, 0, newIds, 0, callbackCount);
            callbackIds = newIds;
        }
        callbacks[callbackCount] = callback;
        callbackIds[callbackCount++] = id;
    }

    public static final void removeTicker(Callback callback) {
        instance.removeCallback(callback);
    }

    /**
     * Shifts every later entry down one place, starting at the first match, and clears the last
     * slot. A match in the last slot needs no shift.
     */
    private final void removeCallback(Callback callback) {
        boolean found = false;
        for (int i = 0; i < callbackCount; i++) {
            if (callbacks[i] == callback)
                found = true;
            if (found && i + 1 < callbackCount) {
                callbacks[i] = callbacks[i + 1];
                callbackIds[i] = callbackIds[i + 1];
            }
        }
        if (found) {
            callbacks[--callbackCount] = null;
            callbackIds[callbackCount] = -1;
        }
    }

    public static final void unregisterCallbackId(int id) {
        instance.removeCallbacksById(id);
    }

    /**
     * One pass removes every entry with this id. i-- re-checks the slot that just received a
     * shifted entry; each slot takes its shifted entry before it is checked.
     */
    private final void removeCallbacksById(int id) {
        // Example: ids [A,B,A,C] with id A leaves [B,C] and callbackCount 2.
        int shift = 0;
        for (int i = 0; i < callbackCount; i++) {
            if (shift > 0) {
                callbacks[i] = callbacks[i + shift];
                callbacks[i + shift] = null;
                callbackIds[i] = callbackIds[i + shift];
                callbackIds[i + shift] = -1;
            }
            if (callbackIds[i] == id) {
                callbacks[i] = null;
                shift++;
                callbackCount--;
                i--;
            }
        }
    }

    private static final int FLAG_SUSPENDED = 1;
    private static final int FLAG_RESUMED   = 2;
    private static final int FLAG_DESTROYED = 4;
    /**
     * KeyState code under which Event.cloneEvent copies the timer field.
     */
    private static final int TASK_DISPATCH  = 1;
}
