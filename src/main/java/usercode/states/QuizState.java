/*
 * Runs a timed quiz for the current stage. An AnswerPanel is built from this class's per-stage
 * tables, an arrow pad moves its selection, and a popup lists numbered option texts that key -5 or
 * a tap on the frame image toggles. A countdown starting at LevelTable.quizTime ticks every
 * second. A score is recorded when key -6 is pressed or when the countdown reaches zero, and a
 * result screen then leads to CreditsState. While the popup is visible, the answer panel is
 * removed from key events.
 */
package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Layout;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import com.garsazo.utils.Text;

import usercode.GameData;
import usercode.LevelTable;
import usercode.controls.AnswerPanel;
import usercode.controls.ArrowPad;
import usercode.controls.ScrollDialog;
import usercode.controls.TimerLabel;

public final class QuizState extends State {
    public static int stateId = GameState.register(createFactory());

    /**
     * Each table here has one row per stage and is indexed by GameData.currentStage, so four rows
     * cover stages 0 to 3. The rows of labelIds, buttonIds, answerOrder and buttonKinds are passed
     * straight to the AnswerPanel.
     */
    private final int[][] labelIds = new int[][] {
            {1192 + LevelSelectState2.idOffset, 1194 + LevelSelectState2.idOffset,
                    1196 + LevelSelectState2.idOffset, 1198 + LevelSelectState2.idOffset},
            {1200 + LevelSelectState2.idOffset, 1202 + LevelSelectState2.idOffset,
                    1204 + LevelSelectState2.idOffset, 1206 + LevelSelectState2.idOffset},
            {1208 + LevelSelectState2.idOffset, 1210 + LevelSelectState2.idOffset,
                    1212 + LevelSelectState2.idOffset, 1214 + LevelSelectState2.idOffset},
            {1216 + LevelSelectState2.idOffset, 1218 + LevelSelectState2.idOffset,
                    1220 + LevelSelectState2.idOffset, 1222 + LevelSelectState2.idOffset}
    };

    private final int[][] buttonIds = new int[][] {
            {545, 543, 538, 552},
            {1224 + LevelSelectState2.idOffset, 1226 + LevelSelectState2.idOffset,
                    1228 + LevelSelectState2.idOffset, 1230 + LevelSelectState2.idOffset},
            {533, 535, 534, 532},
            {547, 546, 548, 549}
    };

    private final byte[][] answerOrder = new byte[][] {
            {3, 0, 1, 2},
            {2, 3, 0, 1},
            {3, 2, 1, 0},
            {1, 0, 3, 2}
    };

    private final byte[] buttonKinds = new byte[] {
            0, 1, 0, 0
    };

    /**
     * Text ids shown in the options popup. Rows hold three or four entries, and enter numbers them
     * from 1.
     */
    private final int[][] optionIds = new int[][] {
            {1240 + LevelSelectState2.idOffset, 1242 + LevelSelectState2.idOffset,
                    1244 + LevelSelectState2.idOffset},
            {1246 + LevelSelectState2.idOffset, 1248 + LevelSelectState2.idOffset,
                    1250 + LevelSelectState2.idOffset, 1252 + LevelSelectState2.idOffset},
            {1254 + LevelSelectState2.idOffset, 1256 + LevelSelectState2.idOffset,
                    1258 + LevelSelectState2.idOffset},
            {1260 + LevelSelectState2.idOffset, 1262 + LevelSelectState2.idOffset,
                    1264 + LevelSelectState2.idOffset, 1266 + LevelSelectState2.idOffset}
    };

    private AnswerPanel choicePanel;

    private ScrollDialog optionsPopup;

    private TimerLabel timerLabel;

    private Timer countdownTimer;

    /**
     * Set once a score is recorded. Key -6 checks it, so pressing the key again does not record or
     * show the result a second time.
     */
    private boolean resultRecorded = false;

    public Image frameImage;

    ImageView frameView;

    ArrowPad arrowPad;

    public static final StateFactory createFactory() {
        return new StateFactory() {
            public final State create() {
                return new QuizState();
            }
        };
    }

    protected final void initBackground() {
        backgroundId = 1917;
    }

