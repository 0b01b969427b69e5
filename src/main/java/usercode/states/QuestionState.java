/*
 * Runs a stage's three timed puzzle levels. Entering plays a level card animation, and only when
 * it finishes are the board, the timer label and the one-second timer set up and the input
 * listeners attached. Board moves increase GameData.moveCount. A solved board saves a score and
 * advances, while a tick that finds no time left advances without saving. After the third level
 * the stage progress is set and a result screen is shown; otherwise the next board is built.
 * Level, time, move count and the saved-board flag are static GameData fields that these methods
 * read and reset.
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
import usercode.controls.PuzzleBoard;
import usercode.controls.TimerLabel;

public final class QuestionState extends State implements PuzzleData {
    public static int stateId = GameState.register(createFactory());

    LayoutPanel backdrop;

    LayoutPanel levelCard;

    PuzzleBoard board;

    /**
     * Taken from the first cell of the level card's last layout row, and moved to the content area
     * origin each time the board is rebuilt.
     */
    Rect boardBounds;

    TimerLabel timerLabel;

    Timer timer;

    public Image headerImage;

    ImageView headerFrame;

    /**
     * Loaded by updateCounterLabel on first use, then reused for every later update.
     */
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
        Layout background = (Layout) Resources.get(1800);
        Rect area = background.getCell(0, 0).getBounds();
        backdrop = new LayoutPanel(background, area);
        root.add(backdrop);
        backdrop.align(3, true);
        levelCard = new LayoutPanel(1801, GameConfig.contentArea);
        root.add(levelCard);
        levelCard.align(3, true);
        levelCard.finishedEvent.addListener(this);
        levelCard.playAnimation(0, 1, 4);
        // Cleared here, so rebuildBoard takes savedBoard only if the flag is set again before
        // it runs.
        GameData.restoreSaved = false;
        // One-second timer. It is created here but started only when the level card's animation
        // finishes, so the clock does not run during the card.
        timer = new Timer(1000, true);
        timer.tickEvent.addListener(this);
        // On the first entry the intro text goes through enterLevel and the flag is set. Later
        // entries go through enterLevelFlagged with the text for the current level.
        if (GameData.introShown[0] == 0) {
            LevelState2.enterLevel(stateId,
                    1628 + LevelSelectState2.idOffset, 0);
            GameData.introShown[0] = 1;
            setSoftKeys(1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset);
        } else {
            LevelState2.enterLevelFlagged(stateId,
                    1176 + GameData.currentLevel, 0, true);
            setSoftKeys(1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset);
        }
        headerImage = Resources.getImage(1067);
        headerFrame = new ImageView(new Rect(115, 15, headerImage.width + 10,
                headerImage.height + 10), headerImage);
        root.add(headerFrame);
        SoundManager.play(1790, -1);
    }

    public final void exit() {
        // The timer is nulled here, so the next call to enter creates a new one.
        timer.stop();
        timer = null;
        GameCanvas.keyPressedState.removeListener(this);
        GameCanvas.removeListener(this);
    }

    /**
     * Releases any existing board, then builds a new one from the puzzle at index stage * 3 +
     * level (stage 1, level 2 gives index 5). When restoreSaved is set, it builds from
     * GameData.savedBoard instead and clears the flag, so the saved board is used once. The board
     * is inserted at root position 2, and this state listens to its solved and move events.
     */
    private final void rebuildBoard(boolean fresh) {
        if (board != null) {
            board.release();
            board = null;
        }
        boardBounds = levelCard.layout.getCell(levelCard.layout.size() - 1, 0).getBounds();
        boardBounds.moveTo(GameConfig.contentArea.x, GameConfig.contentArea.y);
        int index = GameData.currentStage * 3 + GameData.currentLevel;
        byte[] layout = null;
        if (GameData.restoreSaved) {
            layout = GameData.savedBoard;
            GameData.restoreSaved = false;
        } else {
            layout = PuzzleData.PUZZLES[index];
        }
        board = new PuzzleBoard(boardBounds, layout, PuzzleData.TILE_SET,
                PuzzleData.TILE_FRAMES, PuzzleData.TILE_OFFSETS, fresh);
        board.solvedEvent.addListener(this);
        board.moveEvent.addListener(this);
        root.insert(board, 2);
        board.align(3, true);
    }

    public final void handleEvent(Event event) {
        if (event.dispatcher == GameCanvas.keyPressedState) {
            switch (event.intValue) {
                case -7:
                    MenuState.open((byte) 2);
                    break;
                // Key code 42 rebuilds the current level's board with fresh set to false, unless
                // GameData.resetLocked is set. It does not reset the move count or the time left.
                case 42:
                    if (!GameData.resetLocked)
                        rebuildBoard(false);
            }
        } else if (event.dispatcher == GameCanvas.pointerPressedState ||
                event.dispatcher == GameCanvas.pointerReleasedState ||
                event.dispatcher == GameCanvas.pointerDraggedState) {
            // Press, release and drag all arrive here. The header frame is checked first, so a
            // point inside both the frame and the board rebuilds the board instead of reaching it.
            if (headerFrame.bounds
                    .contains(event.x, event.y) && !GameData.resetLocked) {
                rebuildBoard(false);
            } else if (board.bounds
                    .contains(event.x, event.y)) {
                // the board expects coordinates relative to its own origin
                event.x -= board.bounds.x;
                event.y -= board.bounds.y;
                board.handleEvent(event);
                // Put back afterwards, so the event again carries screen coordinates for anything
                // that handles it later.
                event.x += board.bounds.x;
                event.y += board.bounds.y;
            }
        } else if (event.dispatcher == levelCard.finishedEvent) {
            // Reached when the card animation ends. Only now are the board and timer label built
            // and the input listeners attached, so no input reaches a board that does not exist
            // yet.
            rebuildBoard(true);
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
        } else if (event.dispatcher == board.solvedEvent) {
            // A solved board saves its result. Running out of time reaches advanceLevel through
            // updateTimerDisplay instead, with saving skipped.
            advanceLevel(true);
        } else if (event.dispatcher == board.moveEvent) {
            GameData.moveCount++;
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
                counterPrefix + GameData.moveCount));
    }

    /**
     * Shows the time left as mm:ss and then takes one second off; for example, 75 shows 01:15 and
     * leaves 74. Minutes above 99 print with three digits. The warning turns on once ten or fewer
     * seconds remain after the decrement. A call that finds zero advances the level without saving
     * instead of drawing.
     */
    private final void updateTimerDisplay() {
        int minutes = GameData.levelTimeLeft / 60;
        int seconds = GameData.levelTimeLeft % 60;
        if (GameData.levelTimeLeft == 0) {
            advanceLevel(false);
            return;
        }
        timerLabel.setText(new Text("" +
                ((minutes > 9) ? ("" + minutes) : ("0" + minutes)) + ":"
                + ((seconds > 9) ? ("" + seconds)
                : ("0" + seconds))));
        GameData.levelTimeLeft--;
        timerLabel.setWarning(false, GameData.levelTimeLeft <= 10);
    }

    /**
     * saveLevelResult reads currentLevel, levelTimeLeft and moveCount, so it has to run before
     * they are reset and the level is incremented.
     */
    private final void advanceLevel(boolean saveResult) {
        if (saveResult) {
            saveLevelResult();
        }
        GameData.levelTimeLeft = LevelTable.levelTime[GameData.currentStage];
        GameData.currentLevel++;
        GameData.moveCount = 0;
        // Three levels per stage: after level index 2 the level wraps to 0, the stage progress is
        // set, and the result screen leads on to OptionsState.
        if (GameData.currentLevel >= 3) {
            GameData.currentLevel = 0;
            GameData.setStageProgress((byte) 1);
            ResultScreen.show(OptionsState.stateId, LevelTable.game1Points(GameData.currentStage),
                    LevelTable.game1Bonus(GameData.currentStage), 0);
        } else {
            // Because updateTimerDisplay runs right after the reset, it shows the full stage time
            // and already takes off the first second.
            rebuildBoard(true);
            updateTimerDisplay();
            updateCounterLabel();
            LevelState2.enterLevelFlagged(stateId,
                    1176 + GameData.currentLevel, 0, true);
        }
    }

    /**
     * Stores two slots per level, points and then bonus, so level 1 writes levelScores[stage][2]
     * and [3]. With 8 seconds left and moves at or under par the bonus is 5 + 3 = 8; with 4
     * seconds left and over par it is 0. Time used is the stage's level time minus the time left.
     */
    public final void saveLevelResult() {
        int timeBonus = 0;
        if (GameData.levelTimeLeft >= 5) {
            timeBonus = 5;
        }
        int parBonus = 0;
        if (GameData.moveCount <= PuzzleData.PAR_MOVES
                [GameData.currentStage * 3 + GameData.currentLevel]) {
            parBonus = 3;
        }
        GameData.levelScores[GameData.currentStage]
                [GameData.currentLevel << 1] = LevelTable.levelPoints[GameData.currentStage];
        GameData.levelScores[GameData.currentStage]
                [(GameData.currentLevel << 1) + 1] = timeBonus + parBonus;
        GameData.levelTimeUsed[GameData.currentStage]
                [GameData.currentLevel] = LevelTable.levelTime[GameData.currentStage]
                - GameData.levelTimeLeft;
    }
}
