package com.garsazo.utils;

import javax.microedition.lcdui.Graphics;

import com.garsazo.lcdui.Painter;

/**
 * End-of-paint helper.
 */
public final class FrameUtil {
    /**
     * Resets the translation of Painter.graphics to (0, 0).
     */
    public static final void endFrame() {
        Graphics g = Painter.graphics;
        if (g != null)
            g.translate(-g.getTranslateX(), -g.getTranslateY());
    }
}
