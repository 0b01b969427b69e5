/*
 * Tests event queueing on one KeyState with two listeners, registered under ids 1 and 2. push
 * stamps each event with the state that is current at push time. frame then dispatches with a
 * chosen state current and returns the tag and value logged by each listener.
 */
package com.garsazo.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.garsazo.states.GameState;

/** The shared event ring and per-state filtering (no device). */
public class EventRingTest {
    /**
     * Collects tag + value for every call. It is cleared after each frame.
     */
    final StringBuilder got = new StringBuilder();
    final KeyState keys = new KeyState();

    {
        keys.code = 4;
        keys.addListenerWithId(listener("a"), 1);
        keys.addListenerWithId(listener("b"), 2);
    }

    Listener listener(final String tag) {
        return new Listener() {
            public void handleEvent(Event e) {
                got.append(tag).append(e.intValue);
            }
        };
    }

    /**
     * The ring records the state that is current when the event is pushed.
     */
    void push(int state, int value) {
        GameState.currentId = state;
        keys.event.intValue = value;
        keys.pushEvent();
    }

    /** One frame's dispatch with this state on top; returns what the listeners got. */
    String frame(int state) {
        GameState.currentId = state;
        // Only events stamped with the current state are delivered. The rest stay queued in push
        // order.
        KeyState.dispatchAll();
        String s = got.toString();
        // Clearing the log makes each frame's result stand alone.
        got.setLength(0);
        return s;
    }

    @Test
    public void eventsOfAnotherStateWaitUntilItIsCurrent() {
        push(1, 1);
        push(2, 2);
        push(1, 3);
        assertEquals("a2b2", frame(2));
        assertEquals("", frame(2));
        // State 1's two events waited through state 2's frames and arrive in push order.
        assertEquals("a1b1a3b3", frame(1));
        assertEquals("", frame(1));
    }

    @Test
    public void removalByIdDropsOnlyThatIdsEvents() {
        // each round moves the ring's head by 3, so some round wraps around its end
        for (int round = 0; round < 7; round++) {
            push(1, 1);
            push(2, 2);
            push(1, 3);
            push(3, 4);
            push(2, 5);
            // After this, only events stamped with states 2 and 3 are left, and they keep their
            // order.
            KeyState.removeEventsById(1);
            assertEquals("", frame(1));
            assertEquals("a2b2a5b5", frame(2));
            assertEquals("a4b4", frame(3));
        }
    }

    @Test
    public void enabledDispatcherCallsOnlyTheListenersOfTheEventsState() {
        // With filtering on, an event reaches only the listener registered under the id of the
        // state it was stamped with.
        keys.filterById = true;
        push(2, 7);
        push(1, 8);
        assertEquals("b7", frame(2));
        assertEquals("a8", frame(1));
    }
}
