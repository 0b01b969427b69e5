package usercode.controls;

import com.garsazo.engine.Assets;
import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Font;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.TextLabel;
import com.garsazo.utils.Text;
import usercode.GameData;
import usercode.states.Theme;

public final class TitleBanner extends SceneNode {
    public TitleBanner(int left, int top) {
        super(new Rect(0, 0, 0, 0));
        
        layoutTitle(left, top);
    }

    public final void layoutTitle(int left, int top) {
        Text     ltext = null;

        switch (GameData.mode) {
        case 0:
            // The ids come in pairs per mode, so Theme.variant must be 0 or 1 or the text of the
            // next mode is used.
            ltext = Assets.loadText(1184 + Theme.variant);
            break;
        case 1:
            ltext = Assets.loadText(1186 + Theme.variant);
            break;
        case 2:
            ltext = Assets.loadText(1188 + Theme.variant);
            break;
        case 3:
            ltext = Assets.loadText(1190 + Theme.variant);
            break;
        default:
            // An unknown mode gives an empty label, measured as zero width.
            ltext = new Text("");
        }

        Font     smallFont = (Font) Assets.loadAsset(1074);
        Rect     b = new Rect(0, 0, smallFont.measure(ltext), smallFont.lineHeight);

        // Relayout releases the old label before building a new one; the bounds are replaced by
        // the new label's size.
        if (titleLabel != null) {
            titleLabel.release();
        }

        titleLabel = new TextLabel(b, ltext, smallFont, 18);

        bounds = b;
        addChild(titleLabel);
        
        titleLabel.setAnchor(17, true);
        setAnchor(17, true);
    }

    TextLabel                      titleLabel;
}
