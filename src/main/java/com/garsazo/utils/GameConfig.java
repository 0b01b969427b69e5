package com.garsazo.utils;

import java.util.Random;

import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;

/**
 * Screen geometry, loading-screen settings and small helpers shared by the engine and the game.
 */
public final class GameConfig {
    public static int designWidth, designHeight;
    /** The design area, centred in screen. */
    public static Rect contentArea;
    /** The canvas rect. */
    public static Rect screen;
    public static int screenWidth, screenHeight;

    public static boolean keysEnabled = true;
    public static Rect clipRect;
    public static int clearColor = 0xFFFFFF;
    /** Font of the loading text; null draws it in the MIDP default font. */
    public static Font loadingFont;
    public static Text loadingText = new Text("Loading...");
    /** MIDP default font in black; null when no device is running. */
    public static Font defaultFont;

    public static long startTime;
    private static final Random random = new Random();

    static {
        try {
            // Any failure, such as having no MIDP runtime, leaves defaultFont null.
            defaultFont = new Font(javax.microedition.lcdui.Font.getDefaultFont(), 0);
        } catch (Throwable e) {}
    }

    public static final void setStartTime(long time) {
        startTime = time;
    }

    public static final int abs(int a) {
        // Integer.MIN_VALUE has no positive counterpart and stays negative.
        return a < 0 ? -a : a;
    }

    public static final int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * count distinct values of 0..range-1 in random order.
     */
    public static final int[] shuffle(int range, int count) {
        // Requires 0 <= count <= range. A larger count reaches nextInt(0), which throws.
        int[] all = new int[range];
        for (int i = 0; i < range; i++)
            all[i] = i;
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            int j = i + random.nextInt(range - i);
            out[i] = all[j];
            // The swap keeps the values picked so far in all[0..i] and the unpicked ones after it.
            // Example: range 5, count 2 takes two distinct values of 0..4.
            all[j] = all[i];
            all[i] = out[i];
        }
        return out;
    }

    /**
     * ASCII decimal with an optional '-'; surrounding whitespace is ignored.
     */
    public static final int parseInt(byte[] digits) {
        // Throws NumberFormatException for empty, non-numeric or out-of-range input.
        return Integer.parseInt(new String(digits).trim());
    }
}
