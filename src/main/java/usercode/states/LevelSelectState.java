package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Layout;
import com.garsazo.sapi.LayoutItem;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.sapi.TextBox;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;

import usercode.controls.ChoiceButton;

/**
 * Question screen of a stage: shows one question text with its choice buttons and moves to
 * CreditsState once an answer is confirmed.
 */
public final class LevelSelectState extends State implements QuestionData {
    public static int stateId = GameState.register(createFactory());

    /**
     * The answer handling keeps this within 0..2, so it always indexes resourceIds. It is static
     * and carries over to the next question.
     */
    private static byte imageIndex = 1;

    /**
     * Position in levelOrder; it wraps at the stage's question count.
     */
    private static int levelIndex;

    /**
     * Shuffled question order for the stage. It is built once and kept until resetLevelOrder
     * clears it.
     */
    public static int[] levelOrder;

    /**
     * 0 after a correct answer, 1 after a wrong one, -1 before any answer.
     */
    public static byte lastAnswerResult = -1;

    LayoutPanel boardLayer;

    LayoutPanel cursorSprite;

    TextBox answerBox;

    ChoiceButton[] choices;

    int selectedChoice;

    int correctIndex;

    Timer timer;

    LayoutItem hintButton;

    LayoutItem submitButton;

    // -1 until the first movement decides the scroll direction
    private byte dragDirection = -1;

    private final int[] resourceIds = new int[] {1834, 1832, 1833};

    public static final StateFactory createFactory() {
        return new StateFactory() {
            public final State create() {
                return new LevelSelectState();
            }
        };
    }

    protected final void initBackground() {
        backgroundId = 1918;
    }

    public final void enter() {
        keyMask = 23;
        // Each question takes two entries of QUESTIONS, so the question count is the length
        // halved.
        if (levelOrder == null) {
            levelOrder = GameConfig.shuffle(QuestionData.QUESTIONS[usercode.GameData.currentStage].length >> 1,
                    QuestionData.QUESTIONS[usercode.GameData.currentStage].length >> 1);
        }
        // The index advances before use and wraps. After a reset the first question shown is
        // levelOrder[1]; with 5 questions the sequence is 1, 2, 3, 4, 0. A stage with no questions
        // makes the modulo throw ArithmeticException.
        levelIndex++;
        levelIndex %= QuestionData.QUESTIONS[usercode.GameData.currentStage].length >> 1;
        boardLayer = new LayoutPanel(Layout.copy((Layout) Resources.get(1830)),
                new Rect(0, 0, GameConfig.contentArea.width, GameConfig.contentArea.height));
        submitButton = boardLayer.layout.getCell(0, 4);
        hintButton = boardLayer.layout.getCell(0, 5);
        Rect area = boardLayer.layout.getCell(0, 0).getBounds();
        boardLayer.bounds.moveTo(GameConfig.contentArea.x, GameConfig.contentArea.y);
        // The sprite image follows imageIndex, so it reflects the run of right and wrong answers.
        cursorSprite = new LayoutPanel(resourceIds[imageIndex], new Rect(0, 0, area
                .width, area.height));
        boardLayer.add(cursorSprite);
        cursorSprite.align(17, true);
        cursorSprite.playAnimation(0, 1, 8);
        // These need levelIndex already advanced. createAnswerBox also needs submitButton and
        // hintButton fetched above.
        correctIndex = findCorrectIndex();
        createAnswerBox();
        createChoices();
        root.add(boardLayer);
        boardLayer.align(3, true);
        // The tick handler restarts this timer, so once started it keeps putting back the normal
        // button images.
        timer = new Timer(100, false);
        timer.tickEvent.addListener(this);
        GameCanvas.keyPressedState.addListener(this);
        GameCanvas.addListener(this);
        setSoftKeys(1108 + LevelSelectState2.idOffset, -1);
    }

    public static final void resetLevelOrder() {
        levelOrder = null;
        levelIndex = 0;
    }

    /**
     * Returns the zero-based index of the correct choice.
     */
    private final int findCorrectIndex() {
        // the number of the right choice is stored as text two entries after the question
        byte[] answerBytes = Resources.getText(QuestionData.QUESTIONS[usercode.GameData.currentStage][levelOrder[levelIndex] << 1] +
                2).getString().getBytes();
        // The stored number counts from 1: a text of "3" gives index 2.
        return GameConfig.parseInt(answerBytes) - 1;
    }

    private final void createAnswerBox() {
        answerBox = new TextBox(boardLayer.layout.getCell(0, 2).getBounds(), Resources.getText(QuestionData.QUESTIONS[usercode.GameData.currentStage][(levelOrder[levelIndex] << 1) + 0]),
                (Font) Resources.get(1073), 18);
        boardLayer.add(answerBox);
        submitButton.setVisible(false);
        // The hint button shows only when the question text is long enough to scroll.
        hintButton.setVisible(answerBox.getMaxScroll() > 0);
    }

    private final void createChoices() {
        // The entry after the question text id holds the number of choices.
        choices = new ChoiceButton[QuestionData.QUESTIONS[usercode.GameData.currentStage]
                [(levelOrder[levelIndex] << 1) + 1]];
        Font itemFrame = (Font) Resources.get(1073);
        Rect panel = boardLayer.layout.getCell(0, 3).getBounds();
        int total = 0;
        for (int idx = 0; idx < choices.length; idx++) {
            // Choice labels follow the question text id at offsets 4, 6, 8 and so on.
            choices[idx] = new ChoiceButton(GameConfig.contentArea, Resources.getText(QuestionData.QUESTIONS[usercode.GameData.currentStage]
                    [(levelOrder[levelIndex] << 1) + 0] + 4 + (idx * 2)),
                    itemFrame);
            choices[idx].bounds.y = panel.y;
            choices[idx].setSelected(idx == selectedChoice);
            total += choices[idx].bounds.width;
        }
        // spread the free width evenly between the choices and center the remainder
        int free = panel.width - total;
        int spacing = free / choices.length;
        int used = spacing * choices.length;
        // Half a gap goes before the first choice and a full gap between choices. Example: panel
        // width 200, 3 choices 135 wide in total: free 65, spacing 21, used 63, first x = panel.x
        // + 10 + 1. An empty choice list makes the division above throw.
        int x = panel.x + (spacing >> 1) + ((free - used) >> 1);
        for (int idx2 = 0; idx2 < choices.length; idx2++) {
            choices[idx2].bounds.x = x;
            boardLayer.add(choices[idx2]);
            x += choices[idx2].bounds.width + spacing;
        }
    }

