package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Painter;
import com.garsazo.sapi.SceneNode;
import com.garsazo.utils.Text;

/**
 * Four rows, each a label and one of four answer buttons (images, or texts when kind is 1).
 * Button i is the right one for row i. Left and right pick a row, up and down change its button.
 */
public final class AnswerPanel extends SceneNode {
    /**
     * Space on each side of the centre line, between a label and its button.
     */
    private static final int GAP = 6;

    private final byte kind;

    private final Text[] labels = new Text[4];

    private final Image[] buttonImages = new Image[4];

    private final Text[] buttonTexts = new Text[4];

    private final byte[] shown = new byte[4];

    private final Font font;

    private int selected;

    /**
     * answerOrder gives the button first shown in each row; restore is not used.
     */
    public AnswerPanel(Rect bounds, byte kind, int[] labelIds, int[] buttonIds, byte[] answerOrder,
            boolean restore) {
        super(bounds);
        this.kind = kind;
        // The same font resource as ChoiceMenu.
        font = (Font) Resources.get(1073);
        // labelIds, buttonIds and answerOrder each need at least four entries.
        for (int i = 0; i < 4; i++) {
            labels[i] = Resources.getText(labelIds[i]);
            // Any kind other than 0 loads texts.
            if (kind == 0) {
                buttonImages[i] = Resources.getImage(buttonIds[i]);
            } else {
                buttonTexts[i] = Resources.getText(buttonIds[i]);
            }
            // Each value must be 0..3, because it indexes the buttons.
            shown[i] = answerOrder[i];
        }
    }

    /**
     * Rows share the bounds' height, so a repaint lays them out.
     */
    public final void refresh() {
        invalidate();
    }

    /**
     * dir: 0 none, 1 up, 2 right, 3 down, 4 left.
     */
    public final void moveSelection(int dir) {
        switch (dir) {
            case 1:
                // & 3 wraps within 0..3. Adding 3 steps back by one: 0 becomes 3.
                shown[selected] = (byte) ((shown[selected] + 1) & 3);
                break;
            case 2:
                selected = (selected + 1) & 3;
                break;
            case 3:
                shown[selected] = (byte) ((shown[selected] + 3) & 3);
                break;
            case 4:
                selected = (selected + 3) & 3;
                break;
            default:
                // No repaint when nothing changed.
                return;
        }
        invalidate();
    }

    public final byte countCorrect() {
        byte count = 0;
        for (int i = 0; i < 4; i++) {
            // A row counts as correct when it shows the button with its own index, so the result
            // is 0..4.
            if (shown[i] == i) {
                count++;
            }
        }
        return count;
    }

    public final void handleEvent(Event e) {
        if (e.dispatcher == GameCanvas.keyPressedState) {
            // -1 steps the button up, -4 moves right, -2 steps down and -3 moves left. Other keys
            // are ignored.
            switch (e.intValue) {
                case -1:
                    moveSelection(1);
                    break;
                case -4:
                    moveSelection(2);
                    break;
                case -2:
                    moveSelection(3);
                    break;
                case -3:
                    moveSelection(4);
                    break;
            }
        }
    }

    public final void paint() {
        // Example: height 102 gives rows of 25, leaving 2 pixels below the last row.
        int rowHeight = bounds.height >> 2;
        int mid = bounds.width >> 1;
        // Centres the text in its row. The offset is negative when a line is taller than the row.
        int textY = (rowHeight - font.lineHeight) >> 1;
        for (int i = 0; i < 4; i++) {
            int y = i * rowHeight;
            if (i == selected) {
                Painter.setColor(0xFFFFD040);
                Painter.fillRect(0, y, bounds.width, rowHeight);
            }
            // 24 = TOP | RIGHT, 20 = TOP | LEFT
            Painter.drawText(labels[i], font, mid - GAP, y + textY, 24);
            if (kind == 0) {
                Image image = buttonImages[shown[i]];
                // The image is centred vertically in its row.
                Painter.drawImage(image, mid + GAP, y + ((rowHeight - image.height) >> 1));
            } else {
                Painter.drawText(buttonTexts[shown[i]], font, mid + GAP, y + textY, 20);
            }
        }
    }
}
