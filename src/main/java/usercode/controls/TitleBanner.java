/*
 * Single-line title label whose text depends on GameData.currentStage and the mode offset in
 * LevelSelectState2, sized to fit that text in the small font. layoutTitle can run again: it
 * releases the previous label before adding the new one, and the node takes the label's bounds.
 */
package usercode.controls;

import com.garsazo.engine.Resources;
import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.TextBox;
import com.garsazo.utils.Text;
import usercode.GameData;
import usercode.states.LevelSelectState2;

public final class TitleBanner extends SceneNode {
    public TitleBanner(int left, int top) {
        super(new Rect(0, 0, 0, 0));
        
        layoutTitle(left, top);
    }

    public final void layoutTitle(int left, int top) {
        Text     titleText = null;

        switch (GameData.currentStage) {
        case 0:
            // The ids come in pairs per mode, so LevelSelectState2.idOffset must be 0 or 1 or the
            // text of the next mode is used.
            titleText = Resources.getText(1184 + LevelSelectState2.idOffset);
            break;
        case 1:
            titleText = Resources.getText(1186 + LevelSelectState2.idOffset);
            break;
        case 2:
            titleText = Resources.getText(1188 + LevelSelectState2.idOffset);
            break;
        case 3:
            titleText = Resources.getText(1190 + LevelSelectState2.idOffset);
            break;
        default:
            // Stages outside 0 to 3 get an empty label.
            titleText = new Text("");
        }

        Font     smallFont = (Font) Resources.get(1074);
        // Width comes from the measured text and height from one line of the font.
        Rect     labelBounds = new Rect(0, 0, smallFont.measure(titleText), smallFont.lineHeight);

        if (titleLabel != null) {
            titleLabel.release();
        }

        titleLabel = new TextBox(labelBounds, titleText, smallFont, 18);

        bounds = labelBounds;
        add(titleLabel);
        
        titleLabel.align(17, true);
        align(17, true);
    }

    TextBox                      titleLabel;
}
