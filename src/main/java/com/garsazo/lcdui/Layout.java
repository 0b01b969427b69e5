package com.garsazo.lcdui;

import com.garsazo.sapi.LayoutItem;

/**
 * Rows of cells; each row is one animation frame.
 */
public final class Layout {
    /** Image id of each row-0 image cell, -1 for the other cells. */
    public int[] ids;
    /**
     * Rows may differ in length.
     */
    private final LayoutItem[][] rows;

    public Layout(LayoutItem[][] rows, int[] ids) {
        this.rows = rows;
        this.ids = ids;
    }

    /**
     * A deep copy: new cells with the same content, and a copy of ids.
     */
    public static final Layout copy(Layout src) {
        LayoutItem[][] rows = new LayoutItem[src.rows.length][];
        for (int r = 0; r < rows.length; r++) {
            rows[r] = new LayoutItem[src.rows[r].length];
            for (int c = 0; c < rows[r].length; c++)
                rows[r][c] = new LayoutItem(src.rows[r][c]);
        }
        int[] ids = new int[src.ids.length];
        System.arraycopy(src.ids, 0, ids, 0, ids.length);
        return new Layout(rows, ids);
    }

    /**
     * Null when out of range.
     */
    public final LayoutItem getCell(int row, int col) {
        if (row < 0 || row >= rows.length || col < 0 || col >= rows[row].length)
            return null;
        return rows[row][col];
    }

    /**
     * 0 when out of range.
     */
    public final int getCellCount(int row) {
        return row < 0 || row >= rows.length ? 0 : rows[row].length;
    }

    public final int size() {
        return rows.length;
    }
}