    /**
     * Keys and taps pick and confirm a choice. Keys and drags scroll the question text, and
     * timer ticks restore the button images.
     */
    public final void handleEvent(Event event) {
        if (event.dispatcher == GameCanvas.keyPressedState) {
            switch (event.intValue) {
                case -6:
                case -5:
                    // A right answer raises imageIndex and a wrong one lowers it, clamped to 0..2.
                    if (selectedChoice == correctIndex) {
                        lastAnswerResult = 0;
                        if (imageIndex < 2) {
                            imageIndex++;
                        }
                    } else {
                        lastAnswerResult = 1;
                        if (imageIndex > 0) {
                            imageIndex--;
                        }
                    }
                    GameState.switchTo(CreditsState.stateId, true);
                    setSoftKeys(-1, -1);
                    break;
                case -4:
                    // Moves the selection with wrap-around, keeping exactly one choice marked.
                    choices[selectedChoice].setSelected(false);
                    selectedChoice++;
                    selectedChoice %= choices.length;
                    choices[selectedChoice].setSelected(true);
                    break;
                case -3:
                    choices[selectedChoice].setSelected(false);
                    selectedChoice--;
                    if (selectedChoice < 0) {
                        selectedChoice = choices.length - 1;
                    }
                    choices[selectedChoice].setSelected(true);
                    break;
                case -2:
                    if (answerBox.getMaxScroll() == 0) {
                        return;
                    }
                    // When scrollDown returns false, the hint button shows image 530 until the
                    // next tick puts back 531; otherwise the button is hidden.
                    if (!answerBox.scrollDown()) {
                        hintButton.setImage((Image) Resources
                                .get(530));
                        timer.start();
                    } else {
                        hintButton.setVisible(false);
                    }
                    submitButton.setVisible(true);
                    root.invalidate();
                    break;
                case -1:
                    if (answerBox.getMaxScroll() == 0) {
                        return;
                    }
                    if (!answerBox.scrollUp()) {
                        submitButton.setImage((Image) Resources
                                .get(525));
                        timer.start();
                    } else {
                        submitButton.setVisible(false);
                    }
                    hintButton.setVisible(true);
                    root.invalidate();
            }
        } else if (event.dispatcher == GameCanvas.pointerPressedState) {
            for (int index = 0; index < choices.length; index++) {
                Rect hit = new Rect(choices[index].bounds);
                // Choice bounds are relative to boardLayer, so the hit area is moved by the
                // board's origin before testing the tap.
                hit.translate(boardLayer.bounds.x, boardLayer.bounds.y);
                if (!hit.contains(event.x, event.y)) {
                    continue;
                }
                // A first tap selects a choice; a second tap on the same choice confirms it.
                if (selectedChoice != index) {
                    choices[selectedChoice].setSelected(false);
                    selectedChoice = index;
                    choices[selectedChoice].setSelected(true);
                } else {
                    if (selectedChoice == correctIndex) {
                        lastAnswerResult = 0;
                        if (imageIndex < 2) {
                            imageIndex++;
                        }
                    } else {
                        lastAnswerResult = 1;
                        if (imageIndex > 0) {
                            imageIndex--;
                        }
                    }
                    GameState.switchTo(CreditsState.stateId, true);
                    setSoftKeys(-1, -1);
                }
                break;
            }
        } else if (event.dispatcher == GameCanvas.pointerDraggedState) {
            // A drag inside the answer box with scrollable text only restarts the timer and
            // clears the drag direction. The next drag outside then chooses the direction
            // again.
            for (int index = 0; index < answerBox.lineCount(); index++) {
                if (answerBox.bounds
                        .contains(event.x, event.y) &&
                        index != answerBox.lineCount()) {
                    if (answerBox.getMaxScroll() == 0) {
                        return;
                    }
                    timer.start();
                    dragDirection = -1;
                    return;
                }
            }
            // The first drag picks the direction from the sign of dy, and later drags
            // keep it. With direction 1, a drag with dy not above zero does nothing; with
            // direction 0, every drag scrolls down.
            if (dragDirection == -1) {
                dragDirection = event.dy > 0 ? (byte) 1 : (byte) 0;
            }
            if (event.dy > 0 && dragDirection == 1) {
                answerBox.scrollUp();
                timer.start();
                hintButton.setVisible(true);
                submitButton.setVisible(false);
            } else if (dragDirection == 0) {
                answerBox.scrollDown();
                timer.start();
                submitButton.setVisible(true);
                hintButton.setVisible(false);
            }
        } else if (event.dispatcher == timer.tickEvent) {
            // Restarting here keeps the ticks coming.
            timer.start();
            submitButton.setImage((Image) Resources
                    .get(524));
            hintButton.setImage((Image) Resources
                    .get(531));
            root.invalidate();
        }
    }

    /**
     * Switches to this state with the flag false.
     */
    public static final void exitLevelSelect() {
        GameState.switchTo(stateId, false);
    }
}
