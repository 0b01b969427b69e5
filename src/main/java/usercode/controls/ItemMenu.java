/*
 * Shows a row of item slots over a backdrop and reveals them one at a time in a shuffled order.
 * Keys or taps step a cursor image through the items until the player confirms. buildWidgets
 * places the arrows, lays out the slots and loads the item images. It either shuffles a new order
 * into GameData.savedOrder or reads the saved one back up to its first -1. refreshCursor redraws
 * from the shared selected index after every step. Confirming detaches input and starts a one-shot
 * timer, and its tick pushes the transition event with a target set by whether the default item
 * was picked.
 */
package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.Listener;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.engine.KeyState;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Layout;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.LayoutItem;
import com.garsazo.sapi.TextBox;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.utils.Text;
import com.garsazo.utils.GameConfig;
import usercode.GameData;

/**
 * Carousel of item slots that the player steps through with keys or taps. It reads and writes
 * GameData.selectedIndex and GameData.savedOrder, so two menus built at once would share one
 * selection.
 */
public final class ItemMenu extends SceneNode implements Listener {
     
	// resources
	private int[][] resourceIds;
	/**
	 * captions[0] holds one caption per slot and captions[1] one text per item, indexed by the
	 * item's source index; when captions[0] is null, no captions are shown at all.
	 */
	private String[][] captions;
	/**
	 * Item images in display order; its length is the number of selectable positions and the
	 * modulus for wrapping the selection.
	 */
	private Image[] slotImages;
	
	// widgets	
	private LayoutPanel backdrop;
	private LayoutPanel leftArrow;
	private LayoutPanel rightArrow;
	private LayoutPanel[] slots;
	private Rect focusArea;
	private LayoutItem cursor;
	private TextBox caption;
	
	// game state
	private int revealedCount;
	/**
	 * Slot indices from GameConfig.shuffle, consumed one per blink tick through revealedCount.
	 */
	private int[] revealOrder;
	
	// helpers
	private Timer blinkTimer;
	private Timer timeoutTimer;
	int slotWidth;
	/**
	 * Display position of the item whose source index equals the order's length minus one;
	 * choosing it sends correctAnswer.
	 */
	int defaultIndex;
	/**
	 * Its event payload receives the outcome target and is pushed from the timeout tick.
	 */
	public KeyState transition;
	
	/**
	 * Passing true for randomizeSlots resets the selection and writes a new order; passing false
	 * restores the order already in GameData.savedOrder.
	 */
	public ItemMenu(Rect bounds, int[][] resourceIds,
	                String[][] captions, boolean randomizeSlots) {
		super(bounds);
		this.resourceIds = resourceIds;
		this.captions = captions;
		buildWidgets(randomizeSlots);
		
		// add the widgets with their animation flags
		add(backdrop); backdrop.align(3, true);
		add(leftArrow); leftArrow.align(4, true);
		add(rightArrow); rightArrow.align(8, true);
		// Children are added as backdrop, left arrow, right arrow, then slots; handleEvent tests
		// children by index, so this order decides which nodes gate pointer hits.
		for (int i = 0; i < slots.length; ++i) {
			add(slots[i]); slots[i].align(16, true);
		}
		revealedCount = 0;
		// The repeating 100 ms timer reveals one slot per tick as listed in revealOrder,
		// and it pauses after the last one.
		blinkTimer = new Timer(100, true);
		blinkTimer.tickEvent.addListener(this);
		blinkTimer.start();
		// One-shot 1000 ms timeout, started only when a choice is confirmed.
		timeoutTimer = new Timer(1000, false);
		timeoutTimer.tickEvent.addListener(this);
		transition = new KeyState();
		// Only canvas input is registered here; key listening is added by the first blink tick, so
		// keys have no effect before the first slot appears about 100 ms later.
		GameCanvas.addListener(this);
	}
	
