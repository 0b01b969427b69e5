/*
 * Fills row 2 of each of the six GameData score tables with 1, 2, 3 and so on, then checks what
 * LevelTable's per-game points and bonus give for levels 2 and 1.
 */
package usercode;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ScoringTest {
    @Test
    public void pointsSumTheEvenSlotsAndBonusTheOddSlotsOfTheLevelsRow() {
        int[][][] rows = { GameData.scores, GameData.levelScores, GameData.game2Scores, GameData.points,
                GameData.quizScores, GameData.game5Scores };
        for (int g = 0; g < 6; g++)
            for (int i = 0; i < rows[g][2].length; i++)
                rows[g][2][i] = i + 1;
        // The expected 9 and 12 equal 1+3+5 and 2+4+6, the even and odd slots of a row holding 1
        // to 6. The expected 1 and 2 equal the first two slots alone.
        int[] level2 = { LevelTable.game0Points(2), LevelTable.game0Bonus(2), LevelTable.game1Points(2),
                LevelTable.game1Bonus(2), LevelTable.game2Points(2), LevelTable.game2Bonus(2),
                LevelTable.game3Points(2), LevelTable.game3Bonus(2), LevelTable.game4Points(2),
                LevelTable.game4Bonus(2), LevelTable.game5Points(2), LevelTable.game5Bonus(2) };
        assertArrayEquals(new int[] { 9, 12, 9, 12, 1, 2, 9, 12, 1, 2, 1, 2 }, level2);
        int[] level1 = { LevelTable.game0Points(1), LevelTable.game1Bonus(1), LevelTable.game3Points(1),
                LevelTable.game4Bonus(1), LevelTable.game5Points(1) };
        // Only row 2 was filled, so all five level-1 results are expected to be zero.
        assertArrayEquals(new int[5], level1);
    }
}
