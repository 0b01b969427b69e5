package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;

import usercode.GameData;

/**
 * Game 2: its intro page on the first visit, then only the background; the right soft key opens
 * the in-game menu. It has no play and no score.
 */
public final class OptionsState extends State {
    public static int stateId = GameState.register(createFactory());

    public static final StateFactory createFactory() {
        return new StateFactory() {
            public State create() {
                return new OptionsState();
            }
        };
    }

    protected void initBackground() {
        backgroundId = 1907;
    }

    public void enter() {
        keyMask = 23;
        // The flag is set as soon as the intro opens, so only the first entry shows it.
        if (GameData.introShown[5] == 0) {
            LevelState2.enterLevel(stateId, 1634 + LevelSelectState2.idOffset, 5);
            GameData.introShown[5] = 1;
        }
        // Only the right soft key gets a label.
        setSoftKeys(-1, 1098 + LevelSelectState2.idOffset);
        GameCanvas.keyPressedState.addListener(this);
    }

    public void exit() {
        // Removes the listener added in enter, so a key press reaches this state only while it is
        // entered.
        GameCanvas.keyPressedState.removeListener(this);
    }

    public void handleEvent(Event e) {
        // -7 is the right soft key. Mode 2 keeps this state below the menu, and Continue returns
        // to it.
        if (e.dispatcher == GameCanvas.keyPressedState && e.intValue == -7) {
            MenuState.open((byte) 2);
        }
    }
}