	/**
	 * Each arrow is built from cell (1,0) of its own template and then moved to backdrop cell
	 * (0,2) or (0,3). It gets a finished listener so its animation can be reset in handleEvent.
	 */
	private final void buildWidgets(boolean randomize) {
		if (randomize) {
			// The selection is reset only for a new order; a restored order keeps the earlier
			// index pointing at the same item.
			GameData.selectedIndex = 0;
		}
		backdrop = new LayoutPanel(1823, GameConfig.screen);
		Layout template = (Layout)Resources.get(1824);
		leftArrow = new LayoutPanel(template, template.getCell(1, 0).getBounds());
		Rect cellBounds = backdrop.layout.getCell(0, 2).getBounds();
		leftArrow.bounds.moveTo(cellBounds.x, cellBounds.y);
		leftArrow.finishedEvent.addListener(this);
		leftArrow.playAnimation(0,1,8);
		leftArrow.reset();
		
		template = (Layout)Resources.get(1825);
		rightArrow = new LayoutPanel(template, template.getCell(1, 0).getBounds());
		cellBounds = backdrop.layout.getCell(0, 3).getBounds();
		rightArrow.bounds.moveTo(cellBounds.x, cellBounds.y);
		rightArrow.finishedEvent.addListener(this);
		rightArrow.playAnimation(0,1,8);
		rightArrow.reset();
		
		setArrowVisible((byte)0);
		layoutSlots(randomize);
		loadItems(randomize);
	}
	
	private final void loadItems(boolean randomize) {
		slotImages = new Image[resourceIds[1].length];
		int[] indices = null;
		if (randomize) {
			indices = GameConfig.shuffle(slotImages.length, slotImages.length);
			int i;
			for (i = 0; i < indices.length; ++i) {
				// Values are cast to byte, and GameData.savedOrder must be at least as long as
				// indices.
				GameData.savedOrder[i] = (byte)indices[i];
			}
			for (; i < GameData.savedOrder.length; ++i) {
				// The -1 padding is the terminator that the restore branch below stops at.
				GameData.savedOrder[i] = -1;
			}
		}
		else {
			int i;
			for (i = 0; i < GameData.savedOrder.length; ++i) {
				if (GameData.savedOrder[i] == -1) break;
			}
			// The restored length is the count before the first -1, or the whole array if none.
			// The loop below reads indices[i] for every item image, so the saved order must hold
			// at least resourceIds[1].length entries.
			indices = new int[i];
			for (int j = 0; j < i; ++j) {
				indices[j] = GameData.savedOrder[j];
			}
		}
		for (int i = 0; i < slotImages.length; ++i) {
			slotImages[i] = Resources.getImage(resourceIds[1][indices[i]]);
			// With indices {2,0,1}, the value 2 sits at position 0, so defaultIndex becomes 0. If
			// no entry matches, the field keeps its previous value.
			if (indices[i] == indices.length - 1) {
				defaultIndex = i;
			}
		}
		// The cursor's first bounds are kept as focusArea, so later re-centering uses this fixed
		// box and not the cursor's size after an image change.
		cursor = backdrop.layout.getCell(0, 4);
		focusArea = cursor.getBounds();
		refreshCursor();
	}
	
	private final void refreshCursor() {
		cursor.setImage(slotImages[GameData.selectedIndex]);
		// Centers the image in focusArea: a box 60 wide holding an image 40 wide gives adjX = 10.
		int adjX = (focusArea.width - cursor.getWidth()) >> 1;
		int adjY = (focusArea.height - cursor.getHeight()) >> 1;
		cursor.setX(focusArea.x + adjX);
		cursor.setY(focusArea.y + adjY);
		// captions[0] only gates the caption; its text comes from captions[1] through savedOrder,
		// which maps the display position to the source index.
		if (captions[0] != null) {
			if (caption == null) {
				caption = new TextBox(cursor.getBounds(),
				                       new Text(captions[1][GameData.savedOrder[GameData.selectedIndex]]),
				                       (Font)Resources.get(1073), 18);
				backdrop.add(caption);
			}
			else {
				caption.setArea(cursor.getBounds());
				caption.setText(new Text(captions[1][GameData.savedOrder[GameData.selectedIndex]]));
			}
		}
		invalidate();
	}

