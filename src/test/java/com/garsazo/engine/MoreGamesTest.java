package com.garsazo.engine;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

import com.garsazo.sapi.ImageView;
import usercode.states.*;

/** More games (job 4). Confirm destroys the MIDlet, so this class runs alone in its JVM. */
public class MoreGamesTest {
    @Test
    public void listBrowsesAndConfirmHandsTheUrlToThePlatform() throws Exception {
        Game.boot();
        Game.await(MenuState.class);
        // Static lists filled at boot; the images of the first two entries load, so they stay.
        assertEquals(Arrays.asList("First game", "Second game"), AMAMIDlet.appTexts);
        assertEquals(Arrays.asList("http://localhost/games/first", "http://localhost/games/second"), AMAMIDlet.appUrls);
        // the third entry's image is missing: dropped with its text and url
        assertEquals(Arrays.asList("gmg1.png", "gmg2.png"), AMAMIDlet.imagePaths);
        assertEquals(2, AMAMIDlet.images.size());
        // appCount follows the pruned lists, not the entries in the file.
        assertEquals(2, AMAMIDlet.appCount);
        Game.key(-1);
        Game.key(-5);
        Game.await(PackSelectState.class);
        // The last ImageView in paint order shows the selected game's image.
        ImageView v = MenuTest.find(ImageView.class, -1);
        // Two images: -4 moves 0 to 1, again wraps to 0, and -3 wraps back to 1.
        int[] keys = { -4, -4, -3 }, want = { 1, 0, 1 };
        for (int i = 0; i < 3; i++) {
            Game.key(keys[i]);
            assertEquals(want[i], AMAMIDlet.imageIndex);
            assertSame(AMAMIDlet.images.elementAt(want[i]), v.image);
        }
        final StringBuffer said = new StringBuffer();
        // Collects the text of every message the emulator reports.
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> said.append(text));
        // The flag is declared in the emulator's MIDlet class and read by reflection.
        java.lang.reflect.Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        Game.canvas.keyPressed(-5); // not Game.key: the loop pauses once the MIDlet is gone
        // Waits up to 100 x 20 ms, 2 s, because the message and the destroyed flag both arrive
        // asynchronously.
        for (int i = 0; i < 100 && (said.length() == 0 || !f.getBoolean(AMAMIDlet.instance)); i++)
            Thread.sleep(20);
        // MicroEmulator's headless context reports the request as a message, then destroyApp(true) ends the MIDlet
        assertTrue(said.toString(), said.toString().endsWith(" http://localhost/games/second"));
        assertTrue(f.getBoolean(AMAMIDlet.instance));
    }

    @Test
    public void moreImageLinesThanTextsStillLoadsWhenALaterImageIsMissing() throws Exception {
        Game.boot();
        // a fresh copy of the MIDlet class whose loader serves another /gmg.txt: no other test sees it
        final String name = AMAMIDlet.class.getName();
        final ClassLoader up = AMAMIDlet.class.getClassLoader();
        // Child first for this one class only; every other class comes from the parent, so the
        // copy shares them.
        ClassLoader cl = new ClassLoader(up) {
            protected Class<?> loadClass(String n, boolean r) throws ClassNotFoundException {
                if (!n.equals(name))
                    return super.loadClass(n, r);
                // A loader may define a class only once, so a second request returns the copy
                // already made.
                Class<?> c = findLoadedClass(n);
                if (c != null)
                    return c;
                try {
                    // Reads the normal .class file's bytes; Paths.get needs a file URI, so the
                    // class must not sit in a jar.
                    byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(up.getResource(n.replace('.', '/') + ".class").toURI()));
                    return defineClass(n, b, 0, b.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(n, e);
                }
            }
            // Only lookups of gmg.txt get this text: one entry, \r separated, with a second image
            // line naming an image that does not exist.
            public java.io.InputStream getResourceAsStream(String n) {
                return n.equals("gmg.txt") ? new java.io.ByteArrayInputStream(
                        "apptext: First game\rappurl: u1\rappimg: gmg1.png\rappimg: gmg3.png\r".getBytes())
                        : super.getResourceAsStream(n);
            }
        };
        Class<?> c = cl.loadClass(name);
        java.lang.reflect.Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        u.setAccessible(true);
        // allocateInstance skips the constructor, so no MIDlet context is needed to call
        // loadAppData.
        Object unsafe = u.get(null), m = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
        java.lang.reflect.Method load = c.getDeclaredMethod("loadAppData");
        load.setAccessible(true);
        load.invoke(m); // threw when removing the missing gmg3.png's text and url, which were never there
        // These are the copy's statics; AMAMIDlet's own lists are untouched.
        assertEquals(Arrays.asList("gmg1.png"), c.getField("imagePaths").get(null));
        assertEquals(Arrays.asList("First game"), c.getField("appTexts").get(null));
        assertEquals(1, c.getField("appCount").get(null));
    }
}
