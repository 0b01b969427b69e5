package com.garsazo.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.Listener;
import com.garsazo.engine.Rect;
import com.garsazo.sapi.Panel;
import com.garsazo.sapi.SceneNode;

/**
 * A screen of the game. GameState creates it through its StateFactory, builds its background,
 * root and soft-key bar, and calls the hooks below; all of them do nothing by default.
 */
public class State implements Listener {
    /** Key-mapping mask read by GameCanvas.mapKeyCode. */
    public int keyMask = 27;
    /**
     * -1 means no background. initBackground may set it before GameState builds the view.
     */
    protected int backgroundId = -1;
    protected SceneNode root;
    SceneNode background;
    Panel softKeys;

    /**
     * Runs before background, root and softKeys exist.
     */
    protected void initBackground() {
    }

    /**
     * Runs after root and softKeys are built, with currentId already this state's id.
     */
    public void enter() {
    }

    public void exit() {
    }

    /**
     * Called when a release returns to this kept state.
     */
    public void resume() {
    }

    /**
     * Fits the root and the background to the new screen and re-anchors the soft-key bar.
     */
    public void resize(Rect prev, Rect next) {
        // Called for every state on the stack, not only the top one.
        root.bounds.setSize(next.width, next.height);
        if (background != null)
            background.bounds.setSize(next.width, next.height);
        softKeys.update();
        root.invalidate();
    }

    public void handleEvent(Event e) {
    }

    /**
     * Sets the soft-key labels by text id, -1 for none.
     */
    public void setSoftKeys(int leftTextId, int rightTextId) {
        softKeys.setSoftKeys(leftTextId, rightTextId);
    }
}
