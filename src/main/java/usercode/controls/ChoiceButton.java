package usercode.controls;

import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Painter;
import com.garsazo.sapi.SceneNode;
import com.garsazo.utils.Text;

/**
 * One line of text sized to its first label, highlighted while selected. Callers position it.
 */
public final class ChoiceButton extends SceneNode {
    private static final int PAD = 3;

    private final Font font;

    private Text label;

    private boolean selected;

    public ChoiceButton(Rect area, Text label, Font font) {
        // Only x and y are taken from area. The size is fixed by the first label plus PAD on every
        // side.
        super(new Rect(area.x, area.y, font.measure(label) + 2 * PAD, font.lineHeight + 2 * PAD));
        this.font = font;
        this.label = label;
    }

    /**
     * Keeps the width: a carousel gives its slots the width of its widest text.
     */
    public final void setText(Text label) {
        this.label = label;
        invalidate();
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
        // Repaints even when the state did not change.
        invalidate();
    }

    /**
     * The text is inset by PAD from the top-left corner.
     */
    public final void paint() {
        if (selected) {
            Painter.setColor(0xFFFFD040);
            Painter.fillRect(0, 0, bounds.width, bounds.height);
        }
        // 20 = TOP | LEFT
        Painter.drawText(label, font, PAD, PAD, 20);
    }
}