    public final void enter() {
        keyMask = 23;
        Layout background = (Layout) Resources.get(1829);
        Rect area = background.getCell(0, 0).getBounds();
        // Centers the backdrop by subtracting half of its surplus width over the screen and half
        // of its surplus height over the root. For example, a cell 260 wide on a 240 screen gives
        // offsetX 10, so the area moves 10 to the left.
        int offsetX = (area.width - GameConfig.screenWidth) >> 1;
        area.translate(-offsetX, -((area.height - root.bounds.height) >> 1));
        LayoutPanel backdrop = new LayoutPanel(background, area);
        backdrop.align(3, true);
        root.add(backdrop);
        createArrowPad();
        frameImage = Resources.getImage(536);
        frameView = new ImageView(new Rect(20, 20, frameImage.width + 10,
                frameImage.height + 10), frameImage);
        root.add(frameView);
        timerLabel = new TimerLabel(GameConfig.screen);
        timerLabel.align(12, true);
        Rect panelBounds = new Rect(0, GameConfig.contentArea.y, GameConfig.screenWidth, GameConfig.contentArea.height);
        // GameData.restoreSaved is passed as the panel's last argument; this class never clears
        // it.
        choicePanel = new AnswerPanel(panelBounds, buttonKinds[GameData.currentStage],
                labelIds[GameData.currentStage], buttonIds[GameData.currentStage],
                answerOrder[GameData.currentStage], GameData.restoreSaved);
        root.add(choicePanel);
        choicePanel.align(1, true);
        choicePanel.refresh();
        Rect popupBounds = GameConfig.contentArea;
        Text text = new Text("");
        // Builds text such as "1. a\n2. b\n3. c"; only the first entry has no leading line break.
        for (int i = 0; i < optionIds[GameData.currentStage].length; i++) {
            text.append((i == 0) ? new Text("1. ")
                    : new Text("\n" + (i + 1) + ". "));
            text.append(Resources
                    .getText(optionIds[GameData.currentStage][i]));
        }
        optionsPopup = new ScrollDialog(popupBounds, text);
        root.add(optionsPopup);
        optionsPopup.align(3, true);
        root.add(timerLabel);
        // The countdown starts at the stage's quiz time, and updateCountdown runs at once, so the
        // first second is taken off right away: 90 shows 01:30 and leaves 89.
        GameData.quizTimeLeft = LevelTable.quizTime[GameData.currentStage];
        countdownTimer = new Timer(1000, true);
        countdownTimer.tickEvent.addListener(this);
        countdownTimer.start();
        updateCountdown();
        timerLabel.counterLabel.setVisible(false);
        GameCanvas.keyPressedState.addListener(this);
        // When the intro is shown, the soft keys are not set here. resume sets the same pair as
        // the else branch.
        if (GameData.introShown[2] == 0) {
            LevelState2.enterLevel(stateId,
                    1268 + LevelSelectState2.idOffset, 2);
            GameData.introShown[2] = 1;
        } else {
            setSoftKeys(1116 + LevelSelectState2.idOffset,
                    1098 + LevelSelectState2.idOffset);
        }
        GameCanvas.addListener(this);
        SoundManager.play(1791, -1);
    }

    /**
     * Restores the quiz soft keys and, if the arrow pad exists, resets it.
     */
    public final void resume() {
        setSoftKeys(1116 + LevelSelectState2.idOffset,
                1098 + LevelSelectState2.idOffset);
        if (arrowPad != null) {
            arrowPad.reset();
        }
    }

    /**
     * Screens taller than they are wide get one alignment and all others another. resize calls
     * this again whenever the bounds change.
     */
    private final void alignArrowPad() {
        if (GameConfig.screenHeight > GameConfig.screenWidth) {
            arrowPad.align(33, true);
        } else {
            arrowPad.align(6, true);
        }
    }

    /**
     * Stops and drops the countdown and detaches this state from key presses.
     */
    public final void exit() {
        countdownTimer.stop();
        countdownTimer = null;
        GameCanvas.keyPressedState.removeListener(this);
    }

