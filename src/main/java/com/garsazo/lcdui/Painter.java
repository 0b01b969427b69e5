package com.garsazo.lcdui;

import javax.microedition.lcdui.Graphics;

import com.garsazo.utils.Text;

/**
 * Drawing on the Graphics of the current paint, in its current translation.
 */
public final class Painter {
    /**
     * Must be set before any draw call. Every method here uses it directly.
     */
    public static Graphics graphics;

    public static final void drawImage(Image img, int x, int y) {
        // A null image draws nothing.
        if (img != null)
            graphics.drawImage(img.midp, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void setColor(int argb) {
        // MIDP takes 0xRRGGBB, so alpha is dropped.
        graphics.setColor(argb & 0xFFFFFF);
    }

    public static final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws each '\n'-separated line of t one line height below the previous one, with the
     * Graphics anchor.
     */
    public static final void drawText(Text t, Font f, int x, int y, int anchor) {
        graphics.setFont(f.face);
        graphics.setColor(f.color);
        String s = t.getString();
        // y moves one line height per line. Three lines at height 12 are drawn at y, y+12 and
        // y+24, and a trailing '\n' adds an empty line.
        for (int start = 0, end; start <= s.length(); start = end + 1, y += f.lineHeight) {
            if ((end = s.indexOf('\n', start)) < 0)
                end = s.length();
            graphics.drawString(s.substring(start, end), x, y, anchor);
        }
    }
}
