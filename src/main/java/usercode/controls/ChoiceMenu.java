package usercode.controls;

import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.TextBox;
import com.garsazo.utils.Text;

/**
 * Rows of an image and its wrapped label, scrolled by whole rows. Only rows that fit the bounds
 * are shown.
 */
public final class ChoiceMenu extends SceneNode {
    private static final int GAP = 4;

    private final ImageView[] icons;

    private final TextBox[] labels;

    private final int[] heights;

    private int top;

    public ChoiceMenu(Rect bounds, int[] imageIds, Text[] labels) {
        super(bounds);
        // The same font resource as AnswerPanel.
        Font font = (Font) Resources.get(1073);
        // labels needs at least as many entries as imageIds.
        int n = imageIds.length;
        icons = new ImageView[n];
        this.labels = new TextBox[n];
        heights = new int[n];
        for (int i = 0; i < n; i++) {
            Image image = Resources.getImage(imageIds[i]);
            icons[i] = new ImageView(new Rect(0, 0, image.width, image.height), image);
            int x = image.width + GAP;
            // Built one line tall only to wrap at the label width. setArea keeps that width, so
            // the line count stays the same.
            TextBox label = new TextBox(new Rect(x, 0, this.bounds.width - x, font.lineHeight),
                    labels[i], font, 18);
            // the label is made as tall as its wrapped lines
            int textHeight = label.lineCount() * font.lineHeight;
            label.setArea(new Rect(x, 0, this.bounds.width - x, textHeight));
            this.labels[i] = label;
            // The row height adds GAP to the taller part. Example: a 20-pixel icon beside 2 lines
            // of 12 gives 28.
            heights[i] = Math.max(image.height, textHeight) + GAP;
            add(icons[i]);
            add(label);
        }
        layoutRows();
    }

    /**
     * Height of the rows from row first to the last.
     */
    private final int heightFrom(int first) {
        int total = 0;
        for (int i = first; i < heights.length; i++) {
            total += heights[i];
        }
        return total;
    }

    public final boolean isScrollable() {
        return heightFrom(0) > bounds.height;
    }

    public final void scrollDown() {
        // Scrolls only while the rows from top still overflow. The sum includes the last row's
        // GAP.
        if (heightFrom(top) > bounds.height) {
            top++;
            layoutRows();
        }
    }

    public final void scrollUp() {
        if (top > 0) {
            top--;
            layoutRows();
        }
    }

    /**
     * Places the rows from row top downwards and hides those above it or past the bottom.
     */
    private final void layoutRows() {
        int y = 0;
        for (int i = 0; i < heights.length; i++) {
            // Row top is always shown, even when taller than the bounds. Later rows must fit
            // without their trailing GAP. Example: bounds 60 and rows of 28 show rows 0 and 1 (28
            // + 24 <= 60), but not row 2.
            boolean shown = i == top || (i > top && y + heights[i] - GAP <= bounds.height);
            icons[i].visible = shown;
            labels[i].visible = shown;
            // Rows above top keep their old y but are hidden.
            if (i >= top) {
                // Centred in a height that includes GAP. Example: a 28-pixel row and a 20-pixel
                // icon give y + 4.
                icons[i].bounds.y = y + ((heights[i] - icons[i].bounds.height) >> 1);
                labels[i].bounds.y = y + ((heights[i] - labels[i].bounds.height) >> 1);
                y += heights[i];
            }
        }
        invalidate();
    }
}
