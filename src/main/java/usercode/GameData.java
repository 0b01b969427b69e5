package usercode;

import com.garsazo.utils.Text;

/**
 * Progress shared by every screen: the current level, each game's progress, its score rows and
 * the snapshots the games restore from.
 */
public final class GameData {
    /**
     * Row index into completed and the per-level tables, so it must stay within 0..3.
     */
    public static int currentStage;

    public static byte currentLevel;

    public static byte roundIndex;

    public static byte stage4Progress;

    public static byte stage5Progress;

    public static int round;

    public static int lives = 3;

    public static int timeLeft = LevelTable.timeLimits[0];

    public static int levelTimeLeft = LevelTable.levelTime[0];

    public static int quizTimeLeft;

    public static int moveCount;

    public static int correctCount;

    /**
     * Score rows per level: even slots hold points, odd slots the bonus.
     */
    public static int[][] scores = new int[4][6];

    public static int[][] roundTimeUsed = new int[4][3];

    /**
     * Same layout as scores: even slots hold points, odd slots the bonus. game1Points and
     * game1Bonus read it.
     */
    public static int[][] levelScores = new int[4][6];

    public static int[][] levelTimeUsed = new int[4][3];

    /**
     * Six slots in the scores layout, read by game3Points and game3Bonus.
     */
    public static int[][] points = new int[4][6];

    public static int[][] times = new int[4][3];

    /**
     * Two slots per level: points, then bonus. The same holds for game2Scores and game5Scores.
     */
    public static int[][] quizScores = new int[4][2];

    public static int[] quizTimeUsed = new int[4];

    public static int[][] game2Scores = new int[4][2];

    public static int[][] game5Scores = new int[4][2];

    public static byte[] introShown = new byte[6];

    public static boolean restoreSaved;

    public static boolean resetLocked;

    public static byte[] savedBoard;

    public static int[] saved = new int[14];

    public static byte[] savedOrder = new byte[8];

    public static int selectedIndex;

    public static Text correctAnswer = new Text("hit");

    public static Text missTarget = new Text("miss");

    public static byte selectedGame;

    /**
     * Indexed by [currentStage][game], so game must be 0..5.
     */
    private static boolean[][] completed = new boolean[4][6];

    /**
     * Marks the game as completed at the current level.
     */
    public static final void setStageProgress(byte game) {
        completed[currentStage][game] = true;
    }

    /**
     * Reads only the row of currentStage.
     */
    public static final boolean isGameCompleted(byte game) {
        return completed[currentStage][game];
    }
}
