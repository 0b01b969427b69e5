/*
 * Touch control that turns pointer presses and drags on an arrow image into one of four
 * directions, or none on release, and passes it on through directionEvent as an int from 0 to 4.
 * The node registers itself as a canvas listener when built and unregisters in release. The shown
 * image follows the current direction and is reloaded only when the direction changes.
 */
package usercode.controls;

import com.garsazo.engine.Resources;
import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.KeyState;
import com.garsazo.engine.Rect;
import com.garsazo.lcdui.Painter;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.SceneNode;
import com.garsazo.utils.GameConfig;

public final class ArrowPad extends SceneNode {
    public KeyState directionEvent;

    public ArrowPad() {
        super(new Rect(0, 0, 0, 0));
        // The zero rect given to super is replaced here, after the field initializers have loaded
        // arrowImage, so the node takes the exact size of the image.
        bounds = new Rect(0, 0, arrowImage.width, arrowImage.height);
        directionEvent = new KeyState();

        GameCanvas.addListener(this);
    }

    public final void paint() {
            Painter.drawImage(arrowImage, 0, 0);
    }

    public final void handleEvent(Event ev) {
            byte previousDirection = direction;

            if (ev.dispatcher == GameCanvas.pointerPressedState ||
                ev.dispatcher == GameCanvas.pointerDraggedState) {
                    // Both press and drag pick a direction, and release clears it. The event
                    // fires on every pointer event, even when the direction has not changed.
                    direction = pickDirection(ev.x, ev.y);
            } else if (ev.dispatcher == GameCanvas.pointerReleasedState) {
                    direction = DIRECTION_NONE;
            }

            // Listeners read the direction from intValue: 0 none, 1 up, 2 right, 3 down, 4 left.
            // The same value is the index into imageIds.
            directionEvent.event.intValue = direction;
            directionEvent.fire();

            if (previousDirection != direction) {
                arrowImage = Resources.getImage(imageIds[direction]);
                invalidate();
            }
    }

    private final byte pickDirection(int x, int y) {
            int hw = bounds.width >> 1,
                hh = bounds.height >> 1;
            int h  = x < hw ? DIRECTION_LEFT : DIRECTION_RIGHT,
                v  = y < hh ? DIRECTION_UP : DIRECTION_DOWN;

            // Picks the axis on which the point lies farther from the centre, and a tie goes to
            // the vertical one. Example: with 60 by 60 bounds, point (10, 25) gives horizontal
            // distance 20 and vertical distance 5, so LEFT.
            return GameConfig.abs(hw -  x) > GameConfig.abs(hh - y) ? (byte) h : (byte) v;
    }

    public final void reset() {
            direction = DIRECTION_NONE;
            arrowImage = Resources.getImage(imageIds[direction]);
            invalidate();
    }

    public final void release() {
        super.release();
        GameCanvas.removeListener(this);
    }

    private final int[] imageIds = {
        492,    // NONE
        493,    // UP
        494,    // RIGHT
        495,	// DOWN
        496	// LEFT
    };

    private byte            direction = DIRECTION_NONE;
    Image           arrowImage = Resources.getImage(imageIds[direction]);

    private static final byte DIRECTION_NONE = 0;
    private static final byte DIRECTION_UP = 1;
    private static final byte DIRECTION_RIGHT = 2;
    private static final byte DIRECTION_DOWN = 3;
    private static final byte DIRECTION_LEFT = 4;

}
