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

import usercode.LevelTable;
import usercode.controls.PuzzleBoard;
import usercode.controls.TimerLabel;

/**
 * Timed puzzle screen with three boards per stage, each scored when solved. After the third board
 * the stage result screen shows.
 */
public final class QuestionState extends State implements PuzzleData {
    public static int stateId = GameState.register(createFactory());

    LayoutPanel overlay;

    LayoutPanel levelCard;

    PuzzleBoard questionView;

    Rect bounds;

    TimerLabel timerLabel;

    Timer timer;

    public Image headerImage;

    ImageView headerFrame;

    String counterPrefix;

    public static final StateFactory createFactory() {
        return new StateFactory() {
            public final State create() {
                return new QuestionState();
            }
        };
    }

    protected final void initBackground() {
        backgroundId = 1910;
    }

    public final void enter() {
        keyMask = 23;
        Layout background;
        Rect area = (background = (Layout) Resources.get(1800)).getCell(0, 0).getBounds();
        overlay = new LayoutPanel(background, area);
        root.add(overlay);
        overlay.align(3, true);
        levelCard = new LayoutPanel(1801, GameConfig.contentArea);
        root.add(levelCard);
        levelCard.align(3, true);
        // The board, timer label, timer and input listeners are set up only when this card
        // animation finishes.
        levelCard.finishedEvent.addListener(this);
        levelCard.playAnimation(0, 1, 4);
        // Cleared here, so rebuildQuestion takes savedBoard only if the flag is set again before
        // it runs.
        usercode.GameData.restoreSaved = false;
        timer = new Timer(1000, true);
        timer.tickEvent.addListener(this);
        // The first visit shows the intro; later visits show the current level's title.
        if (usercode.GameData.introShown[0] == 0) {
            LevelState2.enterLevel(stateId,
                    1628 + LevelSelectState2.idOffset, 0);
            usercode.GameData.introShown[0] = 1;
            setSoftKeys(1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset);
        } else {
            LevelState2.enterLevelFlagged(stateId,
                    1176 + usercode.GameData.currentLevel, 0, true);
            setSoftKeys(1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset);
        }
        headerImage = (Image) Resources
                .get(1067);
        // Tapping this frame rebuilds the board unless resetLocked is set.
        headerFrame = new ImageView(new Rect(115, 15, headerImage.width + 10,
                headerImage.height + 10), headerImage);
        root.add(headerFrame);
        SoundManager.play(1790, -1);
    }

    public final void exit() {
        timer.stop();
        timer = null;
        GameCanvas.keyPressedState.removeListener(this);
        GameCanvas.removeListener(this);
    }

    /**
     * The old board is disposed first, so root holds only one board.
     */
    private final void rebuildQuestion(boolean fresh) {
        if (questionView != null) {
            questionView.release();
            questionView = null;
        }
        bounds = levelCard.layout.getCell(levelCard.layout.size() - 1, 0).getBounds();
        bounds.moveTo(GameConfig.contentArea.x, GameConfig.contentArea.y);
        // Three puzzles per stage: stage 1, level 2 gives PUZZLES[5].
        int index = usercode.GameData.currentStage * 3 + usercode.GameData.currentLevel;
        byte[] options = null;
        // A saved board is used once; clearing the flag makes the next rebuild use the table.
        if (usercode.GameData.restoreSaved) {
            options = usercode.GameData.savedBoard;
            usercode.GameData.restoreSaved = false;
        } else {
            options = PuzzleData.PUZZLES[index];
        }
        questionView = new PuzzleBoard(bounds, options, PuzzleData.TILE_SET,
                PuzzleData.TILE_FRAMES, PuzzleData.TILE_OFFSETS, fresh);
        questionView.solvedEvent.addListener(this);
        questionView.moveEvent.addListener(this);
        root.insert(questionView, 2);
        questionView.align(3, true);
    }

