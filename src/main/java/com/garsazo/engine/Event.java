package com.garsazo.engine;

import com.garsazo.sapi.SceneNode;

/**
 * Mutable event carrier. Which fields are meaningful depends on the dispatcher's code, as
 * cloneEvent shows.
 */
public final class Event {
    public int intValue;
    public Timer timer;
    public int x;
    public int y;
    public int dx;
    public int dy;
    public Rect next;
    public Rect prev;
    public Object payload;
    public KeyState dispatcher;
    public int targetId;
    public boolean flagParam;
    public boolean releaseCurrent;
    public boolean consumed = false;
    public int stateId = -1;

    public Event(KeyState dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void dispatch() {
        if (dispatcher.listenerCount == 0)
            return;
        // Listeners run in list order until one sets consumed. With filterById, only listeners
        // registered under stateId are called.
        for (int i = 0; i < dispatcher.listenerCount; i++) {
            if (!dispatcher.filterById || dispatcher.listenerIds[i] == stateId)
                if ((dispatcher.code == 7 || dispatcher.code == 8 || dispatcher.code == 9)
                        && dispatcher.listeners[i] instanceof SceneNode) {
                    // Only nodes on the current hit path get the event, in their local coordinates
                    int[] ids = GameCanvas.pathIds;
                    if (ids == null)
                        continue;
                    // A node is found on the hit path by comparing its hashCode with pathIds.
                    int hashCode = dispatcher.listeners[i].hashCode();
                    int idx;
                    for (idx = 0; idx < ids.length && ids[idx] != hashCode; idx++);
                    if (idx == ids.length)
                        continue;
                    // Coordinates are made local, then restored. Example: x 100 and pathX 30
                    // means the node sees 70, and x is 100 again afterwards.
                    x -= GameCanvas.pathX[idx];
                    y -= GameCanvas.pathY[idx];
                    dispatcher.listeners[i].handleEvent(this);
                    x += GameCanvas.pathX[idx];
                    y += GameCanvas.pathY[idx];
                    if (this.consumed)
                        break;
                } else {
                    dispatcher.listeners[i].handleEvent(this);
                    if (this.consumed)
                        break;
                }
        }
        // The hit path is cleared after each release dispatch.
        if (dispatcher == GameCanvas.pointerReleasedState)
            GameCanvas.pathIds = null;
        // Cleared so the event object can be dispatched again.
        this.consumed = false;
    }

    /**
     * Copies stateId plus only the fields used by the dispatcher's type. A type not listed
     * copies nothing else.
     */
    public final Event cloneEvent() {
        Event copy = new Event(dispatcher);
        copy.stateId = stateId;
        switch (dispatcher.code) {
        case 1:
            copy.timer = timer;
            break;
        case 4:
        case 5:
        case 6:
            copy.intValue = intValue;
            break;
        case 3:
            copy.next = next;
            copy.prev = prev;
            break;
        case 0:
            copy.payload = payload;
            break;
        case 2:
            copy.targetId = targetId;
            copy.releaseCurrent = releaseCurrent;
            copy.flagParam = flagParam;
            break;
        case 7:
        case 8:
        case 9:
            copy.x = x;
            copy.y = y;
            copy.dx = dx;
            copy.dy = dy;
            break;
        }
        return copy;
    }

    /**
     * Clears references only. Numbers and flags are kept.
     */
    public final void reset() {
        timer = null;
        dispatcher = null;
        payload = null;
        next = null;
        prev = null;
    }
}
