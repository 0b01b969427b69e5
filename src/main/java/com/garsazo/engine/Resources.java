package com.garsazo.engine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Layout;
import com.garsazo.sapi.LayoutItem;
import com.garsazo.utils.Text;

/**
 * The game's resources, described by the UTF-8 index /res/index.txt (one "<id> <kind> <args>"
 * per line) and built on first use, then cached by id: image -> Image, font -> Font,
 * text -> Text, layout -> Layout, sound -> String path ("" = silent).
 */
public final class Resources {
    /**
     * Parsed once by entry() on the first lookup and kept for the rest of the run.
     */
    private static Hashtable index;
    /**
     * Keyed by Integer id. An entry stays until unload removes it.
     */
    private static final Hashtable cache = new Hashtable();

    /**
     * Throws RuntimeException("no resource <id>") for an id the index lacks.
     */
    public static final Object get(int id) {
        Integer key = new Integer(id);
        Object o = cache.get(key);
        if (o == null) {
            // Building a layout calls get for its images and fonts, so those land in the cache as
            // well. build never returns null, which Hashtable.put would reject.
            o = build(entry(id));
            cache.put(key, o);
        }
        return o;
    }

    public static final Image getImage(int id) {
        return (Image) get(id);
    }

    /**
     * A new Text on every call, free to be changed.
     */
    public static final Text getText(int id) {
        // The cached Text is copied, so callers can change theirs without touching later results.
        return new Text(((Text) get(id)).getString());
    }

    /**
     * Builds id and, for a layout, every image it references.
     */
    public static final void preload(int id) {
        get(id);
        // build already fetched these images through get. The loop only matters when id was cached
        // but its images had been unloaded.
        int[] refs = imageRefs(entry(id));
        for (int i = 0; i < refs.length; i++)
            get(refs[i]);
    }

    /**
     * Drops id and, for a layout, the images it references; a later get builds them again.
     */
    public static final void unload(int id) {
        int[] refs = imageRefs(entry(id));
        // Only image refs are dropped. Fonts and texts the layout uses stay cached, and
        // LayoutPanel copies keep pointing at the old Image objects.
        cache.remove(new Integer(id));
        for (int i = 0; i < refs.length; i++)
            cache.remove(new Integer(refs[i]));
    }

    private static final String entry(int id) {
        if (index == null)
            index = parseIndex(readIndex());
        String e = (String) index.get(new Integer(id));
        if (e == null)
            throw new RuntimeException("no resource " + id);
        return e;
    }

    private static final String readIndex() {
        StringBuffer b = new StringBuffer();
        try {
            InputStream in = Resources.class.getResourceAsStream("/res/index.txt");
            if (in != null) {
                Reader r = new InputStreamReader(in, "UTF-8");
                char[] buf = new char[1024];
                // read returns -1 at the end. A 0 also ends the loop.
                for (int n; (n = r.read(buf)) > 0;)
                    b.append(buf, 0, n);
                r.close();
            }
        } catch (Exception e) {
            // A read error keeps whatever text came before it, and that partial text is what gets
            // parsed.
            e.printStackTrace();
        }
        return b.toString();
    }

