/*
 * Keeps every scheduled timer in one shared static array ordered by due time, measured on
 * GameLoop's simulated clock. start, schedule, pause, resume and stop all pass through unschedule
 * before changing state. Because of this, a timer is never in tasks more than once, and active
 * shows whether it is there.
 */
package com.garsazo.engine;

/**
 * A task of GameLoop, due after interval ms of simulated time. Each due tick is queued on
 * tickEvent. tasks holds the scheduled timers sorted by due time, the earliest first.
 */
public final class Timer {
    public static Timer[] tasks = new Timer[16];
    public static int taskCount;

    public final KeyState tickEvent = new KeyState();
    public int interval;
    public boolean repeating;
    public boolean active;
    private long dueTime;
    private long remaining;
    private boolean paused;

    public Timer(int interval, boolean repeating) {
        this.interval = interval;
        this.repeating = repeating;
    }

    public final long getTime() {
        return dueTime;
    }

    /**
     * Restarts the countdown from now; a running timer is postponed.
     */
    public final void start() {
        schedule(interval, false);
    }

    public final void schedule(long delay, boolean fromDueTime) {
        unschedule();
        // With fromDueTime the delay counts from the previous due time, not from now, so late
        // handling does not shift later ticks: due 1000 plus 200 gives 1200 even if run at 1030.
        dueTime = (fromDueTime ? dueTime : now()) + delay;
        if (taskCount == tasks.length) {
            Timer[] grown = new Timer[tasks.length * 2];
            System.arraycopy(tasks, 0, grown, 0, taskCount);
            tasks = grown;
        }
        int i = taskCount;
        // This is an insertion step. Strict > places a timer after others with an equal due time,
        // so ties keep the order they were scheduled in.
        while (i > 0 && tasks[i - 1].dueTime > dueTime) {
            tasks[i] = tasks[i - 1];
            i--;
        }
        tasks[i] = this;
        taskCount++;
        active = true;
    }

    public final void stop() {
        unschedule();
        paused = false;
        active = false;
    }

    public final void pause() {
        if (!active)
            return;
        // The delay is clamped at 0, so a pause taken after the due time makes resume fire at once
        // rather than schedule into the past.
        remaining = Math.max(0, dueTime - now());
        unschedule();
        paused = true;
        active = false;
    }

    public final void resume() {
        if (active)
            return;
        // A paused timer continues with its saved remainder, while a stopped or never-started one
        // waits a full interval.
        schedule(paused ? remaining : interval, false);
        paused = false;
    }

    private final void unschedule() {
        for (int i = 0; i < taskCount; i++)
            if (tasks[i] == this) {
                System.arraycopy(tasks, i + 1, tasks, i, taskCount - i - 1);
                tasks[--taskCount] = null;
                return;
            }
    }

    private static final long now() {
        // Until GameLoop exists the clock reads 0, so due times then count from 0.
        return GameLoop.instance == null ? 0 : GameLoop.getSimTime();
    }
}
