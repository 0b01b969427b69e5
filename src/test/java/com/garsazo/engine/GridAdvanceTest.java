package com.garsazo.engine;

import static org.junit.Assert.*;

import org.junit.Test;

import usercode.GameData;
import usercode.states.*;

/**
 * The grid's level advance (job 5). Game 2 scores nothing in play, so its row is written in the
 * game's own store (GameData) like the other games' rows.
 */
public class GridAdvanceTest {
    @Test
    public void levelAdvancesWhenEveryGameHas30Points() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        Game.key(-5);
        LevelSelectState2 g = Game.await(LevelSelectState2.class);
        // Each game keeps its points in a different slot, and every slot is set to 30 for all four
        // levels.
        for (int l = 0; l < 4; l++)
            GameData.scores[l][2] = GameData.levelScores[l][4] = GameData.game2Scores[l][0]
                    = GameData.points[l][0] = GameData.quizScores[l][0] = GameData.game5Scores[l][0] = 30;
        // Each confirm on a completed level moves to the next level and builds a new grid.
        for (int l = 1; l <= 3; l++) {
            Game.key(-5);
            assertEquals(l, GameData.currentStage);
            // The first argument is evaluated before g is reassigned, so the old grid is compared
            // with the new one.
            assertNotSame(g, g = Game.await(LevelSelectState2.class));
        }
        Game.key(-5); // past the last level: back to the main menu
        Game.await(MenuState.class);
        assertEquals(3, GameData.currentStage);
        // bonus points do not count: with game 2 at 29 points the grid opens the selected game
        GameData.game2Scores[3][0] = 29;
        GameData.game2Scores[3][1] = 30;
        Game.key(-5);
        Game.await(LevelSelectState2.class);
        Game.key(-4);
        Game.key(-5);
        assertEquals(1, GameData.selectedGame);
        assertEquals(3, GameData.currentStage);
        Game.await(LevelState2.class);
    }
}
