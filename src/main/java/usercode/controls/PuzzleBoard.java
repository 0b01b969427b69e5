package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.KeyState;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Painter;
import com.garsazo.sapi.SceneNode;

/**
 * Sliding tiles: a press on a tile next to the gap slides it in. Solved when the tiles are in
 * order with the gap last. Presses come from the owner in board coordinates.
 */
public final class PuzzleBoard extends SceneNode {
    public KeyState solvedEvent = new KeyState();

    public KeyState moveEvent = new KeyState();

    private final byte[] tiles;

    private final Image[] images;

    private final int columns, rows, cellWidth, cellHeight, originX, originY;

    private boolean solved;

    /**
     * layout is copied, so the caller's table stays as it was. fresh is not used.
     */
    public PuzzleBoard(Rect bounds, byte[] layout, int[] tileSet, int[] tileFrames,
            int[] tileOffsets, boolean fresh) {
        super(bounds);
        tiles = new byte[layout.length];
        System.arraycopy(layout, 0, tiles, 0, layout.length);
        images = new Image[tileSet.length];
        // Tile value 0 is the gap and has no image, so images[0] stays null and tileSet[0] is
        // never read.
        for (int v = 1; v < tileSet.length; v++) {
            images[v] = Resources.getImage(tileSet[v]);
        }
        // layout must hold columns * rows entries.
        columns = tileFrames[0];
        rows = tileFrames[1];
        // Every tile is sized like tile 1, so tileSet needs at least two entries.
        cellWidth = images[1].width;
        cellHeight = images[1].height;
        originX = tileOffsets[0];
        originY = tileOffsets[1];
    }

    public final void handleEvent(Event e) {
        if (solved || e.dispatcher != GameCanvas.pointerPressedState) {
            return;
        }
        int x = e.x - originX;
        int y = e.y - originY;
        // The negative checks come first because integer division rounds toward zero. Without
        // them, x from -cellWidth + 1 to -1 would map to column 0.
        if (x < 0 || y < 0 || x / cellWidth >= columns || y / cellHeight >= rows) {
            return;
        }
        int column = x / cellWidth;
        int row = y / cellHeight;
        int k = row * columns + column;
        int gap = 0;
        // layout must contain a 0, or this runs past the end of tiles.
        while (tiles[gap] != 0) {
            gap++;
        }
        int dx = gap % columns - column;
        int dy = gap / columns - row;
        // Only orthogonal neighbours of the gap move. Pressing the gap gives 0 and a diagonal
        // gives 2. Columns come from % columns, so a row never wraps into the next.
        if (dx * dx + dy * dy != 1) {
            return;
        }
        tiles[gap] = tiles[k];
        tiles[k] = 0;
        invalidate();
        // On the solving move, moveEvent fires before solvedEvent.
        moveEvent.fire();
        // Example, 3 by 3: tiles 1..8 in the first eight cells, which leaves the gap last.
        for (int i = 0; i < tiles.length - 1; i++) {
            if (tiles[i] != i + 1) {
                return;
            }
        }
        // nothing may touch the board after this, its owner may release it
        solved = true;
        solvedEvent.fire();
    }

    public final void paint() {
        for (int k = 0; k < tiles.length; k++) {
            if (tiles[k] != 0) {
                // Tiles are drawn from originX and originY, the same offsets used to map presses.
                Painter.drawImage(images[tiles[k]], originX + (k % columns) * cellWidth,
                        originY + (k / columns) * cellHeight);
            }
        }
    }
}
