/*
 * A mutable integer rectangle (x, y, width, height) used for the screen, content area, viewport
 * and scene bounds. Most methods change the rectangle in place, and copy or the copy constructor
 * give an independent one when a snapshot is needed. align positions it inside a target area from
 * a set of bit flags.
 */
package com.garsazo.engine;

import javax.microedition.lcdui.Graphics;

/**
* Rect class
* Support for processing the metadata windows and boundaries of
* a scene object
*/

public final class Rect 
{
    public int 	x;
    public int 	y;
    public int 	width;
    public int 	height;
    
    ////////////////////////////////////////////////////////////////////////////////
    public Rect(int x, int y, int width, int height) 
    {
        this.y = y;
        this.x = x;
        this.width = width;
        this.height = height;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public Rect(Rect rect) 
    {
        this.y = rect.y;
        this.x = rect.x;
        this.width = rect.width;
        this.height = rect.height;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final Rect copy() 
    {
        // A separate object, so later changes to this rectangle do not affect the copy.
        return new Rect(this);
    }
        
    ////////////////////////////////////////////////////////////////////////////////
    public final void translate(int tx, int ty) 
    {
        // Moves the origin only; width and height are kept.
        if (tx != 0) this.x += tx;
        if (ty != 0) this.y += ty;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public final void moveTo(int x, int y) 
    {
        this.x = x;
        this.y = y;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void grow(int x, int y) 
    {
        // Adds to width and height with no lower bound, so negative arguments can make them
        // negative.
        this.width += x;
        this.height += y;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void setSize(int width, int height) 
    {
        // Each dimension is checked on its own: setSize(-1, 50) keeps the width and sets the
        // height to 50. Zero is accepted, which is how the viewport is emptied.
        if (width >= 0) this.width = width;
        if (height >= 0) this.height = height;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final Rect inflate(int x, int y) 
    {
        // Moves every edge outward, so the size grows by twice the argument:
        // (10,10,20,20).inflate(2,3) becomes (8,7,24,26). Negative values shrink it. It returns
        // this so calls can be chained.
        this.x -= x;
        this.width += x << 1;
        this.y -= y;
        this.height += y << 1;
        return this;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final int getRight() 
    {
        return x + width;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void setRight(int right) 
    {
        // A right edge left of x is ignored; one equal to x gives zero width.
        if (right < this.x) return;
        this.width = right - this.x;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final int getBottom() 
    {
        return y + height;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void setBottom(int bottom) 
    {
        if (bottom < this.y) return;
        this.height = bottom - this.y;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final boolean intersect(Rect a) 
    {
        // Clips this rectangle in place to a: (0,0,100,100) against (50,60,100,100) becomes
        // (50,60,50,40) and returns true. When they do not overlap, the size clamps to zero and it
        // returns false, but x and y may already have moved.
        if (a == null) return false;

        if (y < a.y) {
            height -= a.y - y;
            y = a.y;
        }
        if (x < a.x) {
            width -= a.x - x;
            x = a.x;
        }
        if ((y + height) > (a.y + a.height)) height = (a.y + a.height) - y;
        if ((x + width) > (a.x + a.width)) width = (a.x + a.width) - x;
        if (height < 0) height = 0;
        if (width < 0) width = 0;

        return (width * height) != 0;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void copyFrom(Rect a) 
    {
        this.x = a.x;
        this.y = a.y;
        this.width = a.width;
        this.height = a.height;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public final void setBounds(int x, int y, int width, int height) 
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final boolean intersects(Rect rect) 
    {
        // Uses strict comparisons, so rectangles that only share an edge do not count as
        // intersecting; neither rectangle is changed.
        return ((this.y + this.height) > rect.y &&
                this.y < (rect.y + rect.height) &&
                (this.x + this.width) > rect.x &&
                this.x < (rect.x + rect.width));
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void union(Rect a) 
    {
        // Grows this rectangle in place to cover a: (10,10,10,10) united with (0,5,5,5) becomes
        // (0,5,20,15). The far edges only ever extend, through setBottom and setRight.
        if (y > a.y) {
            height += y - a.y;
            y = a.y;
        }
        if (x > a.x) {
            width += x - a.x;
            x = a.x;
        }
        if (getBottom() < a.getBottom()) setBottom(a.getBottom());
        if (getRight() < a.getRight()) setRight(a.getRight());
    }

    ////////////////////////////////////////////////////////////////////////////////
    public final void readClip(Graphics g) 
    {
        // Loads this rectangle from the current clip of g; applyClip does the reverse.
        this.x = g.getClipX();
        this.width = g.getClipWidth();
        this.y = g.getClipY();
        this.height = g.getClipHeight();
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void applyClip(Graphics g) 
    {
        g.setClip(this.x, this.y, this.width, this.height);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void alignWithin(int alignment, Rect rect) 
    {
        this.align(alignment, rect.x, rect.y, rect.width, rect.height);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    // alignment flags: 1 centre horizontally, 4 left, 8 right,
    // 2 centre vertically, 16 top, 32 bottom (left+right / top+bottom stretch)
    public final void align(int alignment, int x, int y, int width, int height) 
    {
        // Centring floors the half-difference, so a 202-wide rectangle in a 240-wide area gets x +
        // 19, and a wider rectangle gets a negative offset. Left and right together keep the left
        // edge and stretch the width to the area's right edge; right alone moves the rectangle
        // flush right without resizing. The vertical flags work the same way.
        if ((alignment & 1) != 0) { this.x = x + ((width - this.width) >> 1); }
        else 
        {
            if ((alignment & 4) != 0) this.x = x;
            if ((alignment & 8) != 0) 
            {
                if ((alignment & 4) != 0) this.width = (x + width) - this.x;
                else this.x = (x + width) - this.width;
            }
        }
        if ((alignment & 2) != 0) { this.y = y + ((height - this.height) >> 1); }
        else 
        {
            if ((alignment & 0x10) != 0) this.y = y;
            if ((alignment & 0x20) != 0) 
            {
                if ((alignment & 0x10) != 0) this.height = (y + height) - this.y;
                else this.y = (y + height) - this.height;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public final void alignHorizontal(Rect rect, boolean local) 
    {
        // When local is true the origin is taken as 0, so the rect is centred in the target's own
        // coordinate space.
        this.align(1, local ? 0 : rect.x, rect.y, rect.width, rect.height);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public final void alignVertical(Rect rect, boolean local) 
    {
        // When local is true, only the vertical origin is taken as 0.
        this.align(2, rect.x, local ? 0 : rect.y, rect.width, rect.height);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void alignCenter(Rect rect, boolean local) 
    {
        // When local is true, the rectangle is centred against an origin of 0,0 and only the
        // target's size is used.
        this.align(3, local ? 0 : rect.x, local ? 0 : rect.y, rect.width, rect.height);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final void centerIn(Rect rect) 
    {
        // Same as alignCenter with local false.
        this.align(3, rect.x, rect.y, rect.width, rect.height);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final boolean equalsRect(Rect rect) 
    {
        // Compares all four fields, since Rect does not override equals.
        return (x == rect.x && y == rect.y && width == rect.width && height == rect.height);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final boolean contains(int x, int y) 
    {
        // Both edges are inclusive, so a 10-wide rectangle at x 0 contains x 0 to 10. Touching
        // scene children therefore share an edge column, and the hit test in GameCanvas gives it
        // to the child checked first.
        if (x >= this.x && x <= this.x + this.width) 
        {
            if (y >= this.y && y <= this.y + this.height) return true;
        }
        return false;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    public final String toString() 
    {
        return "[" + x + "," + y + "," + width + "," + height + "]";
    }

    ////////////////////////////////////////////////////////////////////////////////
    
}