    public final void handleEvent(Event event) {
        if (event.dispatcher == GameCanvas.keyPressedState) {
            switch (event.intValue) {
                case -7:
                    MenuState.open((byte) 2);
                    break;
                case -6:
                    // Once resultRecorded is set, a second press neither scores nor
                    // shows the result screen again.
                    if (!resultRecorded) {
                        // updateCountdown runs first, so the label is refreshed and one more
                        // second is taken off. The time bonus and time used are therefore computed
                        // from the decremented value. At zero it records the score and shows the
                        // result screen itself.
                        updateCountdown();
                        recordScore(choicePanel.countCorrect());
                        setSoftKeys(1098 + LevelSelectState2.idOffset, 1102 + LevelSelectState2.idOffset);
                        resultRecorded = true;
                        GameData.setStageProgress((byte) 4);
                        ResultScreen.show(CreditsState.stateId, LevelTable.game4Points(GameData.currentStage),
                                LevelTable.game4Bonus(GameData.currentStage), 2);
                    }
                    break;
                case -5:
                    // The answer panel stops receiving key events while the popup is visible and
                    // gets them back when it is hidden.
                    optionsPopup.setVisible(!optionsPopup.visible);
                    if (optionsPopup.visible) {
                        GameCanvas.keyPressedState.removeListener(choicePanel);
                    } else {
                        GameCanvas.keyPressedState.addListener(choicePanel);
                    }
            }
        } else if (event.dispatcher == arrowPad.directionEvent) {
            choicePanel.moveSelection(event.intValue);
        } else if (event.dispatcher == GameCanvas.pointerPressedState) {
            // A tap on the frame image toggles the popup the same way key -5 does.
            if (frameView.bounds
                    .contains(event.x, event.y)) {
                optionsPopup.setVisible(!optionsPopup.visible);
                if (optionsPopup.visible) {
                    GameCanvas.keyPressedState.removeListener(choicePanel);
                } else {
                    GameCanvas.keyPressedState.addListener(choicePanel);
                }
            }
        } else if (event.dispatcher == countdownTimer.tickEvent) {
            updateCountdown();
        }
    }

    private final void createArrowPad() {
        arrowPad = new ArrowPad();
        arrowPad.directionEvent.addListener(this);
        root.add(arrowPad);
        alignArrowPad();
        arrowPad.setVisible(true);
    }

    /**
     * The arrow pad is re-aligned for the new orientation before the base class resize runs.
     */
    public final void resize(Rect prevBounds, Rect newBounds) {
        alignArrowPad();
        super.resize(prevBounds, newBounds);
    }

    private final void updateCountdown() {
        // At zero the score is recorded and the result screen shown instead of drawing the time.
        // resultRecorded is set, so key -6 will not score again.
        if (GameData.quizTimeLeft == 0) {
            recordScore(choicePanel.countCorrect());
            setSoftKeys(1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset);
            resultRecorded = true;
            ResultScreen.show(CreditsState.stateId, LevelTable.game4Points(GameData.currentStage),
                    LevelTable.game4Bonus(GameData.currentStage), 2);
            return;
        }
        // Formats mm:ss with leading zeros (125 gives 02:05) and then takes one second off. The
        // warning turns on once ten or fewer seconds remain after the decrement.
        int minutes = GameData.quizTimeLeft / 60;
        int seconds = GameData.quizTimeLeft % 60;
        timerLabel.setText(new Text("" +
                ((minutes > 9) ? ("" + minutes) : ("0" + minutes)) + ":"
                + ((seconds > 9) ? ("" + seconds)
                : ("0" + seconds))));
        GameData.quizTimeLeft--;
        timerLabel.setWarning(false, GameData.quizTimeLeft <= 10);
    }

    /**
     * No correct answers leaves the stage's earlier quiz scores and time used unchanged. Points
     * scale by correct answers out of four using integer division: quizPoints 50 with 3 correct
     * gives 150 / 4 = 37. Five or more seconds left adds a bonus of 24; otherwise the bonus is 0.
     */
    public final void recordScore(byte correctAnswers) {
        if (correctAnswers == 0) {
            return;
        }
        int bonus = 0;
        if (GameData.quizTimeLeft >= 5) {
            bonus = 24;
        }
        GameData.quizScores[GameData.currentStage]
                [0] = LevelTable.quizPoints[GameData.currentStage] * correctAnswers
                / 4;
        GameData.quizScores[GameData.currentStage][1] = bonus;
        // Time used is the stage's quiz time minus the seconds left.
        GameData.quizTimeUsed[GameData.currentStage] = LevelTable.quizTime[GameData.currentStage]
                - GameData.quizTimeLeft;
        System.out.println("LEVEL POINTS: "
                + GameData.quizScores[GameData.currentStage][0]);
        System.out.println("BONUS POINTS: "
                + GameData.quizScores[GameData.currentStage][1]);
    }
}
