/*
 * Shows a finished game's icon, points and bonus. show stores its four arguments in static fields
 * and switches to this state. enter builds a panel from them, and a confirm key or pointer press
 * switches to the stored next state. The listeners added in enter are removed in exit.
 */
package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Font;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.TextBox;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.Text;

/**
 * Result of a finished game: its icon, points and bonus on a TriPanel. Confirming goes on to the
 * state given to show.
 */
public final class ResultScreen extends State {
    /**
     * Game icons by page stage, in the order of LevelState2's icons.
     */
    private static final int[] ICONS = {645, 643, 644, 646, 647, 648};

    /**
     * Shared between show and the instance that the switch enters, so show must run before enter.
     */
    private static int nextState, points, bonus, pageStage;

    public static int stateId = GameState.register(createFactory());

    public static final StateFactory createFactory() {
        return new StateFactory() {
            public State create() {
                return new ResultScreen();
            }
        };
    }

    /**
     * pageStage indexes ICONS, so it must be between 0 and 5.
     */
    public static final void show(int nextState, int points, int bonus, int pageStage) {
        ResultScreen.nextState = nextState;
        ResultScreen.points = points;
        ResultScreen.bonus = bonus;
        ResultScreen.pageStage = pageStage;
        GameState.switchTo(stateId, true);
    }

    protected void initBackground() {
        backgroundId = 1905;
    }

    public void enter() {
        keyMask = 23;
        TriPanel panel = new TriPanel(new Rect(0, 0, 0, 0));
        // One part wide, so the three parts stack: icon, points, bonus.
        panel.setWidth(panel.leftPanel.bounds.width);
        root.add(panel);
        panel.align(3, true);
        // All three parts are the same width, so the left part's bounds size the icon and the text
        // boxes alike.
        Rect area = panel.leftPanel.bounds;
        // The icon is scaled to fill the whole left part.
        panel.leftPanel.add(new ImageView(new Rect(0, 0, area.width, area.height),
                Resources.getImage(ICONS[pageStage])));
        Font font = (Font) Resources.get(1075);
        // addNumber centres the text vertically: in a part 40 high with a 16 px line, y = (40 -
        // 16) >> 1 = 12.
        addNumber(panel.centerPanel, points, font);
        addNumber(panel.rightPanel, bonus, font);
        GameCanvas.keyPressedState.addListener(this);
        // Registered with the canvas as well as the key state, and exit undoes both registrations.
        GameCanvas.addListener(this);
    }

    private final void addNumber(ImageView part, int value, Font font) {
        part.add(new TextBox(new Rect(0, (part.bounds.height - font.lineHeight) >> 1,
                part.bounds.width, font.lineHeight), new Text("" + value), font, 17));
    }

    public void exit() {
        GameCanvas.keyPressedState.removeListener(this);
        GameCanvas.removeListener(this);
    }

    public void handleEvent(Event e) {
        // Any pointer press, or key -6 or -5, goes on to the next state. Every other key is
        // ignored.
        if (e.dispatcher == GameCanvas.pointerPressedState
                || (e.dispatcher == GameCanvas.keyPressedState && (e.intValue == -6 || e.intValue == -5))) {
            GameState.switchTo(nextState, true);
        }
    }
}
