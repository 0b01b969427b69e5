/*
 * Drives game 4 with key codes through the game's own loop. Test a opens the quiz and uses the
 * in-game menu to continue and then to leave. Test b answers and submits. Name order is fixed
 * because b does not boot and reuses the game that a booted.
 */
package com.garsazo.engine;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import usercode.GameData;
import usercode.controls.AnswerPanel;
import usercode.controls.ChoiceButton;
import usercode.controls.ScrollDialog;
import usercode.states.LevelState2;
import usercode.states.MenuState;
import usercode.states.QuizState;
import usercode.states.ResultScreen;

/** The in-game menu over game 4, then game 4 (quiz) itself. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuizTest {
    @Test
    public void a_inGameMenuContinuesOrLeaves() throws Exception {
        Game.boot();
        GameNav.open(4);
        Game.await(LevelState2.class);
        Game.key(-5);
        QuizState quiz = Game.await(QuizState.class);
        // Key -7 over the quiz opens the in-game menu with two buttons, and fire on the first
        // returns to the same quiz instance.
        Game.key(-7);
        MenuState menu = Game.await(MenuState.class);
        assertEquals(2, GameNav.find(ChoiceButton.class).size());
        Game.key(-5);
        assertSame(quiz, Game.await(QuizState.class));
        // After Continue the quiz clock runs again, so 60 frames later less time is left.
        int t = GameData.quizTimeLeft;
        Game.frames(60);
        assertTrue(GameData.quizTimeLeft < t);
        Game.key(-7);
        Game.await(MenuState.class);
        // Down then fire picks the second button, which leaves for a new MenuState holding four
        // buttons.
        Game.key(-2);
        Game.key(-5);
        assertNotSame(menu, Game.await(MenuState.class));
        assertEquals(4, GameNav.find(ChoiceButton.class).size());
    }

    @Test
    public void b_answersPopupAndSubmit() throws Exception {
        GameNav.open(4);
        Game.await(QuizState.class);
        AnswerPanel answers = GameNav.find(AnswerPanel.class).get(0);
        // The quiz starts with one popup open. Key -1 before fire changes no answer, and fire
        // closes the popup.
        assertEquals(1, GameNav.find(ScrollDialog.class).size());
        Game.key(-1);
        assertEquals(0, answers.countCorrect());
        Game.key(-5);
        assertEquals(0, GameNav.find(ScrollDialog.class).size());
        Game.key(-1);
        assertEquals(1, answers.countCorrect());
        Game.key(-4);
        Game.key(-1);
        Game.key(-1);
        assertEquals(1, answers.countCorrect());
        Game.key(-2);
        assertEquals(2, answers.countCorrect());
        Game.key(-5);
        Game.key(-4);
        Game.key(-1);
        assertEquals(2, answers.countCorrect());
        // Key -6 submits, and two correct answers are stored as 20, with 24 in the next slot.
        Game.key(-6);
        Game.await(ResultScreen.class);
        assertEquals(20, GameData.quizScores[0][0]);
        assertEquals(24, GameData.quizScores[0][1]);
        assertTrue(GameData.isGameCompleted((byte) 4));
    }
}
