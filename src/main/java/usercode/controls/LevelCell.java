/*
 * Draws one game's grid cell, painting in layers: a highlight when selected, the frame and icon
 * centred over it, a completion corner, then the score at the bottom centre. Only the selection
 * changes after construction, through setSelected, which also requests a repaint.
 */
package usercode.controls;

import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Painter;
import com.garsazo.sapi.SceneNode;
import com.garsazo.utils.Text;

/**
 * A grid cell of one game: the frame with the game icon centred in it and the score below.
 */
public final class LevelCell extends SceneNode {
    private final Image frame;

    private final Image icon;

    private final Font font;

    private final Text score;

    private final boolean completed;

    private boolean selected;

    public LevelCell(Rect bounds, boolean completed, int iconId, int score) {
        super(bounds);
        this.completed = completed;
        frame = Resources.getImage(486);
        icon = Resources.getImage(iconId);
        // The score is turned into text once, so a changed score needs a new cell.
        font = (Font) Resources.get(1074);
        this.score = new Text("" + score);
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public final void paint() {
        int w = bounds.width;
        int h = bounds.height;
        if (selected) {
            Painter.setColor(0xFFFFD040);
            Painter.fillRect(0, 0, w, h);
        }
        // Frame and icon share the cell's centre, so the icon drawn second sits on top; with w 40
        // and frame width 32, the frame starts at x 4.
        Painter.drawImage(frame, (w - frame.width) >> 1, (h - frame.height) >> 1);
        Painter.drawImage(icon, (w - icon.width) >> 1, (h - icon.height) >> 1);
        if (completed) {
            // a green corner marks a completed game
            Painter.setColor(0xFF20A020);
            // Painted after the icon, the 8 by 8 square covers the top-right corner above anything
            // drawn there.
            Painter.fillRect(w - 8, 0, 8, 8);
        }
        // 33 = BOTTOM | HCENTER
        Painter.drawText(score, font, w >> 1, h, 33);
    }
}
