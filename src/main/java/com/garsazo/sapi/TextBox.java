package com.garsazo.sapi;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Painter;
import com.garsazo.utils.Text;

/**
 * Text wrapped to the width of its bounds, scrolled by whole lines. anchor takes Rect.align
 * flags and places the block of visible lines: 1 centres each line, 8 right-aligns it, 2 centres
 * the block vertically, 32 puts it at the bottom.
 */
public class TextBox extends SceneNode {
    private Text text;
    private final Font font;
    private final int anchor;
    private String[] lines;
    private int top;

    public TextBox(Rect bounds, Text text, Font font, int anchor) {
        super(bounds);
        this.font = font;
        this.anchor = anchor;
        setText(text);
    }

    /**
     * Moves and resizes the box and wraps the text again.
     */
    public void setArea(Rect r) {
        // Invalidated both before and after the bounds change, once for the old rect and once for
        // the new.
        invalidate();
        bounds = new Rect(r);
        lines = wrap(text.getString(), font, bounds.width);
        // A taller box or shorter text can leave top past the new end. Example: 10 lines, 4
        // visible, top 6; after growing to 8 visible the max is 2, so top becomes 2.
        top = Math.min(top, getMaxScroll());
        invalidate();
    }

    public void setText(Text t) {
        text = t;
        lines = wrap(t.getString(), font, bounds.width);
        // New text always starts at its first line.
        top = 0;
        invalidate();
    }

    public final int lineCount() {
        return lines.length;
    }

    public final int visibleLines() {
        // A zero line height gives no visible lines instead of dividing by zero. A partial last
        // line is not counted: height 50 with line height 12 gives 4.
        return font.lineHeight <= 0 ? 0 : bounds.height / font.lineHeight;
    }

    public final int topLine() {
        return top;
    }

    public final int getMaxScroll() {
        return Math.max(0, lines.length - visibleLines());
    }

    /**
     * True when the last line is shown.
     */
    public final boolean scrollDown() {
        int max = getMaxScroll();
        if (top < max)
            top++;
        invalidate();
        // Also true when everything fits and max is 0. The box is invalidated even when top did
        // not move.
        return top >= max;
    }

    /**
     * True when the first line is shown.
     */
    public final boolean scrollUp() {
        if (top > 0)
            top--;
        invalidate();
        // The box is invalidated even when top was already 0.
        return top == 0;
    }

    public void paint() {
        // Nothing is drawn for empty text or a box shorter than one line.
        int n = Math.min(lines.length - top, visibleLines());
        if (n <= 0)
            return;
        int lh = font.lineHeight;
        int x = 0, h = Graphics.LEFT, y = 0;
        if ((anchor & 1) != 0) {
            x = bounds.width >> 1;
            h = Graphics.HCENTER;
        } else if ((anchor & 8) != 0) {
            x = bounds.width;
            h = Graphics.RIGHT;
        }
        if ((anchor & 2) != 0)
            y = (bounds.height - n * lh) >> 1;
        else if ((anchor & 32) != 0)
            y = bounds.height - n * lh;
        Graphics g = Painter.graphics;
        g.setFont(font.face);
        g.setColor(font.color);
        for (int i = 0; i < n; i++)
            g.drawString(lines[top + i], x, y + i * lh, h | Graphics.TOP);
    }

    /**
     * Breaks s at '\n', then fills each line greedily with whole words that fit in width; a word
     * wider than width is split between characters. An empty string has no lines.
     */
    static String[] wrap(String s, Font font, int width) {
        Vector out = new Vector();
        // start may equal the length, so a trailing '\n' gives a final empty line: "a\n" wraps to
        // "a" and "". An empty string gives none.
        for (int start = 0, end; s.length() > 0 && start <= s.length(); start = end + 1) {
            if ((end = s.indexOf('\n', start)) < 0)
                end = s.length();
            String line = "";
            int i = start;
            while (i < end) {
                // Leading spaces and runs of spaces are dropped; words are rejoined with one
                // space.
                if (s.charAt(i) == ' ') {
                    i++;
                    continue;
                }
                int j = s.indexOf(' ', i);
                // A space past end belongs to a later line.
                if (j < 0 || j > end)
                    j = end;
                String word = s.substring(i, j);
                i = j;
                String joined = line.length() == 0 ? word : line + " " + word;
                if (font.width(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (line.length() > 0)
                    out.addElement(line);
                line = word;
                // an over-long word leaves full-width pieces, at least one character each
                while (line.length() > 1 && font.width(line) > width) {
                    int k = 1;
                    // k stops one short of the length, so every cut leaves at least one character
                    // in line.
                    while (k < line.length() - 1 && font.width(line.substring(0, k + 1)) <= width)
                        k++;
                    out.addElement(line.substring(0, k));
                    line = line.substring(k);
                }
            }
            // Always added, so a blank line between two '\n' is kept as an empty line.
            out.addElement(line);
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }
}
