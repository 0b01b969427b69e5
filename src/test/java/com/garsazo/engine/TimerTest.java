/*
 * Tests Timer scheduling with no frames running. The GameLoop instance is allocated without its
 * constructor, and each step sets simTime and calls the private dispatchPending. The queued tick
 * events are then delivered with KeyState.dispatchAll, and listeners append their names to a
 * shared buffer that each step reads and clears.
 */
package com.garsazo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Timers as GameLoop fires them, on a loop made without its device (no frames run). */
public class TimerTest {
    static Method dispatchPending;
    final StringBuilder fired = new StringBuilder();

    @BeforeClass
    public static void loop() throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object u = f.get(null);
        // allocateInstance skips the constructor, so the loop has only default field values.
        GameLoop.instance = (GameLoop) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, GameLoop.class);
        dispatchPending = GameLoop.class.getDeclaredMethod("dispatchPending");
        dispatchPending.setAccessible(true);
    }

    @After
    public void stopAll() {
        // The loop ends only as stop takes each timer out of tasks. It runs after every test, so
        // no timer reaches the next one.
        while (Timer.taskCount > 0)
            Timer.tasks[0].stop();
    }

    Timer timer(int interval, boolean repeating, final String name) {
        Timer t = new Timer(interval, repeating);
        t.tickEvent.addListener(new Listener() {
            public void handleEvent(Event e) {
                fired.append(name);
            }
        });
        return t;
    }

    /** The loop's timer step and event dispatch at simulated time t; returns the ticks. */
    String at(long t) throws Exception {
        GameLoop.instance.simTime = t;
        dispatchPending.invoke(GameLoop.instance);
        KeyState.dispatchAll();
        String s = fired.toString();
        fired.setLength(0);
        return s;
    }

    @Test
    public void oneShotFiresOnceAndStopsAndARestartPostponesIt() throws Exception {
        Timer t = timer(100, false, "o");
        // The clock is set to 0 before start, so the first due time is 100. Restarting at 60 moves
        // it to 160, so nothing fires at 159, it fires once at 160, and then the timer stays
        // inactive.
        at(0);
        t.start();
        at(60);
        t.start();
        assertEquals("", at(159));
        assertEquals("o", at(160));
        assertFalse(t.active);
        assertEquals("", at(1000));
    }

    @Test
    public void repeatingReschedulesFromItsDueTimeAndCatchesUp() throws Exception {
        Timer t = timer(100, true, "r");
        at(0);
        t.start();
        // It fires once at 130 and is next due at 200, counted from its due time of 100 and not
        // from 130. At 450 the due times 200, 300 and 400 each fire, leaving 500.
        assertEquals("r", at(130));
        assertEquals(200, t.getTime());
        assertEquals("rrr", at(450));
        assertEquals(500, t.getTime());
    }

    @Test
    public void pauseKeepsTheRemainingTime() throws Exception {
        Timer t = timer(100, false, "p");
        at(0);
        t.start();
        at(70);
        // Paused at 70, the timer keeps its remaining 30 ms, so resuming at 500 makes it due at
        // 530.
        t.pause();
        assertEquals("", at(500));
        t.resume();
        assertEquals("", at(529));
        assertEquals("p", at(530));
    }

    @Test
    public void timersFireInOrderOfDueTime() throws Exception {
        Timer a = timer(300, false, "a"), b = timer(100, false, "b");
        Timer c = timer(200, false, "c"), d = timer(100, false, "d");
        at(0);
        a.start();
        b.start();
        c.start();
        d.start();
        // Due times are b 100, d 100, c 200 and a 300. The tie between b and d fires in start
        // order.
        assertEquals("bdca", at(300));
    }
}
