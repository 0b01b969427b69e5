package com.garsazo.sapi;

import javax.microedition.lcdui.Graphics;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Painter;
import com.garsazo.utils.GameConfig;
import com.garsazo.utils.Text;

/**
 * Soft-key bar with text labels, anchored to the bottom of its parent at full width.
 */
public class Panel extends SceneNode {
    public int margin = 4;
    private Text leftLabel;
    private Text rightLabel;

    public Panel() {
        super(new Rect(0, 0, 0, 0));
        // One text line plus the margin above and below: line height 14 and margin 4 give 22.
        int h = GameConfig.defaultFont.lineHeight + 2 * margin;
        bounds.setBounds(0, GameConfig.screenHeight - h, GameConfig.screenWidth, h);
        // Applied only once the panel is added to a parent, in the parent's own coordinates.
        align(32 | 4 | 8, true);
    }

    /**
     * Sets the labels by text id, -1 for none.
     */
    public void setSoftKeys(int lskTextId, int rskTextId) {
        // Each label is a copy of its text.
        leftLabel = lskTextId == -1 ? null : Resources.getText(lskTextId);
        rightLabel = rskTextId == -1 ? null : Resources.getText(rskTextId);
        invalidate();
    }

    /**
     * Black bar with white labels in the default font.
     */
    public void paint() {
        Painter.setColor(0);
        Painter.fillRect(0, 0, bounds.width, bounds.height);
        Graphics g = Painter.graphics;
        Font f = GameConfig.defaultFont;
        // Centres the line vertically in the bar.
        int y = (bounds.height - f.lineHeight) >> 1;
        g.setFont(f.face);
        g.setColor(0xFFFFFF);
        if (leftLabel != null)
            g.drawString(leftLabel.getString(), margin, y, Graphics.TOP | Graphics.LEFT);
        if (rightLabel != null)
            g.drawString(rightLabel.getString(), bounds.width - margin, y, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * A tap on the left half raises the left soft key (-6), on the right half the right one (-7).
     */
    public void handleEvent(Event e) {
        // Only code 7 events count. The half is decided by comparing e.x with half the bar width.
        if (e.dispatcher.code == 7) {
            // intValue is set before pushEvent so the key code travels with the event.
            GameCanvas.keyPressedState.event.intValue = e.x < bounds.width / 2 ? -6 : -7;
            GameCanvas.keyPressedState.pushEvent();
        }
    }
}