	private final void layoutSlot(LayoutPanel slot, Image image, String captionText) {
		LayoutItem node;
		// Shifts every row's image by half the difference between the cell width and slotWidth
		// (the first slot image's width); a cell 50 wide with slotWidth 40 gives offset 5.
		int slotImageWidth = slot.layout.getCell(0, 1).getWidth();
		int offset = (slotImageWidth - slotWidth) >> 1;
		Font font = null;
		if (captionText != null) {
			font = (Font)Resources.get(1073);
		}
		// Every row of the layout gets the same image in column 1 and, when a caption is given,
		// the same text and font in column 2.
		for (int i = 0; i < slot.layout.size(); ++i) {
			node = slot.layout.getCell(i, 1);
			node.setImage(image);
			node.setX(node.getX() + offset);
			if (captionText != null) {
				LayoutItem label = slot.layout.getCell(i, 2);
				label.setText(new Text(captionText));
				label.setFont(font);
			}
		}
	}

	private final void layoutSlots(boolean randomize) {
		slots = new LayoutPanel[resourceIds[0].length];
		slotWidth = Resources.getImage(resourceIds[0][0]).width;
		int leftWidth = 0;
		int leftCount = 0;
		int rightWidth = 0;
		int rightCount = 0;
		// Each image is tested against the running left width. With bounds 100 wide and images 40,
		// 40, 40, the first two go left (80) and the third goes right, since 120 is not below 100.
		for (int i = 0; i < resourceIds[0].length; ++i) {
			int imageWidth = Resources.getImage(resourceIds[0][i]).width;
			if ((leftWidth + imageWidth) < bounds.width) {
				leftWidth += imageWidth;
				++leftCount;
			}
			else {
				rightWidth += imageWidth;
				++rightCount;
			}
		}

		// first layout slots on right, if that exists
		int x = 0;
		// The right group uses template 1827 and the left group 1826. Both spread gap =
		// unusedSpace / count evenly between their images.
		if (rightCount > 0) {
			int unusedSpace = bounds.width - rightWidth;
			int gap = unusedSpace/rightCount;
			int filledSpace = gap * rightCount;

			Layout tmpl = (Layout)Resources.get(1827);
			for (int i = leftCount; i < leftCount + rightCount; ++i) {
				Image image = Resources.getImage(resourceIds[0][i]);
				if (i == leftCount) {
					// The first slot starts half a gap in, plus half the rounding remainder. The
					// term ((screen width - image width) >> 1) offsets for the LayoutPanel being sized
					// to the full screen. With an unusedSpace of 50 over 3 slots, gap is 16, the
					// remainder is 2, and the start is 8+1.
					x = (gap >> 1) + ((unusedSpace - filledSpace) >> 1) -
					    ((GameConfig.screen.width - image.width) >> 1);
				}
				Layout sheet = Layout.copy(tmpl);
				slots[i] = new LayoutPanel(sheet, GameConfig.screen);
				slots[i].bounds.x = x;
				layoutSlot(slots[i], image,
				           captions[0] != null ? captions[0][i] : null);
				x += image.width + gap;
			}
		}
		
		// next layout slots on left
		int unusedSpace = bounds.width - leftWidth;
		// Needs leftCount above zero, so the first slot image must be narrower than bounds.width.
		int gap = unusedSpace/leftCount;
		int filledSpace = gap * leftCount;

		Layout tmpl = (Layout)Resources.get(1826);
		for (int i = 0; i < leftCount; ++i) {
			Image image = Resources.getImage(resourceIds[0][i]);
			if (i == 0) {
				// The same start formula as the right group, so both rows are centered by the same
				// rule.
				x = (gap >> 1) + ((unusedSpace - filledSpace) >> 1) -
				    ((GameConfig.screen.width - image.width) >> 1);
			}
			Layout sheet = Layout.copy(tmpl);
			slots[i] = new LayoutPanel(sheet, GameConfig.screen);
			slots[i].bounds.x = x;
			layoutSlot(slots[i], image,
			           captions[0] != null ? captions[0][i] : null);
			x += image.width + gap;
		}
		// The order covers every slot, so the blink timer reveals each slot once.
		revealOrder = GameConfig.shuffle(slots.length, slots.length);
	}
	
	// 0 hides the arrow, 2 shows image 937, any other value image 938
	private final void setArrowVisible(byte state) {
		// Backdrop cell (0,1) holds the result arrow image.
		LayoutItem arrow = backdrop.layout.getCell(0, 1);
		if (state == 0) {
			arrow.setVisible(false);
		}
		else {
			arrow.setVisible(true);
			arrow.setImage(Resources.getImage(state == 2
			                            ? 937
			                            : 938));
			invalidate();
		}
	}

