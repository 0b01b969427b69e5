/*
 * Registers three ids that each build a Stub, boots once and holds the loop. Each switch is then
 * requested with switchTo and completed by dispatching the queued events here, so every step lands
 * at a known point. Stub counts the keys, resumes, exits and ticks it receives, so each test reads
 * which states still get input or loop callbacks after a keep, a release or a cleanup.
 */
package com.garsazo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;

/**
 * The stack rules on the booted game, with its loop held so that switches run only when this
 * test dispatches the queued events.
 */
public class StateStackTest {
    /**
     * enter hooks the stub to key presses and loop ticks, so its counters show whether a suspended
     * or released state is still reached.
     */
    static class Stub extends State implements Callback {
        int keys, resumed, exited, ticks;

        public void enter() {
            GameCanvas.keyPressedState.addListener(this);
            GameLoop.addTicker(this);
        }

        public void resume() {
            resumed++;
        }

        public void exit() {
            exited++;
        }

        public void handleEvent(Event e) {
            keys++;
        }

        public void onTick(int delta) {
            ticks++;
        }
    }

    static final StateFactory STUB = new StateFactory() {
        public State create() {
            return new Stub();
        }
    };
    /**
     * All three ids share one factory, and each switch that starts an id builds a new Stub, as the
     * fresh instance in the second test shows.
     */
    static final int A = GameState.register(STUB), B = GameState.register(STUB), C = GameState.register(STUB);

    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
        hold(true);
    }

    /**
     * Sets the loop's paused flag, then waits 100 ms before the test goes on.
     */
    static void hold(boolean paused) {
        GameLoop.paused = paused;
        Game.sleep(100);
    }

    /**
     * switchTo only queues the change, and dispatchAll carries it out before the new top state is
     * read.
     */
    static Stub go(int id, boolean release) {
        GameState.switchTo(id, release);
        KeyState.dispatchAll();
        return (Stub) GameState.currentState();
    }

    /**
     * Reuses the shared key event with code -5, so every listener of key presses receives a fire
     * key.
     */
    static void key() {
        GameCanvas.keyPressedState.event.intValue = -5;
        GameCanvas.keyPressedState.pushEvent();
        KeyState.dispatchAll();
    }

    @Test
    public void aKeptStateIsSuspendedAndResumesWhenTheTopIsReleased() {
        Stub a = go(A, false);
        int nodes = GameCanvas.rootScene.childCount;
        Stub b = go(B, false);
        // With B on top, the key reaches only b and a stays at zero while suspended. Releasing
        // back to A exits b once, resumes a once and restores the scene's node count.
        key();
        assertEquals(0, a.keys);
        assertSame(a, go(A, true));
        assertEquals(1, b.exited);
        assertEquals(1, a.resumed);
        assertEquals(nodes, GameCanvas.rootScene.childCount);
        key();
        assertEquals(1, a.keys);
        assertEquals(1, b.keys);
    }

    @Test
    public void releasingToAnIdNotBelowClearsTheStackAndStartsItAnew() {
        Stub a = go(A, false);
        // A is not below the top, so the release clears the stack, the old stub exits and a new
        // one starts.
        Stub fresh = go(A, true);
        assertNotSame(a, fresh);
        assertEquals(1, a.exited);
        assertEquals(2, GameCanvas.rootScene.childCount); // only its root and soft-key bar
        Stub b = go(B, false);
        // C is nowhere on the stack, so both the fresh A and b exit.
        go(C, true);
        assertEquals(1, fresh.exited);
        assertEquals(1, b.exited);
        assertEquals(2, GameCanvas.rootScene.childCount);
    }

    @Test
    public void cleanupDropsTheListenersEventsAndCallbacksOfTheReleasedId() {
        Stub a = go(A, false);
        int listeners = GameCanvas.keyPressedState.listenerCount;
        Stub b = go(B, false);
        KeyState late = new KeyState();
        late.addListener(b);
        GameState.switchTo(A, true);
        // This event is pushed after the release was requested but before dispatch. The cleanup
        // must drop it, so b.keys stays 0 even after B is opened again.
        late.pushEvent(); // queued by B after its release was asked for
        KeyState.dispatchAll();
        // The listener count returns to its value before B, so B's listener on key presses is
        // gone.
        assertEquals(listeners, GameCanvas.keyPressedState.listenerCount);
        go(B, false);
        KeyState.dispatchAll();
        assertEquals(0, b.keys);
        hold(false);
        Game.frames(3);
        hold(true);
        // Three real frames run, and only A's ticker still fires.
        assertEquals(0, b.ticks);
        assertTrue(a.ticks > 0);
    }

    @Test
    public void releasingAnIdKeepsTheCallbacksRegisteredAfterIt() {
        go(A, false);
        Stub b = go(B, false);
        go(A, false); // the id again, so the released id's first callback comes before b's
        assertSame(b, go(B, true));
        hold(false);
        Game.frames(3);
        hold(true);
        // b still ticks after the release of the A above it, so the removal took only that id's
        // callbacks.
        assertTrue(b.ticks > 0);
        go(C, true); // only C stays open, so the other cases find no A or B below
    }

    @Test
    public void aCallbackIsRemovedFromAFullList() {
        go(A, false);
        // whatever is registered already, some round removes from an exactly full list
        Stub s = null;
        for (int i = 0; i < 20; i++) {
            GameLoop.addTicker(s = new Stub());
            GameLoop.removeTicker(s);
            GameLoop.addTicker(s);
        }
        hold(false);
        Game.frames(3);
        hold(true);
        // The last stub still ticks, so its re-add after the removal took effect.
        assertTrue(s.ticks > 0);
        go(C, true);
    }
}
