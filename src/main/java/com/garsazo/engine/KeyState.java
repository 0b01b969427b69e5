/*
 * Keeps a listener list for one kind of event, along with a 20-slot ring of queued events that all
 * instances share. pushEvent queues a copy of the working event stamped with the current state id.
 * dispatchAll dispatches the events that were queued when it started and puts back events that
 * belong to another state. fire skips the queue and dispatches the working event at once. Each
 * listener is stored with a state id, so listeners and queued events can be removed per state.
 */
package com.garsazo.engine;

import com.garsazo.sapi.SceneNode;
import com.garsazo.states.GameState;

public final class KeyState {
    /**
     * Fixed ring of 20. queueHead is the oldest slot, and indices wrap modulo 20.
     */
    private static Event[] eventQueue = new Event[20];
    private static int queueSize;
    private static int queueHead;
    /**
     * The number of dispatchOne calls left in the current dispatchAll.
     */
    private static int pendingDispatch;

    public int code = TYPE_PAYLOAD;
    /**
     * Holds at most 15 listeners; these arrays never grow.
     */
    protected Listener[] listeners = new Listener[15];
    protected int[] listenerIds = new int[15];
    protected int listenerCount = 0;
    /**
     * When true, Event.dispatch calls only the listeners whose id equals the event's stateId.
     */
    public boolean filterById = false;
    /**
     * Working event that callers fill in. pushEvent queues a copy of it, so it can be reused at
     * once.
     */
    public Event event = new Event(this);

    public static final void dispatchAll() {
        // The count is taken once, so events pushed by listeners, and events put back for another
        // state, wait until the next call.
        pendingDispatch = queueSize;
        while (pendingDispatch > 0) {
            dispatchOne();
            pendingDispatch--;
        }
    }

    private static final void dispatchOne() {
        Event ev = eventQueue[queueHead];
        eventQueue[queueHead] = null;
        queueHead = (queueHead + 1) % 20;
        // Events of another state are put back at the tail of the ring
        if (ev.stateId != GameState.currentId) {
            // This is the free tail slot. Example: head 3 and size 4 move the head to 4 and put
            // the event back at 7. queueSize stays the same.
            int index = (queueHead + queueSize - 1) % 20;
            eventQueue[index] = ev;
            return;
        }
        // The size drops before dispatch, so listeners that push events find the freed room.
        queueSize--;
        ev.dispatch();
        ev.reset();
    }

    /**
     * Removes every queued event with this id and compacts the rest towards the head. k--
     * re-checks the same position. Positions past the new size are cleared. pendingDispatch
     * shrinks only for removed events still awaiting dispatch.
     * During dispatch it still counts the event being dispatched, which has left the ring.
     */
    public static final void removeEventsById(int id) {
        int k = -1;
        int removed = 0;
        int size = queueSize;
        while (++k < size) {
            int slot = (queueHead + k) % 20;
            if (k >= queueSize) {
                eventQueue[slot] = null;
                continue;
            }
            // Example: ids [1,2,1,3] with id 1 leave [2,3], and the last two slots are nulled.
            if (removed > 0)
                eventQueue[slot] = eventQueue[(slot + removed) % 20];
            if (eventQueue[slot].stateId == id) {
                eventQueue[slot].reset();
                eventQueue[slot] = null;
                removed++;
                queueSize--;
                if (pendingDispatch > 0 && k < pendingDispatch - 1)
                    pendingDispatch--;
                k--;
            }
        }
    }

    public final void pushEvent() {
        Event ev = event.cloneEvent();
        // The copy's stateId is overwritten with the current state. When the ring is full it
        // throws, and the new copy is dropped.
        ev.stateId = GameState.currentId;
        if (queueSize == 20)
            throw new RuntimeException("The maximum number of events has been reached. Stack is full...");
        int index = (queueHead + queueSize++) % 20;
        eventQueue[index] = ev;
    }

    /**
     * The working event's stateId is not stamped here and stays at -1 unless the caller set it,
     * which matters when filterById is on.
     */
    public final void fire() {
        event.dispatch();
    }

    public final void addListener(Listener listener) {
        addListenerWithId(listener, GameState.currentId);
    }

    /**
     * A listener that is already present keeps its place and only gets the new id.
     */
    public final void addListenerWithId(Listener listener, int id) {
        for (int i = 0; i < listenerCount; i++)
            if (listeners[i] == listener) {
                listenerIds[i] = id;
                return;
            }
        // A node is inserted before its first registered ancestor so it receives pointer events first
        if ((code == TYPE_POINTER || code == TYPE_POINTER_DRAGGED
                || code == TYPE_POINTER_RELEASED) && listener instanceof SceneNode) {
            // found is the index of the first registered SceneNode that is an ancestor of the new
            // node. Example: adding a child of root to [root, button] gives [child, root, button],
            // so the child can consume the event before root sees it.
            int found = -1;
            for (int j = 0; j < listenerCount; j++)
                if (found < 0 && listeners[j] instanceof SceneNode) {
                    for (SceneNode p = ((SceneNode) listener).parent; p != null; p = p.parent)
                        if (p == listeners[j]) {
                            found = j;
                            break;
                        }
                    if (found >= 0)
                        break;
                }
            if (found >= 0) {
                for (int j = listenerCount - 1; j >= found; j--) {
                    listeners[j + 1] = listeners[j];
                    listenerIds[j + 1] = listenerIds[j];
                }
                listenerIds[found] = id;
                listeners[found] = listener;
                listenerCount++;
                return;
            }
        }
        listenerIds[listenerCount] = id;
        listeners[listenerCount++] = listener;
    }

    /**
     * Matches with equals rather than ==. Later entries shift down over removed ones, and slots
     * past the new count are nulled.
     */
    public final void removeListener(Listener listener) {
        int removed = 0;
        int count = listenerCount;
        for (int k = 0; k < count; k++) {
            if (listeners[k].equals(listener)) {
                removed++;
                listenerCount--;
            }
            if (k >= listenerCount)
                listeners[k] = null;
            else if (removed > 0) {
                listeners[k] = listeners[k + removed];
                listenerIds[k] = listenerIds[k + removed];
            }
        }
    }

    public final void removeListenersById(int id) {
        int shift = 0;
        for (int j = 0; j < listenerCount; j++) {
            if (shift > 0) {
                listeners[j] = listeners[j + shift];
                listeners[j + shift] = null;
                listenerIds[j] = listenerIds[j + shift];
                listenerIds[j + shift] = -1;
            }
            if (listenerIds[j] == id) {
                shift++;
                listenerCount--;
                j--;
            }
        }
        // Clears the first slot past the new count, which still holds an entry when nothing was
        // shifted over it.
        if (listenerCount < listeners.length && listeners[listenerCount] != null) {
            listeners[listenerCount] = null;
            listenerIds[listenerCount] = -1;
        }
    }

    /**
     * Event.cloneEvent copies only the payload for this code.
     */
    private static final int TYPE_PAYLOAD         = 0;
    private static final int TYPE_POINTER         = 7;
    private static final int TYPE_POINTER_DRAGGED = 8;
    private static final int TYPE_POINTER_RELEASED = 9;
}
