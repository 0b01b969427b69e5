package usercode.states;

/**
 * Sliding puzzles of game 1, three boards per level (index level * 3 + board). A layout lists the
 * tile of each cell row by row, 0 for the gap.
 */
public interface PuzzleData {
    /**
     * 12 rows, 4 levels of 3 boards. Each layout has columns × rows cells from TILE_FRAMES, 2 × 2
     * = 4, and its values index TILE_SET.
     */
    byte[][] PUZZLES = {
            {1, 2, 0, 3}, {1, 2, 0, 3}, {1, 2, 0, 3},
            {1, 2, 0, 3}, {1, 2, 0, 3}, {1, 2, 0, 3},
            {1, 2, 0, 3}, {1, 2, 0, 3}, {1, 2, 0, 3},
            {1, 2, 0, 3}, {1, 2, 0, 3}, {1, 2, 0, 3}
    };

    /**
     * Moves within which a board earns the par bonus.
     */
    int[] PAR_MOVES = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Image of each tile value; entry 0 (the gap) is unused.
     */
    int[] TILE_SET = {-1, 970, 971, 972};

    /**
     * Columns and rows of the grid.
     */
    int[] TILE_FRAMES = {2, 2};

    /**
     * Origin of the grid inside the board.
     */
    int[] TILE_OFFSETS = {40, 40};
}
