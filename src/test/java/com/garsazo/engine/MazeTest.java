package com.garsazo.engine;

import static org.junit.Assert.*;

import org.junit.Test;

import com.garsazo.lcdui.Layout;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.sapi.SceneNode;
import com.garsazo.states.GameState;
import usercode.GameData;
import usercode.controls.ArrowPad;
import usercode.controls.BoardScreen;
import usercode.controls.TimerLabel;
import usercode.states.*;

/**
 * Game 0 on the shipped map (design area at 19,59): start 92,20; walls 90,60 and 90,100; trap
 * 140,42 (cell 3); portals 180,42 and 10,100; fall block 72,140 (cell 6); south exit 72,180.
 */
public class MazeTest {
    /**
     * Depth-first from the last child to the first, so the most recently added match wins; the
     * node itself is checked first.
     */
    static <T> T find(SceneNode n, Class<T> c) {
        if (c.isInstance(n))
            return c.cast(n);
        T t = null;
        for (int i = n.childCount - 1; t == null && i >= 0; i--)
            t = find(n.children[i], c);
        return t;
    }

    static <T> T find(Class<T> c) {
        return find(GameCanvas.rootScene, c);
    }

    /** Presses a direction and waits until the player stops; asserts where, in screen pixels. */
    static void move(int key, int x, int y) {
        Game.key(key);
        // Waits at most 300 frames; saved[0] and saved[1] hold the player's screen position.
        for (int i = 0; i < 300 && BoardScreen.moving; i++)
            Game.frames(1);
        assertEquals("x", x, GameData.saved[0]);
        assertEquals("y", y, GameData.saved[1]);
    }

    static void awaitCell(Layout map, int cell, boolean shown) {
        // Polls for at most 200 frames until the cell's blocked state matches shown.
        for (int i = 0; i < 200 && map.getCell(0, cell).isBlocked() != shown; i++)
            Game.frames(1);
        assertEquals(shown, map.getCell(0, cell).isBlocked());
    }

    @Test
    public void wallTrapPortalFallBlockExitDeathClockLivesAndScore() throws Exception {
        Game.boot();
        GameNav.open(0);
        Game.await(LevelState2.class);
        Game.key(-5);
        Game.key(-5);
        LevelState first = Game.await(LevelState.class);
        // One icon per life: 3 lives show 3 icons, and after one loss 2 remain.
        assertEquals(3, find(TimerLabel.class).group.childCount);
        int time = GameData.timeLeft;
        long sim = GameLoop.getSimTime();

        // nothing above the start: the player walks off screen and loses a life
        Game.key(-1);
        for (int i = 0; i < 300 && GameState.currentState() == first; i++)
            Game.frames(1);
        // The player's y is more than 16 px above the top of the screen.
        assertTrue(GameData.saved[1] + 16 < 0);
        // A lost life rebuilds the level as a new LevelState.
        assertNotSame(first, Game.await(LevelState.class));
        assertEquals(2, GameData.lives);
        assertEquals(2, find(TimerLabel.class).group.childCount);
        // The first child of the board holds the map whose cells are checked below.
        Layout map = ((LayoutPanel) find(BoardScreen.class).children[0]).layout;

        move(-2, 111, 103); // stops on the wall
        move(-4, 143, 103); // stops on the trap, which then vanishes
        Game.frames(20);
        assertFalse(map.getCell(0, 3).isBlocked());
        // saved[4] records that cell 3 was removed.
        assertEquals(3, GameData.saved[4]);
        move(-4, 93, 161); // through the gone trap into a portal, out of its twin, on to the wall
        awaitCell(map, 6, false);
        awaitCell(map, 6, true);
        move(-2, 93, 183); // a shown fall block stops the player
        awaitCell(map, 6, false);
        int left = GameData.timeLeft;
        // The clock loses about one unit per second of simulated time, within 1.5.
        assertEquals((GameLoop.getSimTime() - sim) / 1000.0, time - left, 1.5);
        Game.key(-2); // a hidden one is passed, and the exit is walked into in its direction
        Game.await(LevelState2.class);
        assertEquals(10, GameData.scores[0][0]);
        assertEquals(8 + 2 * 5, GameData.scores[0][1]);
        // Time used is 60 minus the time left, within 1.
        assertEquals(60 - left, GameData.roundTimeUsed[0][0], 1);
        assertEquals(1, GameData.roundIndex);
        assertEquals(3, GameData.lives);

        // a game restored on the wall with a block removed (the map has one trap, so exit 7 stands
        // in) keeps that removal when the trap is then collected
        Game.key(-5);
        Game.await(LevelState.class);
        Game.key(-7);
        Game.await(MenuState.class);
        MenuTest.choose(1);
        // x 111, y 103 is the wall stop from the first run; saved[4] = 7 marks exit 7 as already
        // removed.
        System.arraycopy(new int[] { 111, 103, 0, 0, 7 }, 0, GameData.saved, 0, 5);
        GameData.restoreSaved = true;
        GameNav.open(0);
        Game.await(LevelState2.class);
        Game.key(-5);
        Game.await(LevelState.class);
        move(-4, 143, 103);
        Game.frames(20);
        assertEquals(7, GameData.saved[4]);
        // The new removal goes into the next slot, saved[5], and leaves 7 in saved[4].
        assertEquals(3, GameData.saved[5]);
        // the pad: a press picks a direction, a drag follows the finger, a release lets go
        ArrowPad pad = find(ArrowPad.class);
        final StringBuilder got = new StringBuilder();
        pad.directionEvent.addListener(e -> got.append(e.intValue));
        int[] o = MenuTest.origin(pad);
        Game.press(o[0] + 2, o[1] + 20); // left
        Game.drag(o[0] + 24, o[1] + 2); // up
        Game.release(o[0] + 24, o[1] + 2);
        // The press gives left (4), the drag up (1) and the release none (0).
        assertEquals("410", got.toString());
    }
}
