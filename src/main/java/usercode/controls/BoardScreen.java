/*
 * Runs one sliding-block level: the player piece moves a fixed distance on each game-loop tick in
 * the chosen direction until a block stops it, it enters the exit the right way, or it leaves the
 * screen. loadLevel turns the layout cells into typed collision rects. onTick asks tryMove whether
 * the next step is free, and tryMove uses computeSlide on each block to snap the player flush
 * against whatever it would hit. Position, direction, the moving flag and removed trap blocks are
 * copied into GameData.saved so the constructor can restore a level in progress. Up to three
 * timers animate the trap pickup, the flickering cells and the two linked portal cells, and
 * release stops all of them.
 */
package usercode.controls;

import com.garsazo.engine.Resources;
import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.GameLoop;
import com.garsazo.engine.KeyState;
import com.garsazo.engine.Listener;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Callback;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Painter;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Layout;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.LayoutItem;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.utils.GameConfig;
import usercode.GameData;

public final class BoardScreen extends SceneNode implements Listener, Callback {
    /**
     * winEvent fires without a payload when the player enters the exit heading the required way.
     * deathEvent carries a rect and the direction when the player leaves the screen.
     */
    public KeyState winEvent, deathEvent;
    /**
     * Static, so every BoardScreen shares this flag. New moves are refused while it is true, and
     * it is cleared when a move ends, on death and on release.
     */
    public static boolean moving;
    /**
     * Pixels moved on the latest tick.
     */
    public int stepSize;

    public BoardScreen(Rect bounds, int layoutId, boolean restoreState) {
        super(bounds);
        levelId = layoutId;

        winEvent = new KeyState();
        deathEvent = new KeyState();

        // These offsets must be set before loadLevel runs, because it adds them to every block
        // rect and to the player start, shifting layout positions by the gap between the content
        // area and this node's origin.
        offsetX = GameConfig.contentArea.x - bounds.x;
        offsetY = GameConfig.contentArea.y - bounds.y;

        loadLevel(levelId);

        if (restoreState) {
            // Saved slots: 0 is x, 1 is y, 2 is direction, 3 is the moving flag, and from slot 4
            // on come the indices of removed trap blocks, ending at the first zero.
            playerBounds.moveTo(GameData.saved[0], GameData.saved[1]);
            direction = GameData.saved[2];
            moving    = GameData.saved[3] != 0;

            for (int i = 4; i < GameData.saved.length; ++i) {
                if (GameData.saved[i] != 0) {
                    // A restored removal drops the block's collision rect and hides its cell, the
                    // same result as a finished pickup animation.
                    blockBounds[GameData.saved[i]] = null;
                    levelMap.getCell(0, GameData.saved[i]).setVisible(false);
                    // saveIndex ends on the last restored slot, so new removals are appended after
                    // it.
                    saveIndex = i;
                } else {
                    break;
                }
            }
            if (moving) {
                // A slide that was under way continues from the restored position on the next
                // tick.
                GameLoop.addTicker(this);
            }
        }
        GameCanvas.keyPressedState.addListener(this);
    }
    
