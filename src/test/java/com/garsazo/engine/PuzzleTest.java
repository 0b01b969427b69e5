package com.garsazo.engine;

import static org.junit.Assert.*;

import org.junit.Test;

import usercode.GameData;
import usercode.states.*;

/**
 * Game 1: each board is 2x2 tiles {1, 2, gap, 3} of 40 px, centred on screen from 80,120, so
 * a tap at 140,180 slides tile 3 left and solves it.
 */
public class PuzzleTest {
    static void page() {
        Game.await(LevelState2.class);
        Game.key(-5);
        Game.await(QuestionState.class);
    }

    @Test
    public void movesCountedBoardsScoredThirdEndsTheGame() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        Game.key(-5);
        Game.await(LevelSelectState2.class);
        Game.key(-4);
        Game.key(-5);
        Game.await(LevelState2.class);
        Game.key(-5); // the intro, then the progress text
        page();
        Game.tap(140, 140); // tile 2 is not next to the gap
        assertEquals(0, GameData.moveCount);
        Game.tap(100, 140); // tile 1 down, and back up
        Game.tap(100, 180);
        assertEquals(2, GameData.moveCount);
        assertEquals(0, GameData.levelScores[0][0]);
        Game.tap(140, 180);
        page();
        assertArrayEquals(new int[] { 10, 5, 0, 0, 0, 0 }, GameData.levelScores[0]); // over par: no move bonus
        assertEquals(1, GameData.currentLevel);
        assertEquals(0, GameData.moveCount);
        Game.tap(140, 180);
        page();
        Game.tap(140, 180);
        Game.await(ResultScreen.class);
        assertArrayEquals(new int[] { 10, 5, 10, 8, 10, 8 }, GameData.levelScores[0]);
        assertEquals(0, GameData.currentLevel);
        assertTrue(GameData.isGameCompleted((byte) 1));
    }
}