	@Override
	public final void handleEvent(Event e) {
		// Key codes -4 and -3 step right and left with wrap-around: with 4 items, index 3 goes to
		// 0 and index 0 goes to 3.
		if (e.dispatcher == GameCanvas.keyPressedState) {
			switch (e.intValue) {
				// Both soft keys confirm. Key and pointer input stop here, and the arrow shows 937
				// on a hit or 938 otherwise until the timer fires.
				case -6:
				case -5:
					// Both listeners are dropped so no further input can change the selection
					// before the timeout fires.
					GameCanvas.keyPressedState.removeListener(this);
					GameCanvas.removeListener(this);
					setArrowVisible(GameData.selectedIndex == defaultIndex
					                ? (byte)2
					                : (byte)1);
					timeoutTimer.start();
					break;
				case -4:
					rightArrow.pulse();
					++GameData.selectedIndex;
					GameData.selectedIndex %= slotImages.length;
					refreshCursor();
					break;
				case -3:
					leftArrow.pulse();
					--GameData.selectedIndex;
					if (GameData.selectedIndex < 0) {
						GameData.selectedIndex = slotImages.length - 1;
					}
					refreshCursor();
					break;
			}
		}
		else if (e.dispatcher == GameCanvas.pointerPressedState) {
			// Scans the first slotImages.length children for one that contains the point. Only
			// then are the right arrow, left arrow and focus area tested, in that order, and the
			// break makes a tap act at most once.
			for (int i = 0; i < slotImages.length; ++i) {
				if (children[i].bounds.contains(e.x, e.y)) {
					if (rightArrow.bounds.contains(e.x, e.y)) {
						rightArrow.pulse();
						++GameData.selectedIndex;
						GameData.selectedIndex %= slotImages.length;
						refreshCursor();
					}
					else if (leftArrow.bounds.contains(e.x, e.y)) {
						leftArrow.pulse();
						--GameData.selectedIndex;
						if (GameData.selectedIndex < 0) {
							GameData.selectedIndex = slotImages.length - 1;
						}
						refreshCursor();
					}
					else if (focusArea.contains(e.x, e.y)) {
						GameCanvas.removeListener(this);
						GameCanvas.keyPressedState.removeListener(this);
						setArrowVisible(GameData.selectedIndex == defaultIndex
						                ? (byte)2
						                : (byte)1);
						timeoutTimer.start();
					}
					break;
				}
			}
		}
		else if (e.dispatcher == leftArrow.finishedEvent) {
			// The arrow is reset only when its animation ends on the last layout row, so each
			// pulse starts from the same state.
			if (leftArrow.row == leftArrow.layout.size() - 1) {
				leftArrow.reset();
			}
		}
		else if (e.dispatcher == rightArrow.finishedEvent) {
			if (rightArrow.row == rightArrow.layout.size() - 1) {
				rightArrow.reset();
			}
		}
		else if (blinkTimer != null && e.dispatcher == blinkTimer.tickEvent) {
			// Key listening is re-added on every reveal tick, so keys keep working throughout the
			// reveal, but not once a choice is confirmed and the timeout runs.
			slots[revealOrder[revealedCount++]].playAnimation(0, 1, 4);
			if (revealedCount == revealOrder.length) {
				blinkTimer.pause();
			}
			if (!timeoutTimer.active) {
				GameCanvas.keyPressedState.addListener(this);
			}
		}
		else if (timeoutTimer != null && e.dispatcher == timeoutTimer.tickEvent) {
			// The scene change goes to correctAnswer when the default item was chosen, and to
			// missTarget otherwise.
			transition.event.payload = GameData.selectedIndex == defaultIndex
			                             ? GameData.correctAnswer
			                             : GameData.missTarget;
			// timeoutTimer does not repeat, so the outcome is pushed once per confirm.
			transition.pushEvent();
		}
	}
	
	@Override
	public final void release() {
		// Both timers are stopped and cleared; handleEvent checks them for null, so a late tick is
		// ignored.
		super.release();
		GameCanvas.keyPressedState.removeListener(this);
		GameCanvas.removeListener(this);
		blinkTimer.stop(); blinkTimer = null;
		timeoutTimer.stop(); timeoutTimer = null;
	}
}
