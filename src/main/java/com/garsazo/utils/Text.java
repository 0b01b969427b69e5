package com.garsazo.utils;

/**
 * A mutable string of the game's texts.
 */
public final class Text {
    private String value;

    public Text(String s) {
        // null becomes "", so value is never null.
        value = s == null ? "" : s;
    }

    public final String getString() {
        return value;
    }

    /**
     * Appends t in place; null is ignored.
     */
    public final void append(Text t) {
        if (t != null)
            value = value + t.value;
    }

    /**
     * Collapses every run of whitespace, line breaks included, to one space and trims the ends.
     */
    public final void normalize() {
        StringBuffer b = new StringBuffer();
        boolean blank = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Any character up to ' ' counts as blank, including control characters.
            if (c <= ' ') {
                blank = true;
                continue;
            }
            // A space is written only between two non-blank runs, so neither end gets one.
            if (blank && b.length() > 0)
                b.append(' ');
            blank = false;
            b.append(c);
        }
        value = b.toString();
    }

    /**
     * Equal to a Text or a String with the same content.
     */
    public boolean equals(Object o) {
        if (o instanceof Text)
            o = ((Text) o).value;
        return value.equals(o);
    }

    public int hashCode() {
        // Matches the content's hash, so a Text and a String with equal content hash alike.
        return value.hashCode();
    }
}
