package com.garsazo.sapi;

import javax.microedition.lcdui.Graphics;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Listener;
import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Painter;
import com.garsazo.utils.GameConfig;

/**
 * A node of the scene graph. bounds is its place in the parent; children paint after the node,
 * in index order, in its coordinates, without clipping.
 */
public class SceneNode implements Listener {
    public Rect bounds;
    public SceneNode parent;
    /**
     * Starts with room for 4 children and doubles when full.
     */
    public SceneNode[] children = new SceneNode[4];
    public int childCount;
    public boolean enabled = true;
    public boolean visible = true;
    private int anchor;
    private boolean local;

    /**
     * Keeps a copy of r.
     */
    public SceneNode(Rect r) {
        // The copy keeps later changes to r from moving the node.
        bounds = new Rect(r);
    }

    public final void add(SceneNode c) {
        // MAX_VALUE is clamped to childCount, which appends.
        insert(c, Integer.MAX_VALUE);
    }

    /**
     * Adds c at index, clamped to [0, childCount], after taking it from its old parent, and
     * applies its stored anchor.
     */
    public final void insert(SceneNode c, int index) {
        if (c.parent != null) {
            // Marked dirty while still attached, because markDirty needs the old parents to find
            // the screen area.
            c.invalidate();
            c.parent.removeChild(c);
        }
        if (childCount == children.length) {
            SceneNode[] grown = new SceneNode[children.length * 2];
            System.arraycopy(children, 0, grown, 0, childCount);
            children = grown;
        }
        if (index > childCount)
            index = childCount;
        if (index < 0)
            index = 0;
        // Shifts the later children up one slot.
        System.arraycopy(children, index, children, index + 1, childCount - index);
        children[index] = c;
        childCount++;
        // parent is set before applyAnchor and invalidate, which both need the new parent.
        c.parent = this;
        c.applyAnchor();
        c.invalidate();
    }

    private final void removeChild(SceneNode c) {
        for (int i = 0; i < childCount; i++)
            if (children[i] == c) {
                System.arraycopy(children, i + 1, children, i, childCount - i - 1);
                children[--childCount] = null;
                return;
            }
    }

    /**
     * Takes the node out of its parent and releases its children. Subclasses free their own
     * resources after calling this.
     */
    public void release() {
        // Must come before detaching, for the same reason as in insert.
        invalidate();
        if (parent != null) {
            parent.removeChild(this);
            parent = null;
        }
        SceneNode[] list = children;
        int n = childCount;
        // A fresh array is used, so the node stays usable after release.
        children = new SceneNode[4];
        childCount = 0;
        for (int i = 0; i < n; i++) {
            // parent is cleared first so each child's release skips removeChild on this node.
            list[i].parent = null;
            list[i].release();
        }
    }

    public final void invalidate() {
        markDirty(new Rect(0, 0, bounds.width, bounds.height));
    }

    /**
     * Adds r, in node coordinates, to the area GameCanvas repaints next.
     */
    public final void markDirty(Rect r) {
        Rect d = new Rect(r);
        // Includes the node's own offset and every ancestor's, up to the root.
        for (SceneNode n = this; n != null; n = n.parent)
            d.translate(n.bounds.x, n.bounds.y);
        // An area fully off screen is dropped. Without GameConfig.screen, nothing is dropped.
        if (GameConfig.screen != null && !d.intersect(GameConfig.screen))
            return;
        Rect v = GameCanvas.viewport;
        // An empty viewport is replaced, not unioned, so a zero rect at the origin does not
        // stretch the area.
        if (v.width == 0 || v.height == 0)
            v.copyFrom(d);
        else
            v.union(d);
    }

    /**
     * Stores Rect.align flags; with a parent they are applied at once, else when added. local
     * aligns in the parent's own coordinates, otherwise at the parent's position.
     */
    public final void align(int flags, boolean local) {
        anchor = flags;
        this.local = local;
        if (parent != null) {
            // Invalidates both the old place and the new one.
            invalidate();
            applyAnchor();
            invalidate();
        }
    }

    private final void applyAnchor() {
        // An anchor of 0 means no alignment.
        if (anchor == 0 || parent == null)
            return;
        Rect p = parent.bounds;
        bounds.align(anchor, local ? 0 : p.x, local ? 0 : p.y, p.width, p.height);
    }

    public final void setVisible(boolean v) {
        visible = v;
        invalidate();
    }

    public final void render() {
        // A hidden node hides its whole subtree.
        if (!visible)
            return;
        Graphics g = Painter.graphics;
        int x = bounds.x, y = bounds.y;
        // paint and the children draw in node coordinates. The translation is undone after them.
        g.translate(x, y);
        paint();
        for (int i = 0; i < childCount; i++)
            children[i].render();
        g.translate(-x, -y);
    }

    /**
     * Paints the node in its own coordinates, before its children.
     */
    public void paint() {
    }

    /**
     * Re-applies the anchors of the subtree and repaints it.
     */
    public final void update() {
        applyAnchor();
        for (int i = 0; i < childCount; i++)
            children[i].update();
        invalidate();
    }

    public void handleEvent(Event e) {
    }

    /**
     * Number of ancestors; 0 for the root.
     */
    public final int getDepth() {
        int d = 0;
        for (SceneNode n = parent; n != null; n = n.parent)
            d++;
        return d;
    }
}
