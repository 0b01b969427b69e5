/*
 * Holds per-level time limits and points, and sums each game's points and bonus at a level from
 * its score row in GameData. The constant tables have four entries, one per level 0 to 3, and
 * GameData reads timeLimits[0] and levelTime[0] for its starting timers. Each game's getter pair
 * passes the same row to sum, starting at slot 0 for points or slot 1 for bonus.
 */
package usercode;

/**
 * Per-level limits and points of the games, and each game's total points and bonus at a level.
 */
public final class LevelTable {
    public static final int[] timeLimits = {60, 60, 60, 60};

    public static final int[] basePoints = {10, 10, 10, 10};

    public static final int[] levelTime = {60, 60, 60, 60};

    public static final int[] levelPoints = {10, 10, 10, 10};

    public static final int[] quizTime = {60, 60, 60, 60};

    public static final int[] quizPoints = {40, 40, 40, 40};

    public static final int game0Points(int lvl) {
        // lvl must be 0 to 3, the first dimension of every GameData score array; a larger value
        // throws ArrayIndexOutOfBoundsException.
        return sum(GameData.scores[lvl], 0);
    }

    public static final int game0Bonus(int lvl) {
        return sum(GameData.scores[lvl], 1);
    }

    public static final int game1Points(int lvl) {
        return sum(GameData.levelScores[lvl], 0);
    }

    public static final int game1Bonus(int lvl) {
        return sum(GameData.levelScores[lvl], 1);
    }

    public static final int game2Points(int lvl) {
        return sum(GameData.game2Scores[lvl], 0);
    }

    public static final int game2Bonus(int lvl) {
        return sum(GameData.game2Scores[lvl], 1);
    }

    public static final int game3Points(int lvl) {
        return sum(GameData.points[lvl], 0);
    }

    public static final int game3Bonus(int lvl) {
        return sum(GameData.points[lvl], 1);
    }

    public static final int game4Points(int lvl) {
        return sum(GameData.quizScores[lvl], 0);
    }

    public static final int game4Bonus(int lvl) {
        return sum(GameData.quizScores[lvl], 1);
    }

    public static final int game5Points(int lvl) {
        return sum(GameData.game5Scores[lvl], 0);
    }

    public static final int game5Bonus(int lvl) {
        return sum(GameData.game5Scores[lvl], 1);
    }

    /**
     * Sums every second slot of a score row from first: 0 gives the points, 1 the bonus.
     */
    private static final int sum(int[] row, int first) {
        int total = 0;
        // For a row {5, 1, 7, 0, 3, 2}, first 0 adds 5+7+3 = 15 and first 1 adds 1+0+2 = 3; a
        // two-slot row such as quizScores yields just its single slot.
        for (int i = first; i < row.length; i += 2) {
            total += row[i];
        }
        return total;
    }
}
