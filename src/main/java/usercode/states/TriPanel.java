/*
 * Combines three fixed images into one node. setWidth chooses between a stacked layout and one
 * with left and center side by side, and sets the node's height to match.
 */
package usercode.states;

import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.ImageView;

final class TriPanel extends SceneNode {
    public ImageView leftPanel;

    public ImageView centerPanel;

    public ImageView rightPanel;

    /**
     * The left image is aligned right away. The center and right images start at the origin and
     * are placed only when setWidth runs.
     */
    public TriPanel(Rect bounds) {
        super(bounds);
        Image leftImage = Resources.getImage(1056);
        leftPanel = new ImageView(new Rect(0, 0, leftImage.width,
                leftImage.height), leftImage);
        add(leftPanel);
        leftPanel.align(20, true);
        Image centerImage = Resources.getImage(1055);
        centerPanel = new ImageView(new Rect(0, 0, centerImage.width,
                centerImage.height), centerImage);
        add(centerPanel);
        Image rightImage = Resources.getImage(1057);
        rightPanel = new ImageView(new Rect(0, 0, rightImage.width,
                rightImage.height), rightImage);
        add(rightPanel);
    }

    public final void setWidth(int width) {
        this.bounds.width = width;
        // when left and center do not fit side by side, the center part moves below the left one
        if (leftPanel.bounds.width + centerPanel.bounds.width
                > this.bounds.width) {
            // Stacked layout: left, center and right each take a row, so heights 20, 30 and 20
            // give 70.
            this.bounds.height = leftPanel.bounds.height
                    + centerPanel.bounds.height
                    + rightPanel.bounds.height;
            centerPanel.bounds.moveTo(0, leftPanel.bounds
                    .getBottom());
            rightPanel.align(40, true);
        } else {
            // Left and center share one row, so only the left and right heights are added: 20 and
            // 20 give 40.
            this.bounds.height = leftPanel.bounds.height
                    + rightPanel.bounds.height;
            centerPanel.align(24, false);
            rightPanel.align(40, true);
        }
    }
}
