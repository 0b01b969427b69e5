package com.garsazo.engine;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.garsazo.sapi.SceneNode;
import com.garsazo.states.GameState;
import usercode.GameData;
import usercode.controls.*;
import usercode.states.*;

/** Level grid (job 5: moving, opening a game) and game 2 (job 8). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridTest {
    @Test
    public void aGridMovesAndOpensAGame() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        Game.key(-5);
        LevelSelectState2 g = Game.await(LevelSelectState2.class);
        java.lang.reflect.Field sel = LevelSelectState2.class.getDeclaredField("selectedIndex");
        sel.setAccessible(true);
        // six cells, four to a row on 240 px: right, left, left wraps, down wraps, up
        int[] keys = { -4, -3, -3, -2, -1 }, want = { 1, 0, 5, 3, 5 };
        for (int i = 0; i < keys.length; i++) {
            Game.key(keys[i]);
            // selectedIndex is a byte, so it is read with getByte.
            assertEquals(want[i], sel.getByte(g));
        }
        // a tap selects a cell, a second tap on it opens its game
        SceneNode cell = MenuTest.find(LevelCell.class, 2);
        int[] o = MenuTest.origin(cell);
        // Taps 5 px inside the cell's top-left corner.
        Game.tap(o[0] + 5, o[1] + 5);
        assertEquals(2, sel.getByte(g));
        // The first tap only selects, so the grid stays current.
        assertSame(g, GameState.currentState());
        Game.tap(o[0] + 5, o[1] + 5);
        assertEquals(2, GameData.selectedGame);
        Game.await(LevelState2.class);
    }

    /**
     * Relies on test a having left game 2's intro page open; boot does nothing the second time.
     */
    @Test
    public void bGame2ShowsItsIntroPageThenTheMenu() throws Exception {
        Game.boot();
        LevelState2 page = Game.await(LevelState2.class);
        // The flag is already set while the intro is showing.
        assertEquals(1, GameData.introShown[5]);
        Game.key(-5); // the page shows the stage's progress text and stays
        assertSame(page, GameState.currentState());
        Game.key(-5);
        Game.await(OptionsState.class);
        // The right soft key opens the in-game menu.
        Game.key(-7);
        Game.await(MenuState.class);
        assertEquals(2, MenuTest.find(ItemCarousel.class, 0).childCount); // Continue, Main menu
        // The in-game menu also shows the level's title banner.
        MenuTest.find(TitleBanner.class, 0);
    }
}
