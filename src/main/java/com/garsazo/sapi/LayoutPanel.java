package com.garsazo.sapi;

import com.garsazo.engine.Event;
import com.garsazo.engine.KeyState;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Layout;
import com.garsazo.lcdui.Painter;

/**
 * Shows the current row of a Layout and can step through its rows as an animation. finishedEvent is
 * queued when an animation reaches the last row.
 */
public class LayoutPanel extends SceneNode {
    public Layout layout;
    public KeyState finishedEvent = new KeyState();
    public int row;
    private Timer timer;
    /**
     * Defaults for pulse() before any playAnimation.
     */
    private int startRow, step = 1, frameTicks = 4;

    /**
     * Shows l itself; callers that change its cells pass a copy.
     */
    public LayoutPanel(Layout l, Rect b) {
        super(b);
        layout = l;
    }

    /**
     * Shows a copy of the layout resource layoutId.
     */
    public LayoutPanel(int layoutId, Rect b) {
        // The copy keeps cell changes out of the cached resource, but images, texts and fonts are
        // still shared with it.
        this(Layout.copy((Layout) Resources.get(layoutId)), b);
    }

    /**
     * Shows startRow, then moves step rows on every frameTicks frames until the last row.
     */
    public final void playAnimation(int startRow, int step, int frameTicks) {
        this.startRow = startRow;
        this.step = step;
        this.frameTicks = frameTicks;
        // Stops an earlier animation's timer so it cannot keep stepping rows.
        stopTimer();
        row = startRow;
        invalidate();
        // A one-row layout, or a start at or past the last row, finishes at once with no timer. A
        // start past the end paints nothing.
        if (row >= layout.size() - 1) {
            finishedEvent.pushEvent();
            return;
        }
        // frameTicks * 20 ms of simulated time per step, so 4 gives 80 ms.
        timer = new Timer(frameTicks * 20, true);
        timer.tickEvent.addListener(this);
        timer.start();
    }

    /**
     * Replays the last animation from its start row.
     */
    public final void pulse() {
        playAnimation(startRow, step, frameTicks);
    }

    /**
     * Stops and shows row 0.
     */
    public final void reset() {
        stopTimer();
        row = 0;
        invalidate();
    }

    private final void stopTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public void handleEvent(Event e) {
        // Each animation makes a new Timer, so queued ticks from a stopped one no longer match and
        // are ignored.
        if (timer != null && e.dispatcher == timer.tickEvent) {
            row += step;
            if (row >= layout.size() - 1) {
                // Clamps an overshooting step. Size 5 with step 3 shows rows 0, 3, then 4.
                row = layout.size() - 1;
                stopTimer();
                finishedEvent.pushEvent();
            }
            invalidate();
        }
    }

    /**
     * Visible image cells at their place, visible text cells centred at the top of their cell.
     */
    public void paint() {
        for (int i = 0, n = layout.getCellCount(row); i < n; i++) {
            LayoutItem c = layout.getCell(row, i);
            if (!c.visible)
                continue;
            if (c.kind == 0)
                Painter.drawImage(c.image, c.getX(), c.getY());
            else if (c.kind == 1 && c.text != null && c.font != null)
                Painter.drawText(c.text, c.font, c.getX() + (c.getWidth() >> 1), c.getY(), 17);
        }
    }

    public void release() {
        // Stops the timer first so no tick reaches a released panel.
        stopTimer();
        super.release();
    }
}
