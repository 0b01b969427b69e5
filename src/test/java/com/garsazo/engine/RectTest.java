/*
 * Checks Rect's in-place clipping, union and alignment against a 240x320 screen, read back through
 * toString as [x,y,width,height].
 */
package com.garsazo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Clipping, union and alignment as the scene uses them (dirty areas, anchors). */
public class RectTest {
    static final Rect SCREEN = new Rect(0, 0, 240, 320);

    @Test
    public void intersectClipsInPlaceAndAnEmptyResultIsNoIntersection() {
        // x -10..90 clips to 0..90 and y 300..350 to 300..320, giving width 90 and height 20.
        Rect r = new Rect(-10, 300, 100, 50);
        assertTrue(r.intersect(SCREEN));
        assertEquals("[0,300,90,20]", r.toString());
        // Starting at x 240 it only touches the edge, so width becomes 0 and intersect returns
        // false.
        Rect edge = new Rect(240, 10, 10, 10);
        assertFalse(edge.intersect(SCREEN));
        assertEquals(0, edge.width);
    }

    @Test
    public void unionCoversBothRects() {
        Rect r = new Rect(10, 10, 10, 10);
        // x spans 0..20 and y spans 10..45; a rect already inside changes nothing.
        r.union(new Rect(0, 15, 5, 30));
        assertEquals("[0,10,20,35]", r.toString());
        r.union(new Rect(2, 12, 3, 3));
        assertEquals("[0,10,20,35]", r.toString());
    }

    @Test
    public void alignCentresPinsAndStretchesWithinTheTarget() {
        Rect r = new Rect(0, 0, 202, 202);
        // Flag 3 centres it: (240-202)/2 = 19 and (320-202)/2 = 59.
        r.alignWithin(3, SCREEN);
        assertEquals("[19,59,202,202]", r.toString());
        r = new Rect(0, 0, 20, 10);
        r.alignWithin(8 | 32, new Rect(30, 40, 100, 100));
        assertEquals("[110,130,20,10]", r.toString());
        r = new Rect(5, 5, 0, 30);
        // With 4 and 8 the zero width stretches to 240, and 32 puts y at 320-30 = 290.
        r.align(4 | 8 | 32, 0, 0, 240, 320);
        assertEquals("[0,290,240,30]", r.toString());
    }
}
