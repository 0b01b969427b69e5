package com.garsazo.lcdui;

import com.garsazo.utils.Text;

/**
 * A MIDP font face with the colour its text is drawn in.
 */
public class Font {
    public final javax.microedition.lcdui.Font face;
    public final int color;
    public final int lineHeight;

    public Font(javax.microedition.lcdui.Font face, int rgb) {
        this.face = face;
        color = rgb;
        // A null face gives line height 0.
        lineHeight = face == null ? 0 : face.getHeight();
    }

    /**
     * Width of a single line of text.
     */
    public int width(String s) {
        return face.stringWidth(s);
    }

    /**
     * Width of the longest line of t, lines being separated by '\n'.
     */
    public final int measure(Text t) {
        String s = t.getString();
        int max = 0;
        // start may reach the length, so a trailing '\n' adds an empty last line of width 0.
        for (int start = 0, end; start <= s.length(); start = end + 1) {
            if ((end = s.indexOf('\n', start)) < 0)
                end = s.length();
            int w = width(s.substring(start, end));
            if (w > max)
                max = w;
        }
        return max;
    }
}
