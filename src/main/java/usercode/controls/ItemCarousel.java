/*
 * Vertical menu that shows as many items as fit in its bounds and scrolls a window over the full
 * id list. selectedIndex is the position in itemIds and activeIndex is the slot showing it. When
 * the selection moves past the top or bottom slot, activeIndex stays put and refreshItems relabels
 * every slot, so slot i shows itemIds[selectedIndex - activeIndex + i]. The active slot jumps
 * right by the cursor width, and the other slots slide back on each 40 ms scroll tick. Keys, taps
 * and drags move the selection, and activateSignal fires for the fire or left soft key or a tap on
 * the active slot.
 */
package usercode.controls;

import com.garsazo.engine.Resources;
import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.KeyState;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Painter;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Font;
import com.garsazo.sapi.SceneNode;

/**
 * Scrolling carousel of text items
 */
public final class ItemCarousel extends SceneNode {
    public ItemCarousel( Rect bounds,                                 
                         int[] itemIds) {   
        super(bounds);
        
        this.itemIds    = itemIds;
        activateSignal  = new KeyState();

        // The cursor width sets how far the active slot is pushed right and how wide the node
        // becomes.
        cursorImage = Resources.getImage(560);
        cursorWidth = cursorImage.width;
        layoutItems ();
        scrollTimer = new Timer (40, true);
        scrollTimer.tickEvent.addListener(this);
        scrollTimer.start();

        GameCanvas.keyPressedState .addListener(this);
        GameCanvas.keyRepeatState  .addListener(this);       
        GameCanvas.addListener(this);
    }

    /**
     * Builds one ChoiceButton per item that fits vertically, then spaces them. Divides by itemCount,
     * so at least one item must fit.
     */
    public final void layoutItems() {
        int availableHeight = bounds.height,
            usedHeight      = 0;

        itemCount = 0;
        for (int i = 0; i < itemIds.length; ++i) {
            ChoiceButton button = new ChoiceButton(bounds, Resources.getText(itemIds[i]), (Font) Resources.get(1073));
            if ((usedHeight += button.bounds.height) > bounds.height) {
                usedHeight -= button.bounds.height;
                break;
            }
            add(button);
            button.setSelected(selectedIndex == i);
            itemCount++;
        }
        
        // Centres the cursor on a slot, using the first slot's height for every slot.
        cursorOffsetY = (children[0].bounds.height - cursorImage.height) >> 1;
        
        // Leftover height is split into equal gaps. Example: availableHeight 100, three slots of 20
        // give spareHeight 40, step 13, gapsHeight 39, so the first slot starts at 6 plus half of
        // the 1 px remainder.
        int spareHeight = (availableHeight - usedHeight),
            step        = spareHeight / itemCount,
            gapsHeight  = itemCount * step,
            slotY       = step >> 1;
                    
        slotY += (spareHeight - gapsHeight) >> 1;
        // Every slot takes the width of the widest item text, so the slots share one width.
        int slotWidth = 0;
        for (int i = 0; i < itemIds.length; ++i)
            slotWidth = Math.max(slotWidth, new ChoiceButton(bounds, Resources.getText(itemIds[i]), (Font) Resources.get(1073)).bounds.width);
        for (int i = 0; i < itemCount; ++i)
            children[i].bounds.width = slotWidth;
        // The node is exactly one cursor plus one slot wide.
        bounds.width = cursorWidth + children[0].bounds.width;
        
        // align items within available space
        for (int i = 0; i < itemCount; ++i) {
            // 2-item view is spaced differently
            if (itemCount == 2) {
                children[i].bounds.moveTo(i == selectedIndex ? cursorWidth : 0, 2 * slotY);
                slotY += children[i].bounds.height + step / 30;
            } else {
                children[i].bounds.moveTo(i == selectedIndex ? cursorWidth : 0, slotY);
                slotY += children[i].bounds.height + step;
            }
        }
    }
    
    public final void paint(){
        Painter.drawImage(cursorImage, 0, children[activeIndex].bounds.y + cursorOffsetY);
    }

    public final void stepBack(int increment, boolean wrap) {
        // Example with 10 items in 4 slots: at item 2 in slot 0, stepping back one keeps slot 0
        // and relabels the slots with items 1 to 4.
        if (selectedIndex >= increment) {
            selectedIndex -= increment;

            if (activeIndex >= increment) {
                focusItem(activeIndex-increment);
            } else {
                refreshItems();
            }
            
        } else if (wrap) {
            // Wrapping jumps to the last item in the bottom slot. With 10 items in 4 slots, the
            // slots then show items 6 to 9.
            selectedIndex = itemIds.length - 1;
            focusItem(itemCount-1);
            refreshItems();
        }
    }

