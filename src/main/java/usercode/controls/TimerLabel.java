package usercode.controls;

import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Painter;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.TextBox;
import com.garsazo.utils.GameConfig;
import com.garsazo.utils.Text;

/**
 * HUD strip one line high: the time in the left half, a counter in the right half, and a group
 * in the same coordinates for icons placed over the counter's slot.
 */
public final class TimerLabel extends SceneNode {
    private static final int PAD = 2;

    public TextBox counterLabel;

    public SceneNode group;

    private final TextBox timeLabel;

    private boolean warning;

    public TimerLabel(Rect bounds) {
        // The strip is one line high plus PAD above and below; bounds.height is ignored. With a 14
        // px line the strip is 18 px high.
        super(new Rect(bounds.x, bounds.y, bounds.width, GameConfig.defaultFont.lineHeight + 2 * PAD));
        Font font = GameConfig.defaultFont;
        // The halves are rounded down, so with a width of 241 each half is 120 and the last pixel
        // stays empty.
        int half = bounds.width >> 1;
        timeLabel = new TextBox(new Rect(PAD, PAD, half - 2 * PAD, font.lineHeight),
                new Text(""), font, 18);
        counterLabel = new TextBox(new Rect(half + PAD, PAD, half - 2 * PAD, font.lineHeight),
                new Text(""), font, 18);
        // This uses this.bounds, which already has the strip's height, rather than the height
        // passed in.
        group = new SceneNode(new Rect(0, 0, bounds.width, this.bounds.height));
        add(timeLabel);
        add(counterLabel);
        add(group);
    }

    public final void setText(Text time) {
        timeLabel.setText(time);
    }

    public final void setCounterText(Text counter) {
        counterLabel.setText(counter);
    }

    /**
     * The strip turns red while warn is set; the first argument is ignored.
     */
    public final void setWarning(boolean unused, boolean warn) {
        // Repaints only when the flag changes, so repeated calls with the same value cost nothing.
        if (warning != warn) {
            warning = warn;
            invalidate();
        }
    }

    public final void paint() {
        Painter.setColor(warning ? 0xFFFF6060 : 0xFFE8E8E8);
        // Fills the whole strip, padding included, on every paint.
        Painter.fillRect(0, 0, bounds.width, bounds.height);
    }
}
