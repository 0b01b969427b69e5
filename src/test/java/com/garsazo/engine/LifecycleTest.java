/*
 * Three ordered tests share one booted game and walk from the menu to the grid and then to game 0.
 * They check that music starts on the grid and that taps on the bottom row act as soft keys. In
 * game 0, hideNotify stops both the clock and the music, showNotify restarts them, and sizeChanged
 * moves the bottom bar.
 */
package com.garsazo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.garsazo.sapi.SceneNode;
import com.garsazo.states.GameState;
import usercode.GameData;
import usercode.states.LevelSelectState2;
import usercode.states.LevelState2;
import usercode.states.MenuState;

/** Music, soft-key taps, pause and resize, in one walk: menu, grid, game 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {
    /** Whether the audio device is playing a clip. */
    static boolean musicPlaying() {
        // Scans the source lines of every mixer and returns true at the first running Clip.
        for (Mixer.Info i : AudioSystem.getMixerInfo())
            for (Line l : AudioSystem.getMixer(i).getSourceLines())
                if (l instanceof Clip && ((Clip) l).isRunning())
                    return true;
        return false;
    }

    static boolean clockTicksWithin(long ms) {
        // Polls every 20 ms and returns true as soon as timeLeft changes. Otherwise it returns
        // false once ms have passed.
        int t = GameData.timeLeft;
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Game.sleep(20))
            if (GameData.timeLeft != t)
                return true;
        return false;
    }

    @Test
    public void a_theGridStartsItsMusicLooping() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        // The main menu plays no music.
        assertFalse(musicPlaying());
        Game.key(-5);
        Game.await(LevelSelectState2.class);
        Game.sleep(500); // five times the length of the sound
        assertTrue(musicPlaying());
    }

    @Test
    public void b_aTapOnASoftKeyIconActsAsThatKey() {
        Game.await(LevelSelectState2.class);
        // y 317 is on the bottom strip. x 120 falls between the icons, so the state must not
        // change.
        Game.tap(120, 317); // between the icons
        assertEquals(LevelSelectState2.stateId, GameState.currentId);
        // The right icon opens the in-game menu, since -5 (Continue) then returns to the grid.
        Game.tap(230, 317);
        Game.await(MenuState.class);
        Game.key(-5); // Continue
        Game.await(LevelSelectState2.class);
        // The left icon confirms the selected cell and opens game 0.
        Game.tap(10, 317);
        Game.await(LevelState2.class); // game 0 opens with its intro page
    }

    @Test
    public void c_pauseStopsTheClockAndAResizeMovesTheAnchoredNodes() {
        Game.await(LevelState2.class);
        assertTrue(clockTicksWithin(1500));
        Game.canvas.hideNotify();
        // The pause gets 100 ms to take effect before the clock is polled.
        Game.sleep(100);
        assertFalse(clockTicksWithin(1200));
        assertFalse(musicPlaying());
        Game.canvas.showNotify();
        assertTrue(clockTicksWithin(1500));
        assertTrue(musicPlaying());
        // Swapping to landscape, 320 by 240.
        Game.canvas.sizeChanged(320, 240);
        Game.frames(3);
        // The last child of the root scene is the bar anchored to the bottom, so after the resize
        // it must end at 240 and span 320.
        SceneNode bar = GameCanvas.rootScene.children[GameCanvas.rootScene.childCount - 1];
        assertEquals(240, bar.bounds.getBottom());
        assertEquals(320, bar.bounds.width);
    }
}
