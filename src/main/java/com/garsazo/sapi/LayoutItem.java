/*
 * Holds the kind, position, size, visibility and content of one layout cell. The copy constructor
 * copies the geometry and visibility but takes the same image, text and font objects as its
 * source. So cells from Layout.copy can move and hide independently while their content objects
 * stay shared.
 */
package com.garsazo.sapi;

import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.utils.Text;

/**
 * A cell of a Layout, drawn by LayoutPanel. kind is 0 image, 1 text, 2 area (bounds only).
 */
public final class LayoutItem {
    public int kind;
    private int x, y, width, height;
    boolean visible = true;
    Image image;
    Text text;
    Font font;

    public LayoutItem(int kind, int x, int y, int width, int height) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public LayoutItem(LayoutItem src) {
        this(src.kind, src.x, src.y, src.width, src.height);
        visible = src.visible;
        image = src.image;
        text = src.text;
        font = src.font;
    }

    /**
     * A new Rect on every call.
     */
    public final Rect getBounds() {
        // Since the Rect is new, changing it does not move the cell.
        return new Rect(x, y, width, height);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A shown cell blocks the player.
     */
    public final boolean isBlocked() {
        // Only visibility decides, whatever the kind, so a hidden cell never blocks.
        return visible;
    }

    /**
     * Sets the image and takes its size.
     */
    public final void setImage(Image image) {
        this.image = image;
        // A null image keeps the previous width and height, so clearing the image leaves the
        // cell's bounds unchanged.
        if (image != null) {
            width = image.width;
            height = image.height;
        }
    }

    public final void setText(Text text) {
        this.text = text;
    }

    public final void setFont(Font font) {
        this.font = font;
    }
}
