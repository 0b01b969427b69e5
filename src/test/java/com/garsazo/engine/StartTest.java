/*
 * Boots the game and checks that the state it settles on is the main menu, compared by registered
 * id.
 */
package com.garsazo.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.garsazo.states.GameState;
import usercode.states.MenuState;

public class StartTest {
    @Test
    public void startsOnTheMainMenu() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        assertEquals(MenuState.stateId, GameState.currentId);
    }
}