    private static final byte[] readFile(String path) {
        try {
            InputStream in = Resources.class.getResourceAsStream(path);
            // A missing file gives null, which the Image constructor turns into a 1x1 transparent
            // image.
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static final Object build(String entry) {
        String[] t = tokens(entry);
        // An id with nothing after it gives no tokens, and t[0] then throws.
        String kind = t[0];
        if (kind.equals("text"))
            return new Text(unescape(entry.length() > 5 ? entry.substring(5) : ""));
        if (kind.equals("sound"))
            return t.length > 1 ? t[1] : "";
        if (kind.equals("image")) {
            // Arguments are "w h [colour] [/path]", with opaque grey as the default colour. "image
            // 16 16 FF0000" gives a 16x16 red image. Any token starting with '/' loads that file
            // instead, and w and h are then ignored.
            int color = 0xFF808080;
            for (int i = 3; i < t.length; i++) {
                if (t[i].charAt(0) == '/')
                    return new Image(readFile(t[i]));
                color = parseColor(t[i]);
            }
            return new Image(Integer.parseInt(t[1]), Integer.parseInt(t[2]), color);
        }
        if (kind.equals("font")) {
            // Any size word other than small or large gives medium.
            int size = t[1].equals("small") ? javax.microedition.lcdui.Font.SIZE_SMALL
                    : t[1].equals("large") ? javax.microedition.lcdui.Font.SIZE_LARGE
                    : javax.microedition.lcdui.Font.SIZE_MEDIUM;
            // Style words are matched as substrings, so "bold,italic" sets both. t[3], the colour,
            // is required.
            int style = (t[2].indexOf("bold") >= 0 ? javax.microedition.lcdui.Font.STYLE_BOLD : 0)
                    | (t[2].indexOf("italic") >= 0 ? javax.microedition.lcdui.Font.STYLE_ITALIC : 0)
                    | (t[2].indexOf("underlined") >= 0 ? javax.microedition.lcdui.Font.STYLE_UNDERLINED : 0);
            // Alpha is dropped because MIDP Graphics.setColor takes 0xRRGGBB.
            return new Font(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                    style, size), parseColor(t[3]) & 0xFFFFFF);
        }
        if (kind.equals("layout")) {
            // Skips the 6 letters of "layout". ids gets one slot per cell of row 0.
            int[][][] rows = parseLayout(entry.substring(6));
            LayoutItem[][] items = new LayoutItem[rows.length][];
            int[] ids = new int[rows.length == 0 ? 0 : rows[0].length];
            for (int r = 0; r < rows.length; r++) {
                items[r] = new LayoutItem[rows[r].length];
                for (int c = 0; c < rows[r].length; c++) {
                    int[] d = rows[r][c];
                    LayoutItem item = items[r][c] = new LayoutItem(d[0], d[1], d[2], d[3], d[4]);
                    if (d[0] == 0) {
                        // Goes through the cache, so cells and copies share one Image per id.
                        item.setImage(getImage(d[5]));
                    } else if (d[0] == 1) {
                        if (d[5] >= 0)
                            item.setText(getText(d[5]));
                        if (d[6] >= 0)
                            item.setFont((Font) get(d[6]));
                    }
                    if (r == 0)
                        ids[c] = d[0] == 0 ? d[5] : -1;
                }
            }
            return new Layout(items, ids);
        }
        throw new RuntimeException("bad resource " + entry);
    }

    // Index parsing below: plain Java, no device needed.

    /**
     * Maps each id to the rest of its line ("<kind> <args>"). Blank lines and lines starting
     * with '#' are skipped; lines are trimmed.
     */
    static Hashtable parseIndex(String content) {
        Hashtable table = new Hashtable();
        // Drops a leading byte-order mark so the first id still parses.
        if (content.length() > 0 && content.charAt(0) == '\uFEFF')
            content = content.substring(1);
        for (int start = 0, end; start < content.length(); start = end + 1) {
            // A last line with no '\n' runs to the end of the content.
            if ((end = content.indexOf('\n', start)) < 0)
                end = content.length();
            // trim also removes the '\r' of CRLF line ends.
            String line = content.substring(start, end).trim();
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;
            int sp = 0;
            while (sp < line.length() && line.charAt(sp) > ' ')
                sp++;
            // A non-numeric id throws NumberFormatException. A repeated id replaces the earlier
            // line.
            table.put(Integer.valueOf(line.substring(0, sp)), line.substring(sp).trim());
        }
        return table;
    }

    /**
     * The blank-separated tokens of s.
     */
    static String[] tokens(String s) {
        return split(s, ' ');
    }

    /**
     * The non-empty pieces of s between sep characters (sep ' ' also splits at any other blank),
     * trimmed.
     */
    private static String[] split(String s, char sep) {
        Vector v = new Vector();
        // start may equal the length, so the piece after the last separator is kept. Empty pieces
        // are dropped: "a;;b" gives two.
        for (int start = 0, end; start <= s.length(); start = end + 1) {
            end = start;
            while (end < s.length() && s.charAt(end) != sep && !(sep == ' ' && s.charAt(end) <= ' '))
                end++;
            String piece = s.substring(start, end).trim();
            if (piece.length() > 0)
                v.addElement(piece);
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * AARRGGBB, or RRGGBB taken as opaque.
     */
    static int parseColor(String s) {
        // Parsed as a long so 8-digit values above 7FFFFFFF fit. The cast keeps the low 32 bits:
        // "80FF0000" gives 0x80FF0000.
        int c = (int) Long.parseLong(s, 16);
        // "0000FF" gives 0xFF0000FF.
        return s.length() <= 6 ? 0xFF000000 | c : c;
    }

    /**
     * Resolves the escapes \n (newline), \s (space) and \\ (backslash).
     */
    static String unescape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A lone backslash at the end is kept as it is.
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                // Any other escaped character stands for itself: "\x" gives "x".
                c = n == 'n' ? '\n' : n == 's' ? ' ' : n;
            }
            b.append(c);
        }
        return b.toString();
    }

    /**
     * The cells of a layout entry: rows split by '|', cells by ';', each cell
     * {kind (0 img, 1 txt, 2 area), x, y, w, h, ref, font} with -1 for a missing ref or font.
     */
    static int[][][] parseLayout(String args) {
        String[] rowText = split(args, '|');
        int[][][] rows = new int[rowText.length][][];
        for (int r = 0; r < rows.length; r++) {
            String[] cellText = split(rowText[r], ';');
            rows[r] = new int[cellText.length][];
            for (int c = 0; c < cellText.length; c++) {
                String[] t = tokens(cellText[c]);
                // Defaults are an area cell at 0,0 with size 0 and no ref or font.
                int[] d = rows[r][c] = new int[] {2, 0, 0, 0, 0, -1, -1};
                // An unknown kind word becomes an area.
                d[0] = t[0].equals("img") ? 0 : t[0].equals("txt") ? 1 : 2;
                // Missing numbers keep their defaults and extra ones are ignored. "img 4 8 0 0 12"
                // gives {0,4,8,0,0,12,-1}.
                for (int i = 1; i < t.length && i < 7; i++)
                    d[i] = Integer.parseInt(t[i]);
            }
        }
        return rows;
    }

    /**
     * The image ids a layout entry references, none for other kinds.
     */
    static int[] imageRefs(String entry) {
        if (!entry.startsWith("layout"))
            return new int[0];
        int[][][] rows = parseLayout(entry.substring(6));
        Vector v = new Vector();
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++)
                if (rows[r][c][0] == 0)
                    v.addElement(new Integer(rows[r][c][5]));
        int[] refs = new int[v.size()];
        for (int i = 0; i < refs.length; i++)
            refs[i] = ((Integer) v.elementAt(i)).intValue();
        return refs;
    }
}
