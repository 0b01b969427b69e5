package com.garsazo.engine;

import static org.junit.Assert.*;

import org.junit.Test;

import com.garsazo.sapi.TextBox;
import usercode.controls.ChoiceMenu;
import usercode.states.LevelState;
import usercode.states.LevelState2;

/** The intro page of game 0: its rows, the result text on confirm, the way back. */
public class PagesTest {
    @Test
    public void introPageShowsResultTextThenReturns() throws Exception {
        Game.boot();
        // Game 0 opens on its intro page, a LevelState2.
        GameNav.open(0);
        LevelState2 page = Game.await(LevelState2.class);
        assertEquals(1, GameNav.find(ChoiceMenu.class).size());
        // a drag over rows that fit their cell scrolls nothing
        Rect rows = GameNav.find(ChoiceMenu.class).get(0).bounds;
        // A 10 px drag inside the rows; the trap row is still shown afterwards.
        Game.press(rows.x + 2, rows.y + 2);
        Game.drag(rows.x + 2, rows.y + 12);
        Game.release(rows.x + 2, rows.y + 12);
        assertTrue(GameNav.texts().contains("Trap: stops you, then vanishes."));
        // the shipped rows fit the page, so down keeps every row shown
        Game.key(-2);
        assertEquals(4, GameNav.find(TextBox.class).size());
        // Confirm keeps the same page object but swaps its rows for the result text.
        Game.key(-5);
        assertSame(page, Game.await(LevelState2.class));
        assertEquals(0, GameNav.find(ChoiceMenu.class).size());
        assertTrue(GameNav.texts().contains("Part 1 is next."));
        // A second confirm leaves the page for the level.
        Game.key(-5);
        Game.await(LevelState.class);
    }
}
