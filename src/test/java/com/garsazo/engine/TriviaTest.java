/*
 * Plays three rounds of game 5. Each question is found by matching on-screen texts against the
 * first question set. The second round is answered wrongly, and the test checks that three
 * distinct questions were asked, that the score is 20 and that the game is completed.
 */
package com.garsazo.engine;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import usercode.GameData;
import usercode.states.LevelSelectState;
import usercode.states.QuestionData;
import usercode.states.ResultScreen;

/** Game 5: every question once, right answers counted and scored. */
public class TriviaTest {
    @Test
    public void rightAndWrongAnswersAreCountedAndScored() throws Exception {
        Game.boot();
        GameNav.open(5);
        int[] q = QuestionData.QUESTIONS[0];
        Set<Integer> asked = new HashSet<Integer>();
        LevelSelectState last = null;
        for (int k = 0; k < 3; k++) {
            LevelSelectState screen = Game.await(LevelSelectState.class);
            // Each round shows a new screen instance.
            assertNotSame(last, screen);
            last = screen;
            int right = -1;
            // Steps by two, taking each even entry as a question's text id. The text id two
            // further holds its 1-based right answer.
            for (int i = 0; i < q.length; i += 2)
                if (GameNav.texts().contains(Resources.getText(q[i]).getString())) {
                    asked.add(q[i]);
                    right = Integer.parseInt(Resources.getText(q[i] + 2).getString().trim()) - 1;
                }
            // the second question is answered wrongly
            int pick = k == 1 ? 1 - right : right;
            // Key -4 is pressed pick times, then fire answers.
            for (int i = 0; i < pick; i++)
                Game.key(-4);
            Game.key(-5);
        }
        Game.await(ResultScreen.class);
        assertEquals(3, asked.size());
        // Two right answers out of three give 20.
        assertEquals(20, GameData.game5Scores[0][0]);
        assertTrue(GameData.isGameCompleted((byte) 5));
    }
}
