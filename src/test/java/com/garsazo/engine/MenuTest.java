package com.garsazo.engine;

import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.garsazo.sapi.*;
import com.garsazo.states.GameState;
import usercode.controls.*;
import usercode.states.*;

/** Main menu (job 2), text screens (job 3), key mapping masks and the pointer hit path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /** The k-th node of class c in the scene, in paint order; k < 0 counts from the end. */
    static <T> T find(Class<T> c, int k) {
        // Collects every match first so a negative k can count from the end; a k outside the
        // matches makes elementAt throw.
        Vector v = new Vector();
        walk(GameCanvas.rootScene, c, v);
        return c.cast(v.elementAt(k < 0 ? v.size() + k : k));
    }

    /**
     * Depth first, parent before its children and children in index order, which is the paint
     * order find relies on.
     */
    static void walk(SceneNode n, Class c, Vector v) {
        if (c.isInstance(n))
            v.addElement(n);
        for (int i = 0; i < n.childCount; i++)
            walk(n.children[i], c, v);
    }

    /** Canvas coordinates of n's origin. */
    static int[] origin(SceneNode n) {
        int[] p = new int[2];
        // Adds each bounds offset up to the root, so every node's bounds must be relative to its
        // parent.
        for (; n != null; n = n.parent) {
            p[0] += n.bounds.x;
            p[1] += n.bounds.y;
        }
        return p;
    }

    static void choose(int item) {
        ItemCarousel c = find(ItemCarousel.class, 0);
        // At most four forward steps, one per slot, so an item the carousel lacks cannot loop
        // forever; -5 then confirms whatever is selected.
        for (int k = 0; k < 4 && c.selectedIndex != item; k++)
            Game.key(-2);
        Game.key(-5);
    }

    @Test
    public void aKeyMappingMasks() throws Exception {
        Game.boot();
        MenuState m = Game.await(MenuState.class);
        ItemCarousel c = find(ItemCarousel.class, 0);
        int s = c.selectedIndex;
        // Records each key value the canvas dispatches, after the menu's mask has mapped or
        // dropped it.
        final Vector got = new Vector();
        Listener probe = e -> got.addElement(e.intValue);
        GameCanvas.keyPressedState.addListener(probe);
        // keyMask 23: arrows, soft keys, number pad as directions, #/*; plain digits are dropped
        int[] keys = { Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_STAR, -8 };
        // NUM1 is dropped, NUM8, NUM4 and NUM6 arrive as -2, -3 and -4, and star and -8 pass
        // through; together they leave the carousel one slot forward.
        for (int k : keys)
            Game.key(k);
        assertEquals((s + 1) % 4, c.selectedIndex);
        // NUM2 arrives as -1 and steps back to s.
        Game.key(Canvas.KEY_NUM2);
        assertEquals(s, c.selectedIndex);
        m.keyMask = 8; // digits only: 8 stays a digit, arrows and soft keys are dropped
        Game.key(Canvas.KEY_NUM8);
        Game.key(-2);
        Game.key(-7);
        // Put back before any assert can fail, so the menu is left as it was found.
        m.keyMask = 23;
        GameCanvas.keyPressedState.removeListener(probe);
        // NUM8 under mask 8 arrives as its character code 56; the -2 and -7 sent with it never
        // reach the listener.
        assertEquals("[-2, -3, -4, 42, -8, -1, 56]", got.toString());
        assertEquals(s, c.selectedIndex);
    }

    @Test
    public void bPointerHitPath() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        ItemCarousel c = find(ItemCarousel.class, 0);
        // A slot other than the selected one, so a change of selection shows the tap reached it.
        int t = (c.selectedIndex + 1) % 4;
        SceneNode b = c.children[t];
        int[] o = origin(b);
        // Two pixels in from the slot's corner, inside it and clear of its edge.
        Game.press(o[0] + 2, o[1] + 2);
        // the topmost enabled node under the tap, then its parents up to the scene root
        assertEquals(4, GameCanvas.pathIds.length);
        assertEquals(b.hashCode(), GameCanvas.pathIds[0]);
        assertEquals(c.hashCode(), GameCanvas.pathIds[1]);
        assertEquals(c.parent.hashCode(), GameCanvas.pathIds[2]);
        // pathX and pathY hold each node's canvas origin, not the tap point.
        assertEquals(o[0], GameCanvas.pathX[0]);
        assertEquals(o[1], GameCanvas.pathY[0]);
        Game.release(o[0] + 2, o[1] + 2);
        // the carousel matched the tap against its slots in its own coordinates
        assertEquals(t, c.selectedIndex);
        // a node outside the tap misses, and so does a disabled one
        int[] oc = origin(c);
        // Two pixels above and left of the carousel, outside it, so the selection stays at t.
        Game.tap(oc[0] - 2, oc[1] - 2);
        // The press sees the carousel disabled, so the path starts at its parent; re-enabling it
        // before the release does not bring it back, as the unchanged selection shows.
        c.enabled = false;
        o = origin(c.children[(t + 1) % 4]);
        Game.press(o[0] + 2, o[1] + 2);
        c.enabled = true;
        assertEquals(c.parent.hashCode(), GameCanvas.pathIds[0]);
        Game.release(o[0] + 2, o[1] + 2);
        assertEquals(t, c.selectedIndex);
        assertTrue(GameState.currentState() instanceof MenuState);
    }

    @Test
    public void cTextScreenScrollsAndReturns() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        // Slot 1 opens ModeSelectState, whose dialog holds the text in child 0 and image views in
        // children 1 and 2.
        choose(1);
        Game.await(ModeSelectState.class);
        ScrollDialog d = find(ScrollDialog.class, 0);
        TextBox text = (TextBox) d.children[0];
        int max = text.getMaxScroll();
        assertTrue(max > 1); // the help text is longer than its box
        // One step down moves the top line from 0 to 1.
        Game.key(-2);
        assertEquals(1, text.topLine());
        assertSame(Resources.getImage(566), ((ImageView) d.children[2]).image);
        // max more steps overshoot by one, so the scroll must clamp at max.
        for (int i = 0; i < max; i++)
            Game.key(-2);
        assertEquals(max, text.topLine()); // stops at the last line
        Game.key(-1);
        assertEquals(max - 1, text.topLine());
        assertSame(Resources.getImage(564), ((ImageView) d.children[1]).image);
        // Right after an up step child 1 shows image 564; 15 frames later it shows 565.
        Game.frames(15);
        assertSame(Resources.getImage(565), ((ImageView) d.children[1]).image);
        for (int i = 0; i < max; i++)
            Game.key(-1);
        assertEquals(0, text.topLine()); // stops at the first line
        int[] o = origin(text);
        final Vector got = new Vector();
        // Labels each pointer event with its dy, the move since the previous event.
        Listener probe = e -> got.addElement((e.dispatcher == GameCanvas.pointerPressedState ? "press "
                : e.dispatcher == GameCanvas.pointerDraggedState ? "drag " : "release ") + e.dy);
        GameCanvas.addListener(probe);
        Game.press(o[0] + 20, o[1] + 60); // dragging up shows later lines
        Game.drag(o[0] + 20, o[1] + 30);
        Game.release(o[0] + 20, o[1] + 30);
        GameCanvas.removeListener(probe);
        // The drag from y 60 to 30 gives dy -30; press and release carry 0.
        assertEquals("[press 0, drag -30, release 0]", got.toString());
        // 30 px up moved the text by exactly one line.
        assertEquals(1, text.topLine());
        Game.tap(o[0] + 20, o[1] + 30); // a tap does not scroll
        assertEquals(1, text.topLine());
        Game.press(o[0] + 20, o[1] + 30); // dragging down shows earlier lines
        Game.drag(o[0] + 20, o[1] + 60);
        Game.release(o[0] + 20, o[1] + 60);
        assertEquals(0, text.topLine());
        // -7 leaves the text screen for the menu.
        Game.key(-7);
        Game.await(MenuState.class);
    }

    @Test
    public void dMainMenuOpensEveryScreen() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        ItemCarousel c = find(ItemCarousel.class, 0);
        assertEquals(4, c.childCount); // Play, Help, About, More games
        int s = c.selectedIndex;
        for (int i = 0; i < 4; i++) // any slot, shifted like the selected one, stays inside
            assertTrue(c.children[s].bounds.x + c.children[i].bounds.width <= c.bounds.width);
        // (s + 3) % 4 is one slot back, wrapped: 0 becomes 3.
        Game.key(-1);
        assertEquals((s + 3) % 4, c.selectedIndex);
        // Slots 1 and 2 open the same state and differ only in the static mode.
        choose(1);
        Game.await(ModeSelectState.class);
        assertEquals(ModeSelectState.MODE_A, ModeSelectState.mode);
        Game.key(-7);
        Game.await(MenuState.class);
        choose(2);
        Game.await(ModeSelectState.class);
        assertEquals(ModeSelectState.MODE_B, ModeSelectState.mode);
        Game.key(-7);
        Game.await(MenuState.class);
        choose(3);
        Game.await(PackSelectState.class);
        Game.key(-7);
        Game.await(MenuState.class);
        // The menu still has four slots after three round trips.
        assertEquals(4, find(ItemCarousel.class, 0).childCount);
        // Play comes last because it leaves the menu for level select.
        choose(0);
        Game.await(LevelSelectState2.class);
    }
}
