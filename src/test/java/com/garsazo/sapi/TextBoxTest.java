/*
 * Checks TextBox word wrapping against a font whose every character is 6 px wide, so a width in
 * pixels maps directly to a character count. It also checks that scrolling keeps the top line
 * between the first line and the last line that still fills the box.
 */
package com.garsazo.sapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.garsazo.engine.Game;
import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;
import com.garsazo.utils.Text;

public class TextBoxTest {
    /** Every character 6 px wide; the face (device only) gives the line height. */
    static Font fixed(javax.microedition.lcdui.Font face) {
        // The 0 is passed on unchanged. Only width is overridden, so lineHeight still comes from
        // the face that is passed in.
        return new Font(face, 0) {
            public int width(String s) {
                return 6 * s.length();
            }
        };
    }

    static void assertWrap(String s, int width, String... lines) {
        assertArrayEquals(lines, TextBox.wrap(s, fixed(null), width));
    }

    @Test
    public void wrapsWholeWordsGreedilyAndAtLineBreaks() {
        // At 30 px a line holds five characters. "aa bb" is exactly 30 px, and adding " cc" would
        // make it 48 px, so "cc" begins the next line.
        assertWrap("aa bb cc dd", 30, "aa bb", "cc dd");
        // Two breaks in a row give an empty line between them. Empty input gives no lines at all.
        assertWrap("aa\n\nbb cc", 100, "aa", "", "bb cc");
        assertWrap("", 100);
    }

    @Test
    public void splitsAWordWiderThanTheLine() {
        // At 18 px a line holds three characters, so the eight-letter word is cut into 3 + 3 + 2
        // pieces.
        assertWrap("ab abcdefgh", 18, "ab", "abc", "def", "gh");
        // A line narrower than one character still takes one character, so the wrap always makes
        // progress.
        assertWrap("ab", 3, "a", "b");
    }

    @Test
    public void scrollsByLinesWithinBothEnds() throws Exception {
        Game.boot();
        Font f = fixed(javax.microedition.lcdui.Font.getDefaultFont());
        TextBox box = new TextBox(new Rect(0, 0, 30, 2 * f.lineHeight), new Text("a\nb\nc\nd"), f, 0);
        assertFalse(box.scrollDown());
        assertTrue(box.scrollDown());
        assertTrue(box.scrollDown());
        assertEquals(2, box.topLine());
        assertFalse(box.scrollUp());
        assertTrue(box.scrollUp());
        assertTrue(box.scrollUp());
        assertEquals(0, box.topLine());
    }
}