    public final void stepForward(int increment, boolean wrap) {
        // Moves only if the target stays inside the list. Otherwise it wraps to item 0 or, without
        // wrap, does nothing.
        if (selectedIndex < (itemIds.length - increment)) {
            selectedIndex += increment;

            if (activeIndex < (itemCount - increment)) {
                focusItem(activeIndex+increment);
            } else {
                refreshItems();
            }
            
        } else if (wrap) {
            selectedIndex = 0;
            focusItem(0);
            refreshItems();
        }
    }

    private final void focusItem(int index) {
        ((ChoiceButton) children[activeIndex]).setSelected(false);
        activeIndex = index;
        // Only the new slot moves right at once. The old one slides back through decayHighlights.
        children[activeIndex].bounds.x = cursorWidth;
        ((ChoiceButton) children[activeIndex]).setSelected(true);

        invalidate();
    }

    private final void decayHighlights() {
        for (int i = 0; i < itemCount; ++i) {
            if (children[i].bounds.x > 0 && activeIndex != i) {
                // Example: cursorWidth 20 moves a slot back 5 px per 40 ms tick, so it is back at
                // 0 after 4 ticks.
                children[i].bounds.x -= (cursorWidth >> 2);

                if (children[i].bounds.x < 0) {
                    children[i].bounds.x = 0;
                }
            }
        }
        invalidate();
    }

    public final void selectSlot(int index) {
        // A zero delta calls stepBack with 0, which refocuses the same slot.
        int deltaIndex = index - activeIndex;

        if (deltaIndex > 0) {
            stepForward(deltaIndex, true);

        } else {
            stepBack(-deltaIndex, true);
        }
    }

    public KeyState activateSignal;
    
    public int selectedIndex;
    private int activeIndex, itemCount;
    int cursorWidth;
    int cursorOffsetY;
    private  byte           dragDirection = -1;
    private int[] itemIds;
    private            Image                cursorImage;

    public final void handleEvent(Event ev) {        
        if (ev.dispatcher == GameCanvas.keyPressedState ||
            ev.dispatcher == GameCanvas.keyRepeatState) {
            // engine key codes: -6 left soft key, -5 fire, -2 down, -1 up
            switch (ev.intValue) {
            case -6:
            case -5:
                activateSignal.fire();
                break;
            case -2:
                stepForward(1, true);
                break;
            case -1:
                stepBack(1, true);
                break;
            }

        } else if (ev.dispatcher == GameCanvas.pointerPressedState) {
            for (int i = 0; i < itemCount; ++i) {
                if (children[i].bounds.contains(ev.x, ev.y)) {
                    // A tap on the highlighted slot activates it. A tap on any other slot only
                    // selects it.
                    if (i == activeIndex) {
                        activateSignal.fire();
                    } else {
                        selectSlot(i);
                    }
                    break;
                }
            }
            // Each press resets the drag direction, so the next drag outside the slots sets it
            // again.
            dragDirection = -1;
        }
        else if (ev.dispatcher == GameCanvas.pointerDraggedState) {
            for (int i = 0; i < itemCount; ++i) {
                if (children[i].bounds.contains(ev.x, ev.y)) {
                    if (i != activeIndex) {
                        selectSlot(i);
                    }
                    dragDirection = -1;
                    return;
                }
            }

            // The first drag outside any slot fixes the drag direction from the sign of delta,
            // and later drags keep it.
            if (dragDirection == -1)
                dragDirection = (byte)(ev.dy > 0 ? 1 : 0);

            // Once fixed at 1, a drag with a non-positive delta does nothing. Fixed at 0, every
            // such drag steps back without wrapping.
            if (ev.dy > 0 && dragDirection == 1)
                stepForward(1, false);
            else if (dragDirection == 0)
                stepBack(1, false);
                   
        } else if (scrollTimer != null && ev.dispatcher == scrollTimer.tickEvent) {
            decayHighlights();
        }      
        
    }
    
    Timer scrollTimer; 

    private final void refreshItems() {
        // index is the list position shown in slot 0.
        int index = selectedIndex - activeIndex;
        for (int i = 0; i < itemCount; ++i) {
            ((ChoiceButton) children[i]).setText(Resources.getText(itemIds[index++]));
        }
    }

    public final void release() {
        super.release();

        // release must run only once, since scrollTimer is nulled here.
        scrollTimer.stop();
        scrollTimer = null;
        
        GameCanvas.keyPressedState .removeListener(this);
        GameCanvas.keyRepeatState  .removeListener(this);
        GameCanvas.removeListener(this);
    }
}