    public final void handleEvent(Event event) {
        if (event.dispatcher == GameCanvas.keyPressedState) {
            switch (event.intValue) {
                case -7:
                    MenuState.open((byte) 2);
                    break;
                case 42:
                    if (!usercode.GameData.resetLocked)
                        rebuildQuestion(false);
            }
        } else if (event.dispatcher == GameCanvas.pointerPressedState ||
                event.dispatcher == GameCanvas.pointerReleasedState ||
                event.dispatcher == GameCanvas.pointerDraggedState) {
            if (headerFrame.bounds
                    .contains(event.x, event.y) && !usercode.GameData.resetLocked) {
                rebuildQuestion(false);
            } else if (questionView.bounds
                    .contains(event.x, event.y)) {
                // the board expects coordinates relative to its own origin
                event.x -= questionView.bounds.x;
                event.y -= questionView.bounds.y;
                questionView.handleEvent(event);
                // Restored so the event carries screen coordinates again after the board has
                // handled it.
                event.x += questionView.bounds.x;
                event.y += questionView.bounds.y;
            }
        } else if (event.dispatcher == levelCard.finishedEvent) {
            rebuildQuestion(true);
            timerLabel = new TimerLabel(GameConfig.screen);
            root.add(timerLabel);
            timerLabel.align(12, true);
            updateTimerDisplay();
            updateCounterLabel();
            timer.start();
            // A page may be on top by now, so the listeners take this state's id, not the page's.
            GameCanvas.keyPressedState.addListenerWithId(this, stateId);
            GameCanvas.pointerPressedState.addListenerWithId(this, stateId);
            GameCanvas.pointerReleasedState.addListenerWithId(this, stateId);
            GameCanvas.pointerDraggedState.addListenerWithId(this, stateId);
        } else if (event.dispatcher == questionView.solvedEvent) {
            // Solving saves the score; running out of time advances without saving.
            advanceLevel(true);
        } else if (event.dispatcher == questionView.moveEvent) {
            usercode.GameData.moveCount++;
            updateCounterLabel();
        } else if (event.dispatcher == timer.tickEvent) {
            updateTimerDisplay();
        }
    }

    private final void updateCounterLabel() {
        if (counterPrefix == null) {
            counterPrefix = Resources.getText(1138 + LevelSelectState2.idOffset).getString();
        }
        timerLabel.setCounterText(new Text(
                counterPrefix + usercode.GameData.moveCount));
    }

    private final void updateTimerDisplay() {
        // Two-digit fields: 125 seconds shows "02:05".
        int minutes = usercode.GameData.levelTimeLeft / 60;
        int seconds = usercode.GameData.levelTimeLeft % 60;
        // At zero the level ends without a score; advanceLevel resets the time for the next one.
        if (usercode.GameData.levelTimeLeft == 0) {
            advanceLevel(false);
            return;
        }
        timerLabel.setText(new Text("" +
                ((minutes > 9) ? ("" + minutes) : ("0" + minutes)) + ":"
                + ((seconds > 9) ? ("" + seconds)
                : ("0" + seconds))));
        usercode.GameData.levelTimeLeft--;
        timerLabel.setWarning(false, usercode.GameData.levelTimeLeft <= 10);
    }

    /**
     * saveLevelResult must run before currentLevel and moveCount change, since it reads both.
     */
    private final void advanceLevel(boolean saveResult) {
        if (saveResult) {
            saveLevelResult();
        }
        usercode.GameData.levelTimeLeft = LevelTable.levelTime[usercode.GameData.currentStage];
        usercode.GameData.currentLevel++;
        usercode.GameData.moveCount = 0;
        // After the third level, the level wraps to 0 and stage progress is set to 1.
        if (usercode.GameData.currentLevel >= 3) {
            usercode.GameData.currentLevel = 0;
            usercode.GameData.setStageProgress((byte) 1);
            ResultScreen.show(OptionsState.stateId, LevelTable.game1Points(usercode.GameData.currentStage),
                    LevelTable.game1Bonus(usercode.GameData.currentStage), 0);
        } else {
            rebuildQuestion(true);
            updateTimerDisplay();
            updateCounterLabel();
            LevelState2.enterLevelFlagged(stateId,
                    1176 + usercode.GameData.currentLevel, 0, true);
        }
    }

    /**
     * Two slots per level: [level*2] holds the stage's points and [level*2+1] the bonus. Example:
     * level 1 solved with 7 seconds left within par stores into slots 2 and 3, with a bonus of 5 +
     * 3 = 8.
     */
    public final void saveLevelResult() {
        int bonus = 0;
        if (usercode.GameData.levelTimeLeft >= 5) {
            bonus = 5;
        }
        int hitBonus = 0;
        // The par bonus applies when the move count is at most the par for this puzzle.
        if (usercode.GameData.moveCount <= PuzzleData.PAR_MOVES
                [usercode.GameData.currentStage * 3 + usercode.GameData.currentLevel]) {
            hitBonus = 3;
        }
        usercode.GameData.levelScores[usercode.GameData.currentStage]
                [usercode.GameData.currentLevel << 1] = LevelTable.levelPoints[usercode.GameData.currentStage];
        usercode.GameData.levelScores[usercode.GameData.currentStage]
                [(usercode.GameData.currentLevel << 1) + 1] = bonus + hitBonus;
        usercode.GameData.levelTimeUsed[usercode.GameData.currentStage]
                [usercode.GameData.currentLevel] = LevelTable.levelTime[usercode.GameData.currentStage]
                - usercode.GameData.levelTimeLeft;
    }
}