	public final void loadLevel(int layoutId) {
		int spoofCount = 0,
		    fallCount  = 0;

		Resources.preload(layoutId);
		// The player rect takes its size from the first frame of sprite row 0. Its position is set
		// later, by the start cell.
		Image playerImage = Resources.getImage(pieceIds[0][0]);
    playerBounds = new Rect(0, 0, playerImage.width, playerImage.height);

    levelMap = Layout.copy((Layout)Resources.get(layoutId));
    // Both arrays are indexed by layout cell. Cells that are not blocks keep a null rect, which
    // computeSlide treats as no hit, so their type value of 0 is never read.
    blockBounds = new Rect[levelMap.ids.length];
    blockTypes  = new byte[levelMap.ids.length];

    for (byte i = 0; i < levelMap.ids.length; ++i) {
        LayoutItem cell = levelMap.getCell(0, i);

        // Only cells of kind 0 are classified.
        if (cell == null || cell.kind != 0) {
            continue;
        }

        if (levelMap.ids[i] == 699 ||
            levelMap.ids[i] == 700 ||
            levelMap.ids[i] == 701 ||
            levelMap.ids[i] == 702) {
            blockBounds[i] = new Rect(cell.getBounds());
            blockTypes[i] = BLOCK_VOID;

        } else if (levelMap.ids[i] == 703 ||
                   levelMap.ids[i] == 704 ||
                   levelMap.ids[i] == 705 ||
                   levelMap.ids[i] == 706) {
            blockBounds[i] = new Rect(cell.getBounds());
            blockTypes[i] = BLOCK_WIN;
            // With several exit cells, the last one in layout order sets winDirection for all of
            // them.
            switch (levelMap.ids[i]) {
            case 706:
                winDirection = DIRECTION_SOUTH;
                break;
            case 703:
                winDirection = DIRECTION_NORTH;
                break;
            case 705:
                winDirection = DIRECTION_WEST;
                break;
            case 704:
                winDirection = DIRECTION_EAST;
                break;
            }
        } else if (levelMap.ids[i] == 752) {
            blockBounds[i] = new Rect(cell.getBounds());
            blockTypes[i] = BLOCK_SPOOF;
            // Portal cells are paired in tryMove by these two indices, and cycleTimer animates
            // them.
            spoofIndices[spoofCount++] = i;
            cycleSprites[spoofCount-1] = levelMap.getCell(0, i);
        } else if (levelMap.ids[i] == 710) {
            blockBounds[i] = new Rect(cell.getBounds());
            blockTypes[i] = BLOCK_TRAP;
        } else if (levelMap.ids[i] == 751) {
            blockBounds[i] = new Rect(cell.getBounds());
            blockTypes[i] = BLOCK_FALL;
            // Falling cells are listed for setFlicker, where a zero entry ends the list.
            flickerIndices[fallCount++] = i;
        } else if (levelMap.ids[i] >= 712 && levelMap.ids[i] <= 750) {
            // The start cell places the player and is then hidden, since paint draws the player
            // itself.
            setPlayerPosition(offsetX + cell.getX(), offsetY + cell.getY());
            cell.setVisible(false);
        }

        if (blockBounds[i] != null) {
                blockBounds[i].translate(offsetX, offsetY);
        }
    }

    LayoutPanel mapPanel = new LayoutPanel(levelMap, GameConfig.contentArea);
    mapPanel.playAnimation(0, 1, 4);

    // A zero first entry means no falling cell was listed, so no flicker timer is made. The portal
    // check below works the same way.
    if (flickerIndices[0] > 0) {
        flickerTimer = new Timer(1000, true);
        flickerTimer.tickEvent.addListener(this);
        flickerTimer.start();
    }

    if (spoofIndices[0] > 0) {
        cycleTimer = new Timer(100, true);
        cycleTimer.tickEvent.addListener(this);
        cycleTimer.start();
    }

    add(mapPanel);
}
    
    public final void paint() {
        // direction/2 maps south and north to row 0 of pieceIds, and east and west to row 1.
        Painter.drawImage(Resources.getImage(pieceIds[direction/2][frameIndex]),
                           playerBounds.x, playerBounds.y);
    }
    
    public final void handleEvent(Event ev) {
        if (ev.dispatcher == GameCanvas.keyPressedState) {
                // A key only starts a move from rest. A slide in progress cannot be redirected.
                if (!moving) {
                        // engine key codes: -1 up, -2 down, -3 left, -4 right
                        switch (ev.intValue) {
                        case -1:
                                direction = DIRECTION_NORTH;
                                break;
                        case -2:
                                direction = DIRECTION_SOUTH;
                                break;
                        case -3:
                                direction = DIRECTION_WEST;
                                break;
                        case -4:
                                direction = DIRECTION_EAST;
                                break;
                        default:
                                return;
                        }

                        moving    = true;
                        GameLoop.addTicker(this);
                        // Direction and the moving flag are saved together, so a restore resumes
                        // the slide.
                        GameData.saved[2] = direction;
                        GameData.saved[3] = 1;
                }
        } else {
            if (trapTimer != null && ev.dispatcher == trapTimer.tickEvent) {
                // Every 100 ms tick shows the next pickup image, 707 and then 708, centred on the
                // trap block. The tick after that removes the block.
                if (nextPickupId < 709) {
                    final Image pickupImage = Resources.getImage(nextPickupId++);
                    LayoutItem pickupCell = levelMap.getCell(0, pickedIndex);
                    pickupCell.setImage(pickupImage);
                    // Removes the offset to get back to layout coordinates and centres the image
                    // on the block. Example: block height 20 and image height 30 put the image 5
                    // px above the block top.
                    pickupCell.setY(-offsetY + blockBounds[pickedIndex].y - ((pickupCell.getHeight() - blockBounds[pickedIndex].height) >> 1));
                    pickupCell.setX(-offsetX + blockBounds[pickedIndex].x - ((pickupCell.getWidth()  - blockBounds[pickedIndex].width) >> 1));
                } else {
                    levelMap.getCell(0, pickedIndex).setVisible(false);
                    // prevent touch
                    blockBounds[pickedIndex] = null;
                    trapTimer.stop();
                    trapTimer = null;

                    GameData.saved[3] = 0;
                    // Appends the removed block after the 4 header slots and any restored entries.
                    // GameData.saved must have room, or this throws.
                    GameData.saved[++saveIndex] = pickedIndex;
                }
                invalidate();
                
                return;
            }
            if (flickerTimer != null && ev.dispatcher == flickerTimer.tickEvent) {
                // Every second the falling cells toggle between shown and hidden.
                flickerOn = !flickerOn;
                setFlicker(flickerOn);
                invalidate();

                return;
            }
            if (cycleTimer != null && ev.dispatcher == cycleTimer.tickEvent) {
                // cycleIndex runs from 0 to 8, and the modulo below folds 8 onto 0.
                if (++cycleIndex > cycleIds.length) {
                    cycleIndex = 0;
                }
                // The two portal cells show frames half a cycle apart. Example: cycleIndex 1 shows
                // frame 5 on the first cell and frame 1 on the second.
                cycleSprites[0].setImage(Resources.getImage(cycleIds[(cycleIndex + (cycleIds.length >> 1)) % cycleIds.length]));
                cycleSprites[1].setImage(Resources.getImage(cycleIds[cycleIndex % cycleIds.length]));
                invalidate();
            }
        }        
    }
    
