package com.garsazo.media;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.garsazo.engine.GameLoop;
import com.garsazo.engine.Resources;

/**
 * Plays one sound resource at a time. A device that cannot create the player stays silent.
 */
public final class SoundManager {
    private static Player player;
    private static boolean paused;
    private static int soundId;
    private static int loops;

    /**
     * Replaces the current sound by sound resource id, looped loopCount times (-1 = forever).
     */
    public static final void play(int id, int loopCount) {
        // Closes any earlier player and clears paused, so at most one player exists.
        release();
        soundId = id;
        loops = loopCount;
        // Resources.get throws for an unknown id. A resource of another kind fails the cast.
        String path = (String) Resources.get(id);
        // soundId and loops are kept even when silent, but update only replays when a player
        // exists.
        if (path.length() == 0)
            return;
        // The MIME type comes from the extension, with WAV as the fallback.
        String mime = path.endsWith(".mid") ? "audio/midi" : path.endsWith(".amr") ? "audio/amr" : "audio/x-wav";
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream(path), mime);
            // In MMAPI, -1 loops forever and 0 is rejected, which ends in the catch and leaves the
            // sound silent.
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            release();
        }
    }

    /**
     * Stops the sound; update() plays it again.
     */
    public static final void pause() {
        if (player != null)
            try {
                player.stop();
            } catch (Exception e) {}
        // Set even when no player exists.
        paused = true;
    }

    /**
     * Plays a paused sound anew once the loop runs again: a stopped player closes itself.
     */
    public static final void update() {
        // Waits until GameLoop is no longer paused.
        if (!paused || GameLoop.paused)
            return;
        paused = false;
        if (player != null)
            play(soundId, loops);
    }

    public static final void release() {
        paused = false;
        if (player != null)
            try {
                player.close();
            } catch (Exception e) {}
        player = null;
    }
}
