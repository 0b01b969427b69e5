package usercode.states;

import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;

import usercode.GameData;
import usercode.LevelTable;

/**
 * Game 5, the trivia game: opens the question screen once for every question of the level,
 * counts the right answers and scores 10 points for each.
 */
public final class CreditsState extends State {
    public static int stateId = GameState.register(createFactory());

    /**
     * asked counts answered questions, correct counts right answers, and count is the level's
     * number of questions.
     */
    private int asked, correct, count;

    public static final StateFactory createFactory() {
        return new StateFactory() {
            public State create() {
                return new CreditsState();
            }
        };
    }

    protected void initBackground() {
        backgroundId = 1908;
    }

    public void enter() {
        keyMask = 23;
        LevelSelectState.resetQuestionOrder();
        asked = correct = 0;
        // A row holds pairs, so half its length is the number of questions; 6 entries give 3.
        count = QuestionData.QUESTIONS[GameData.currentStage].length >> 1;
        LevelSelectState.open();
    }

    /**
     * Runs when the question screen returns after an answer.
     */
    public void resume() {
        // -1 means no answer is pending. A resume without an answer is not counted, and resetting
        // to -1 keeps one answer from being counted twice.
        if (LevelSelectState.lastAnswerResult != -1) {
            asked++;
            if (LevelSelectState.lastAnswerResult == 0) {
                correct++;
            }
            LevelSelectState.lastAnswerResult = -1;
        }
        if (asked < count) {
            LevelSelectState.open();
            return;
        }
        int lvl = GameData.currentStage;
        // Each right answer is worth 10 points; 3 right answers give 30.
        GameData.game5Scores[lvl][0] = 10 * correct;
        GameData.game5Scores[lvl][1] = 0;
        GameData.setStageProgress((byte) 5);
        // Page stage 1 selects the second entry of ResultScreen's icon table.
        ResultScreen.show(LevelSelectState2.stateId, LevelTable.game5Points(lvl),
                LevelTable.game5Bonus(lvl), 1);
    }
}
