package com.garsazo.engine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.TextBox;
import com.garsazo.utils.Text;
import usercode.states.LevelSelectState2;
import usercode.states.MenuState;

/** Reaching a game from the main menu, and what the top screen shows. */
final class GameNav {
    /** Main menu: Play, then move to the grid cell and confirm. */
    static void open(int cell) {
        Game.await(MenuState.class);
        // Play is the selected item when the menu opens.
        Game.key(-5);
        Game.await(LevelSelectState2.class);
        // Counts moves from cell 0, so this relies on the grid opening with cell 0 selected.
        for (int i = 0; i < cell; i++)
            Game.key(-4);
        Game.key(-5);
    }

    /** Visible nodes of class c on the top screen. */
    static <T> List<T> find(Class<T> c) {
        List<T> out = new ArrayList<T>();
        SceneNode r = GameCanvas.rootScene;
        // The top screen is the second-to-last child of the root; the last child is the soft key
        // bar.
        walk(r.children[r.childCount - 2], c, out);
        return out;
    }

    private static <T> void walk(SceneNode n, Class<T> c, List<T> out) {
        // A hidden node hides its whole subtree.
        if (!n.visible)
            return;
        if (c.isInstance(n))
            out.add(c.cast(n));
        for (int i = 0; i < n.childCount; i++)
            walk(n.children[i], c, out);
    }

    /** The texts of the visible text boxes on the top screen. */
    static List<String> texts() throws Exception {
        // Reads the private field by name, so renaming it breaks this helper.
        Field f = TextBox.class.getDeclaredField("text");
        f.setAccessible(true);
        List<String> out = new ArrayList<String>();
        for (TextBox t : find(TextBox.class))
            out.add(((Text) f.get(t)).getString());
        return out;
    }
}
