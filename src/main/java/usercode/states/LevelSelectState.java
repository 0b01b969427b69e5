package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Layout;
import com.garsazo.sapi.LayoutItem;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.sapi.TextBox;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;

import usercode.GameData;
import usercode.controls.ChoiceButton;

/**
 * Question screen of a stage: shows one question text with its choice buttons and moves to
 * CreditsState once an answer is confirmed.
 */
public final class LevelSelectState extends State implements QuestionData {
    public static int stateId = GameState.register(createFactory());

    /**
     * The answer handling keeps this within 0..2, so it always indexes streakImageIds. It is static
     * and carries over to the next question.
     */
    private static byte imageIndex = 1;

    /**
     * Position in questionOrder; it wraps at the stage's question count.
     */
    private static int orderIndex;

    /**
     * Shuffled question order for the stage. It is built once and kept until resetQuestionOrder
     * clears it.
     */
    public static int[] questionOrder;

    /**
     * 0 after a correct answer, 1 after a wrong one, -1 before any answer.
     */
    public static byte lastAnswerResult = -1;

    LayoutPanel boardLayer;

    LayoutPanel streakSprite;

    TextBox questionBox;

    ChoiceButton[] choices;

    int selectedChoice;

    int correctIndex;

    Timer timer;

    LayoutItem scrollDownButton;

    LayoutItem scrollUpButton;

    // -1 until the first movement decides the scroll direction
    private byte dragDirection = -1;

    private final int[] streakImageIds = new int[] {1834, 1832, 1833};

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
        if (questionOrder == null) {
            questionOrder = GameConfig.shuffle(QuestionData.QUESTIONS[GameData.currentStage].length >> 1,
                    QuestionData.QUESTIONS[GameData.currentStage].length >> 1);
        }
        // The index advances before use and wraps. After a reset the first question shown is
        // questionOrder[1]; with 5 questions the sequence is 1, 2, 3, 4, 0. A stage with no questions
        // makes the modulo throw ArithmeticException.
        orderIndex++;
        orderIndex %= QuestionData.QUESTIONS[GameData.currentStage].length >> 1;
        boardLayer = new LayoutPanel(Layout.copy((Layout) Resources.get(1830)),
                new Rect(0, 0, GameConfig.contentArea.width, GameConfig.contentArea.height));
        scrollUpButton = boardLayer.layout.getCell(0, 4);
        scrollDownButton = boardLayer.layout.getCell(0, 5);
        Rect area = boardLayer.layout.getCell(0, 0).getBounds();
        boardLayer.bounds.moveTo(GameConfig.contentArea.x, GameConfig.contentArea.y);
        // The sprite image follows imageIndex, so it reflects the run of right and wrong answers.
        streakSprite = new LayoutPanel(streakImageIds[imageIndex], new Rect(0, 0, area
                .width, area.height));
        boardLayer.add(streakSprite);
        streakSprite.align(17, true);
        streakSprite.playAnimation(0, 1, 8);
        // These need orderIndex already advanced. createQuestionBox also needs scrollUpButton and
        // scrollDownButton fetched above.
        correctIndex = findCorrectIndex();
        createQuestionBox();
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

    public static final void resetQuestionOrder() {
        questionOrder = null;
        orderIndex = 0;
    }

    /**
     * Returns the zero-based index of the correct choice.
     */
    private final int findCorrectIndex() {
        // the number of the right choice is stored as text two entries after the question
        byte[] answerBytes = Resources.getText(QuestionData.QUESTIONS[GameData.currentStage][questionOrder[orderIndex] << 1] +
                2).getString().getBytes();
        // The stored number counts from 1: a text of "3" gives index 2.
        return GameConfig.parseInt(answerBytes) - 1;
    }

    private final void createQuestionBox() {
        questionBox = new TextBox(boardLayer.layout.getCell(0, 2).getBounds(), Resources.getText(QuestionData.QUESTIONS[GameData.currentStage][(questionOrder[orderIndex] << 1) + 0]),
                (Font) Resources.get(1073), 18);
        boardLayer.add(questionBox);
        scrollUpButton.setVisible(false);
        // The scroll-down button shows only when the question text is long enough to scroll.
        scrollDownButton.setVisible(questionBox.getMaxScroll() > 0);
    }

    private final void createChoices() {
        // The entry after the question text id holds the number of choices.
        choices = new ChoiceButton[QuestionData.QUESTIONS[GameData.currentStage]
                [(questionOrder[orderIndex] << 1) + 1]];
        Font choiceFont = (Font) Resources.get(1073);
        Rect choiceArea = boardLayer.layout.getCell(0, 3).getBounds();
        int totalWidth = 0;
        for (int idx = 0; idx < choices.length; idx++) {
            // Choice labels follow the question text id at offsets 4, 6, 8 and so on.
            choices[idx] = new ChoiceButton(GameConfig.contentArea, Resources.getText(QuestionData.QUESTIONS[GameData.currentStage]
                    [(questionOrder[orderIndex] << 1) + 0] + 4 + (idx * 2)),
                    choiceFont);
            choices[idx].bounds.y = choiceArea.y;
            choices[idx].setSelected(idx == selectedChoice);
            totalWidth += choices[idx].bounds.width;
        }
        // spread the free width evenly between the choices and center the remainder
        int free = choiceArea.width - totalWidth;
        int spacing = free / choices.length;
        int used = spacing * choices.length;
        // Half a gap goes before the first choice and a full gap between choices. Example:
        // choiceArea width 200, 3 choices 135 wide in total: free 65, spacing 21, used 63,
        // first x = choiceArea.x + 10 + 1. An empty choice list makes the division above throw.
        int x = choiceArea.x + (spacing >> 1) + ((free - used) >> 1);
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
                    if (questionBox.getMaxScroll() == 0) {
                        return;
                    }
                    // When scrollDown returns false, the scroll-down button shows image 530 until
                    // the next tick puts back 531; otherwise the button is hidden.
                    if (!questionBox.scrollDown()) {
                        scrollDownButton.setImage(Resources.getImage(530));
                        timer.start();
                    } else {
                        scrollDownButton.setVisible(false);
                    }
                    scrollUpButton.setVisible(true);
                    root.invalidate();
                    break;
                case -1:
                    if (questionBox.getMaxScroll() == 0) {
                        return;
                    }
                    if (!questionBox.scrollUp()) {
                        scrollUpButton.setImage(Resources.getImage(525));
                        timer.start();
                    } else {
                        scrollUpButton.setVisible(false);
                    }
                    scrollDownButton.setVisible(true);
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
            // A drag inside the question box with scrollable text only restarts the timer and
            // clears the drag direction. The next drag outside then chooses the direction
            // again.
            for (int index = 0; index < questionBox.lineCount(); index++) {
                if (questionBox.bounds
                        .contains(event.x, event.y) &&
                        index != questionBox.lineCount()) {
                    if (questionBox.getMaxScroll() == 0) {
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
                questionBox.scrollUp();
                timer.start();
                scrollDownButton.setVisible(true);
                scrollUpButton.setVisible(false);
            } else if (dragDirection == 0) {
                questionBox.scrollDown();
                timer.start();
                scrollUpButton.setVisible(true);
                scrollDownButton.setVisible(false);
            }
        } else if (event.dispatcher == timer.tickEvent) {
            // Restarting here keeps the ticks coming.
            timer.start();
            scrollUpButton.setImage(Resources.getImage(524));
            scrollDownButton.setImage(Resources.getImage(531));
            root.invalidate();
        }
    }

    /**
     * Switches to this state with the flag false.
     */
    public static final void open() {
        GameState.switchTo(stateId, false);
    }
}
