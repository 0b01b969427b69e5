package com.garsazo.lcdui;

/**
 * An image of the engine: the MIDP image Painter draws and its size.
 */
public final class Image {
    public final int width, height;
    public final javax.microedition.lcdui.Image midp;

    /**
     * Decodes PNG bytes. Null or undecodable data gives a 1x1 transparent image.
     */
    public Image(byte[] data) {
        // fill(1, 1, 0) has alpha 0, so the placeholder is fully transparent.
        this(decode(data));
    }

    /**
     * A placeholder of this size filled with one ARGB colour.
     */
    public Image(int width, int height, int argb) {
        this(fill(width, height, argb));
    }

    private Image(javax.microedition.lcdui.Image midp) {
        this.midp = midp;
        width = midp.getWidth();
        height = midp.getHeight();
    }

    private static final javax.microedition.lcdui.Image decode(byte[] data) {
        try {
            if (data != null)
                return javax.microedition.lcdui.Image.createImage(data, 0, data.length);
        } catch (Exception e) {}
        return fill(1, 1, 0);
    }

    private static final javax.microedition.lcdui.Image fill(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        // Alpha processing is on, so the ARGB alpha is kept.
        return javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true);
    }
}