    public final void onTick(int delta) {
        // Integer maths: delta 40 gives 6 px, while any delta below 7 gives 0, so the player does
        // not advance that tick.
        stepSize = 15 * delta / 100;
        // The rect from before the step is kept, so the dirty area below covers both the old and
        // the new position.
        nextBounds = new Rect(playerBounds);
        moving  = tryMove(direction, stepSize);

        // The position is saved before this tick's step is applied, so while moving the saved
        // position trails the drawn one by one step.
        GameData.saved[3] = moving ? 1 : 0;
        GameData.saved[0] = playerBounds.x;
        GameData.saved[1] = playerBounds.y;

        if (moving) {
            switch (direction) {
            case DIRECTION_SOUTH:
                playerBounds.translate(0, stepSize);
                break;
            case DIRECTION_NORTH:
                playerBounds.translate(0, -stepSize);
                break;
            case DIRECTION_EAST:
                playerBounds.translate(stepSize, 0);
                break;
            case DIRECTION_WEST:
                playerBounds.translate(-stepSize, 0);
                break;
            }

            // South and east move the frame forward by stepSize, north and west move it backwards,
            // wrapping on the row length of 19. Example: frame 5, step 3, heading north gives (19
            // + 5 - 3) % 19 = 2.
            frameIndex = (byte) ((direction % 2 == 0 ? frameIndex + stepSize : pieceIds[direction/2].length + frameIndex - stepSize ) % pieceIds[direction/2].length);
            // abs keeps the index non-negative when stepSize is larger than the row length plus
            // the frame.
            frameIndex = (byte) GameConfig.abs(frameIndex);
        } else {
            // The ticker is dropped once a step is refused, and a new key or setHeading adds it
            // again.
            GameLoop.removeTicker(this);
        }

        nextBounds.union(playerBounds);
        markDirty(nextBounds);
    }

    private final void setPlayerPosition(int x, int y) {
        playerBounds.x = x;
        playerBounds.y = y;
    }

    /**
     * The constructor replaces these offset initializers before loadLevel runs.
     */
    private int direction,
        offsetX = GameConfig.contentArea.x, offsetY = GameConfig.contentArea.y;

    private final boolean handleDeath(Rect box) {
        // The player survives while any part of its rect touches the screen rectangle, edges
        // included. Only a rect wholly outside counts as death.
        if (box.y + box.height >= 0 &&
            box.y <= GameConfig.screen.height &&
            box.x + box.width >= 0 &&
            box.x <= GameConfig.screen.width) {
            return false;
        }

        System.out.println("You're DEAD! top:" + box.y + 
                           " left:" + box.x);
                           
        invalidate();
        moving = false;
        // The payload gets its own rect, so listeners see the position at the moment of death.
        deathEvent.event.payload = new Object[]{new Rect(playerBounds), new Integer(direction)};
        deathEvent.fire();
        
        return true;
    }
    
