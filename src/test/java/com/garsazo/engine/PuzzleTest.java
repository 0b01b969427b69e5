package com.garsazo.engine;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

import com.garsazo.sapi.TextBox;

import usercode.GameData;
import usercode.states.*;

/**
 * Game 1: each board is 2x2 tiles {1, 2, gap, 3} of 40 px, centred on screen from 80,120, so
 * a tap at 140,180 slides tile 3 left and solves it.
 */
public class PuzzleTest {
    /**
     * Steps over the progress page shown between boards and waits for the next board.
     */
    static void page() {
        Game.await(LevelState2.class);
        Game.key(-5);
        Game.await(QuestionState.class);
    }

    @Test
    public void movesCountedBoardsScoredThirdEndsTheGame() throws Exception {
        Game.boot();
        GameNav.open(1);
        Game.await(LevelState2.class);
        TextBox t = GameNav.find(TextBox.class).get(0);
        int max = t.getMaxScroll();
        assertTrue(max > 0); // the intro is longer than its page
        // max + 1 steps, one past the end, so the scroll must stop at max.
        for (int i = 0; i <= max; i++)
            Game.key(-2);
        assertEquals(max, t.topLine());
        Game.key(-1);
        assertEquals(max - 1, t.topLine());
        Game.press(170, 150); // dragging the text up scrolls it down (right of the board below)
        Game.drag(170, 120);
        Game.release(170, 120);
        assertEquals(max, t.topLine());
        Game.tap(100, 140); // the board below the page gets no taps
        assertEquals(0, GameData.moveCount);
        Game.key(-5); // the intro, then the progress text
        assertEquals(Arrays.asList("Part 1 is next."), GameNav.texts());
        page();
        Game.key(-7); // the in-game menu, then Continue
        Game.await(MenuState.class);
        Game.key(-5);
        Game.await(QuestionState.class);
        // 140,140 is tile 2, top right; the gap is bottom left, diagonal to it.
        Game.tap(140, 140); // tile 2 is not next to the gap
        assertEquals(0, GameData.moveCount);
        // 100,140 is tile 1, just above the gap; after it moves down, 100,180 moves it back up.
        Game.tap(100, 140); // tile 1 down, and back up
        Game.tap(100, 180);
        assertEquals(2, GameData.moveCount);
        // Nothing is scored until the board is solved.
        assertEquals(0, GameData.levelScores[0][0]);
        Game.tap(140, 180);
        page();
        // Two entries per board; this board took three moves and got 5 where the one-move boards
        // below get 8.
        assertArrayEquals(new int[] { 10, 5, 0, 0, 0, 0 }, GameData.levelScores[0]); // over par: no move bonus
        assertEquals(1, GameData.currentLevel);
        // The move count restarts for each board.
        assertEquals(0, GameData.moveCount);
        Game.tap(140, 180);
        page();
        Game.tap(140, 180);
        Game.await(ResultScreen.class);
        assertArrayEquals(new int[] { 10, 5, 10, 8, 10, 8 }, GameData.levelScores[0]);
        // currentLevel wraps back to 0 after the third board.
        assertEquals(0, GameData.currentLevel);
        assertTrue(GameData.isGameCompleted((byte) 1));
    }
}
