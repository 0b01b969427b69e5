package com.garsazo.sapi;

import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Painter;

/**
 * Shows an image centred in its bounds. Callers that replace image invalidate the node.
 */
public class ImageView extends SceneNode {
    public Image image;

    public ImageView(Rect bounds, Image image) {
        super(bounds);
        this.image = image;
    }

    public void paint() {
        if (image != null)
            Painter.drawImage(image, (bounds.width - image.width) >> 1, (bounds.height - image.height) >> 1);
    }
}