    private final boolean tryMove(int direction, int stepSize) {
    // handle walking over the edge
        if (handleDeath(playerBounds)) {
            return false;
        }

        // Blocks are checked in layout order, and the first block hit decides the result. A false
        // return ends the slide.
        for (int i = 0; i < blockBounds.length; ++i) {
                computeSlide(playerBounds, blockBounds[i], direction, stepSize);

            if (blockHit) {
                switch (blockTypes[i]) {
                case BLOCK_VOID:
                        // A wall snaps the player flush against it, using the gap from
                        // computeSlide.
                        playerBounds.translate(moveDx, moveDy);
                        return false;
                case BLOCK_TRAP:
                        // While a trap is still animating, another trap does not start. The player
                        // just stops.
                        if (trapTimer == null || !trapTimer.active) {
                                playerBounds.translate(moveDx, moveDy);
                                selectPickup((byte) i);
                                trapTimer = new Timer(100, true);
                                trapTimer.tickEvent.addListener(this);
                                trapTimer.start();
                        }
                        return false;
                case BLOCK_FALL:
                        // A falling cell acts as a wall while its cell reports blocked. Otherwise
                        // the player passes over it and the flicker is paused so the cells keep
                        // their state.
                        if (levelMap.getCell(0, i).isBlocked()) {
                                playerBounds.translate(moveDx, moveDy);
                                return false;
                        } else {
                            if (flickerTimer.active) {
                                flickerTimer.pause();
                            }
                            return true;
                        }
                case BLOCK_SPOOF:
                    System.out.println("spooooof!");
                    // Portal: the player is lined up with the other portal cell on the cross axis
                    // and placed just past its far side in the direction of travel. It then keeps
                    // moving.
                    switch (direction) {
                    case DIRECTION_SOUTH:
                        playerBounds.alignHorizontal(blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]], false);
                        playerBounds.y = blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]].y + blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]].height;
                        break;
                    case DIRECTION_NORTH:
                        playerBounds.alignHorizontal(blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]], false);
                        playerBounds.y = blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]].y - playerBounds.height;
                        break;
                    case DIRECTION_EAST:
                        playerBounds.alignVertical(blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]], false);
                        playerBounds.x = blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]].x + blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]].width;
                        break;
                    case DIRECTION_WEST:
                        playerBounds.alignVertical(blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]], false);
                        playerBounds.x = blockBounds[i == spoofIndices[0]?spoofIndices[1]:spoofIndices[0]].x - playerBounds.width;
                        break;
                    }
                    return true;                
                case BLOCK_WIN:
                    // Entering the exit in winDirection wins: the player is centred on it and key
                    // input stops. From any other side the exit is a wall.
                    if (winDirection == direction) {
                        System.out.println("you win!");
                        playerBounds.centerIn(blockBounds[i]);
                        invalidate();

                        winEvent.fire();
                        GameCanvas.keyPressedState.removeListener(this);
                    }
                    playerBounds.translate(moveDx, moveDy);
                    return false;
                default:
                    break;
                }
            }
            // Every block examined without an early return resumes a paused flicker. The flicker
            // therefore stays paused only on ticks that end on a passable falling cell.
            if (flickerTimer != null && !flickerTimer.active) {
                flickerTimer.resume();
            }
        }
        return true;
    }

    private final void selectPickup(byte index) {
        pickedIndex = index;
        // The trap animation starts from image 707, and handleEvent steps it up to 709.
        nextPickupId = 707;
    }

    /**
     * Sets moveDx and moveDy to the gap from the player's leading edge to the block, but only if
     * this step would overlap it. Example: going south with bottom 40, block y 45 and step 6 gives
     * moveDy 5. blockHit tells whether it would, as a player flush against the block has gap 0.
     */
    public final void computeSlide(Rect playerBounds,
                             Rect blockRect,
                             int direction,
                             int stepSize) {
        moveDx = moveDy = 0;
        blockHit = false;
        Rect nextPlayerBounds = new Rect(playerBounds);

        if (blockRect == null) return;
        switch (direction) {
        case DIRECTION_SOUTH:
            nextPlayerBounds.translate(0, stepSize);
            moveDy = blockRect.y - playerBounds.getBottom();
            break;

        case DIRECTION_NORTH:
            nextPlayerBounds.translate(0, -stepSize);
            moveDy = blockRect.getBottom() - playerBounds.y;
            break;

        case DIRECTION_EAST:
            nextPlayerBounds.translate(stepSize, 0);
            moveDx = blockRect.x - playerBounds.getRight();
            break;

        case DIRECTION_WEST:
            nextPlayerBounds.translate(-stepSize, 0);
            moveDx = blockRect.getRight() - playerBounds.x;
            break;
        }

        if (!(blockHit = nextPlayerBounds.intersects(blockRect))) {
            moveDx = moveDy = 0;
        }
    }
    
    private final void setFlicker(boolean flickerOn) {
        // Stops at the first zero entry.
        for (int i = 0; i < flickerIndices.length; ++i) {
            if (flickerIndices[i] == 0 ) return;
            levelMap.getCell(0, flickerIndices[i]).setVisible(flickerOn);
        }
    }

    /**
     * Takes the ArrowPad direction values. Like a key, it only starts a move from rest, and it
     * ignores 0 and unknown values.
     */
    public final void setHeading(int direction) {
        if (moving) return;
        // pad codes: 1 up, 2 right, 3 down, 4 left
        switch (direction) {
            case 1: this.direction = DIRECTION_NORTH; break;
            case 2: this.direction = DIRECTION_EAST; break;
            case 3: this.direction = DIRECTION_SOUTH; break;
            case 4: this.direction = DIRECTION_WEST; break;
            default: return;
        }
        moving    = true;
        GameLoop.addTicker(this);
        GameData.saved[2] = this.direction;
        GameData.saved[3] = 1;
    }
    
    public final void release() {
        super.release();
        // Timers, the level's resources, the key listeners and the ticker are all detached. The
        // shared moving flag is cleared so the next board accepts input.
        moving = false;

        if (flickerTimer != null) {
            flickerTimer.stop();
            flickerTimer = null;
        }

        if (trapTimer != null) {
            trapTimer.stop();
            trapTimer = null;
        }

        if (cycleTimer != null) {
            cycleTimer.stop();
            cycleTimer = null;
        }

        Resources.unload(levelId);
        
        GameCanvas.keyPressedState.removeListener(this);
        GameCanvas.keyReleasedState.removeListener(this);
        GameLoop.removeTicker(this);
    }
    
    private final static byte DIRECTION_WEST = 3;
    private final static byte DIRECTION_EAST = 2;
    /**
     * Values 0 to 3: direction/2 picks the sprite row and direction % 2 the animation sense.
     */
    private final static byte DIRECTION_SOUTH = 0;
    private final static byte DIRECTION_NORTH = 1;

    /**
     * BLOCK_VOID shares 0 with the default value of blockTypes entries.
     */
    private final static byte BLOCK_VOID  = 0,
        BLOCK_WIN   = 1,
        BLOCK_TRAP  = 2,
        BLOCK_FALL  = 4,
        BLOCK_SPOOF = 3;

    /**
     * Last used slot of GameData.saved, so the first removal goes to slot 4.
     */
    private int saveIndex = 3;
    
    /**
     * Row 0 is used while moving south or north, row 1 while moving east or west. Each row has 19
     * frames.
     */
    private int[][] pieceIds = {
        {
            712,
            713,
            714,
            715,
            716,
            717,
            718,
            719,
            720,
            721,
            722,
            723,
            724,
            725,
            726,
            727,
            728,
            729,
            730
        },
        {
            732,
            733,
            734,
            735,
            736,
            737,
            738,
            739,
            740,
            741,
            742,
            743,
            744,
            745,
            746,
            747,
            748,
            749,
            750
            }
    };

    private int[]                   cycleIds = {
            752,
            753,
            754,
            755,
            756,
            757,
            758,
            759
    };

    private byte cycleIndex = 0;
    /**
     * The two portal cells, in layout order.
     */
    private LayoutItem[]           cycleSprites = new LayoutItem[2];
    private Rect[]       blockBounds;
    private byte         blockTypes[];
    /**
     * Layout indices of the two portal cells. A zero first entry means there are none.
     */
    private byte         spoofIndices[] = new byte[2], winDirection;
    
    private byte          frameIndex = 0,
                          pickedIndex,
                          flickerIndices[] = new byte[10];
    
    private int                   levelId,
                          nextPickupId,
                          moveDx = 0, moveDy = 0;
    private boolean       flickerOn, blockHit;
    private Rect          playerBounds,
                          nextBounds;
    
    private Layout            levelMap;
    private Timer                trapTimer, flickerTimer, cycleTimer;
}
