/*
 * Plays game 3 at level 0 through the real UI. The first test confirms cards over three stages of
 * three rounds and checks the counts, points and progress in GameData. The second test starts from
 * the result screen that the first one leaves showing, so the tests depend on NAME_ASCENDING order
 * and on a single booted game.
 */
package com.garsazo.engine;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import usercode.GameData;
import usercode.states.LevelState2;
import usercode.states.QuizState;
import usercode.states.ResultScreen;
import usercode.states.ResultState;

/** Game 3 (cards), then its result screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardsTest {
    /** Moves to the winning (or a losing) card, confirms and waits out the result arrow. */
    static void pick(boolean right) {
        // Lets the cards settle before reading savedOrder.
        Game.frames(10);
        // Picks whichever of the two cards has a winning flag that matches right. If neither
        // matches, the target stays at 0.
        int want = 0;
        for (int i = 0; i < 2; i++)
            if ((GameData.savedOrder[i] == 1) == right)
                want = i;
        // At most two right-key presses, stopping as soon as the wanted card is selected.
        for (int i = 0; i < 2 && GameData.selectedIndex != want; i++)
            Game.key(-4);
        Game.key(-5);
        // The 65 frames cover the result arrow before the next round.
        Game.frames(65);
    }

    @Test
    public void a_cardsScoreStagesAndEndAfterThree() throws Exception {
        Game.boot();
        GameNav.open(3);
        Game.await(LevelState2.class);
        Game.key(-5);
        Game.key(-5);
        ResultState game = Game.await(ResultState.class);
        pick(true);
        assertEquals(1, GameData.correctCount);
        // a losing card confirmed by a tap on its lower edge: a right key then moves nothing
        Game.frames(10);
        // If the winning card is selected, one right press moves the selection to the losing card.
        if (GameData.savedOrder[GameData.selectedIndex] == 1)
            Game.key(-4);
        Game.tap(120, 260);
        Game.key(-4);
        Game.frames(65);
        assertEquals(1, GameData.correctCount);
        // The tapped losing card still used up a round, so round 2 is next.
        assertEquals(2, GameData.round);
        pick(true);
        assertEquals(20, GameData.points[0][0]);
        assertEquals(8, GameData.points[0][1]);
        assertEquals(1, GameData.stage4Progress);
        Game.await(LevelState2.class);
        assertTrue(GameNav.texts().contains("Part 1 done. Part 2 is next."));
        for (int stage = 1; stage < 3; stage++) {
            Game.key(-5);
            // Each new stage reuses the same ResultState instance rather than building a new one.
            assertSame(game, Game.await(ResultState.class));
            for (int card = 0; card < 3; card++)
                pick(true);
        }
        Game.await(ResultScreen.class);
        assertEquals(30, GameData.points[0][4]);
        assertEquals(0, GameData.stage4Progress);
        assertTrue(GameData.isGameCompleted((byte) 3));
    }

    @Test
    public void b_resultScreenShowsPointsAndBonusThenGoesOn() throws Exception {
        Game.await(ResultScreen.class);
        // Both totals must appear as text on the result screen.
        assertTrue(GameNav.texts().contains("80"));
        assertTrue(GameNav.texts().contains("24"));
        Game.key(-5);
        Game.await(LevelState2.class);
        Game.key(-5);
        Game.await(QuizState.class);
    }
}
