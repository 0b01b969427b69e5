package com.garsazo.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.GameLoop;
import com.garsazo.engine.KeyState;
import com.garsazo.engine.Listener;
import com.garsazo.engine.Resources;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.SceneNode;
import com.garsazo.utils.GameConfig;
import usercode.controls.SoftKeyBar;

/**
 * The registry of states and the stack of open ones. currentId is the id of the top state, under
 * which listeners, callbacks and queued events are registered. Switches are queued and run on the
 * loop thread.
 */
public final class GameState {
    /**
     * -1 while the stack is empty.
     */
    public static int currentId = -1;
    private static StateFactory[] factories = new StateFactory[8];
    private static int factoryCount;
    private static State[] stack = new State[8];
    private static int[] stackIds = new int[8];
    private static int depth;
    private static KeyState switchEvent;

    public static final int register(StateFactory f) {
        if (factoryCount == factories.length) {
            StateFactory[] grown = new StateFactory[factories.length * 2];
            System.arraycopy(factories, 0, grown, 0, factoryCount);
            factories = grown;
        }
        factories[factoryCount] = f;
        // The returned index is the id that switchTo takes.
        return factoryCount++;
    }

    public static final void init() {
        currentId = -1;
        depth = 0;
        switchEvent = new KeyState();
        switchEvent.code = 2;
        Listener handler = new Listener() {
            public void handleEvent(Event e) {
                // Frame-state events carry the old and new screen rects and go to every open
                // state, not just the top one.
                if (e.dispatcher == GameCanvas.frameState) {
                    for (int i = 0; i < depth; i++)
                        stack[i].resize(e.prev, e.next);
                } else {
                    perform(e.targetId, e.releaseCurrent);
                }
            }
        };
        // Registered under -1, which no state id equals, so cleanUp never removes this handler.
        switchEvent.addListenerWithId(handler, -1);
        GameCanvas.frameState.addListenerWithId(handler, -1);
    }

    public static final State currentState() {
        return depth == 0 ? null : stack[depth - 1];
    }

    /**
     * Opens state id over the current one (release false), or releases the current state and
     * goes back to a kept state id below it, else clears the stack and starts id anew (release
     * true). Runs when queued events are next dispatched.
     */
    public static final void switchTo(int id, boolean release) {
        switchEvent.event.targetId = id;
        switchEvent.event.releaseCurrent = release;
        switchEvent.pushEvent();
    }

    private static final void perform(int id, boolean release) {
        // Releases at least the top state, then keeps releasing until id is on top. If id is not
        // on the stack, every state is released and id is created anew.
        if (release && depth > 0) {
            do
                cleanUp();
            while (depth > 0 && stackIds[depth - 1] != id);
            if (depth > 0) {
                // A kept state gets resume, not enter, and its scene nodes are not rebuilt.
                currentId = id;
                stack[depth - 1].resume();
                return;
            }
        }
        // id must be an index returned by register; it is not checked.
        State s = factories[id].create();
        if (depth == stack.length) {
            State[] grown = new State[depth * 2];
            int[] grownIds = new int[depth * 2];
            System.arraycopy(stack, 0, grown, 0, depth);
            System.arraycopy(stackIds, 0, grownIds, 0, depth);
            stack = grown;
            stackIds = grownIds;
        }
        stack[depth] = s;
        stackIds[depth++] = id;
        // Set before initBackground and enter, so anything they register goes under this id.
        currentId = id;
        s.initBackground();
        if (s.backgroundId >= 0)
            GameCanvas.rootScene.add(s.background = new ImageView(GameConfig.screen, Resources.getImage(s.backgroundId)));
        GameCanvas.rootScene.add(s.root = new SceneNode(GameConfig.screen));
        GameCanvas.rootScene.add(s.softKeys = new SoftKeyBar());
        s.enter();
        GameCanvas.updateScene();
    }

    /**
     * Releases the top state and everything registered under its id.
     */
    private static final void cleanUp() {
        // stack and stackIds share an index. The slot is cleared so the released state is not kept
        // alive.
        State s = stack[--depth];
        int id = stackIds[depth];
        stack[depth] = null;
        // exit runs before this state's listeners, queued events and callbacks are removed.
        s.exit();
        GameCanvas.keyPressedState.removeListenersById(id);
        GameCanvas.keyRepeatState.removeListenersById(id);
        GameCanvas.keyReleasedState.removeListenersById(id);
        GameCanvas.pointerPressedState.removeListenersById(id);
        GameCanvas.pointerReleasedState.removeListenersById(id);
        GameCanvas.pointerDraggedState.removeListenersById(id);
        GameCanvas.frameState.removeListenersById(id);
        KeyState.removeEventsById(id);
        GameLoop.unregisterCallbackId(id);
        if (s.background != null)
            s.background.release();
        s.root.release();
        s.softKeys.release();
        // Runs once per released state, so a release that pops several states runs it several
        // times.
        GameLoop.gcAndPause();
        if (depth == 0)
            currentId = -1;
    }
}
