/*
 * Draws a bordered panel around a text box. When the text has lines, it adds up and down arrow
 * buttons and a scroll thumb that follows the text box's top line. Up and down keys, including key
 * repeats, and vertical drags scroll the text and light an arrow. A 200 ms one-shot timer then
 * restores both arrow images. Listeners for keys, key repeats and canvas input are added in the
 * constructor and removed in release.
 */
package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Painter;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.TextBox;
import com.garsazo.utils.Text;

public final class ScrollDialog extends SceneNode {
	// resources
	private Image topLeftCorner, topRightCorner;
	private Image bottomLeftCorner, bottomRightCorner;
	private Image thumb;
	private Image upArrow, downArrow;
	
	// widgets
	private TextBox textBox;
	private ImageView upButton;
	private ImageView downButton;

	// others
	private Timer scrollTimer;
	private byte dragDirection = -1;
	// last scroll direction

	
	public ScrollDialog(Rect bounds, Text text) {
		super(bounds);

		// dialog corners
		bottomLeftCorner = Resources.getImage(539);
		bottomRightCorner = Resources.getImage(540);
		topLeftCorner = Resources.getImage(541);
		topRightCorner = Resources.getImage(542);

		// thumb and scroll arrows
		thumb = Resources.getImage(1068);
		upArrow = Resources.getImage(565);
		downArrow = Resources.getImage(567);

		// text box content
		Font font = (Font)Resources.get(1073);
		// The text box is inset by half a corner on each side: with a 16×16 corner it starts at
		// (8,8) and is 16 narrower and 16 shorter than the dialog.
		textBox = new TextBox(new Rect(bottomLeftCorner.width/2, bottomLeftCorner.height/2,
		                                       this.bounds.width - bottomLeftCorner.width,
		                                       this.bounds.height - bottomLeftCorner.height),
		                                  text, font, 17);
		add(textBox);
		// The buttons and scrollTimer exist only when the text has lines and stay null otherwise,
		// so every later use checks lineCount first.
		if (textBox.lineCount() != 0) {
			int thumbMargin = 11;
			// With an arrow 14 wide, buttonOffset is 11 + (14-4)/2 = 16, placing both buttons 16
			// pixels in from the right edge.
			int buttonOffset = thumbMargin + ((upArrow.width - 2 - 2)/2);
	
			upButton = new ImageView(new Rect(this.bounds.width - buttonOffset, topRightCorner.height,
			                                        upArrow.width, upArrow.height), upArrow);
			downButton = new ImageView(new Rect(this.bounds.width - buttonOffset, this.bounds.height - topRightCorner.height - upArrow.height,
			                                          upArrow.width, upArrow.height), downArrow);
			add(upButton);
			add(downButton);
			scrollTimer = new Timer(200, false);
			scrollTimer.tickEvent.addListener(this);
		}

		// Listeners are added even for empty text, so keys still reach handleEvent.
		GameCanvas.keyPressedState.addListener(this);
		GameCanvas.keyRepeatState.addListener(this);
		GameCanvas.addListener(this);
	}

	@Override
	public final void paint() {
		// Corners go at the four ends, three fills cover the top strip, the middle band and the
		// bottom strip between them, and outline lines run along each edge between the corners.
		Painter.drawImage(bottomLeftCorner, 0, bounds.height - bottomLeftCorner.height);
		Painter.drawImage(bottomRightCorner, bounds.width - bottomRightCorner.width, bounds.height - bottomRightCorner.height);
		Painter.drawImage(topLeftCorner, 0, 0);
		Painter.drawImage(topRightCorner, bounds.width - topRightCorner.width, 0);
		Painter.setColor(0xFF91A5FF);
		Painter.fillRect(topLeftCorner.width, 0,
		                bounds.width - 2 * topLeftCorner.width, topLeftCorner.height);
		Painter.fillRect(0, topLeftCorner.height,
		                bounds.width, bounds.height - 2 * bottomLeftCorner.height);
		Painter.fillRect(bottomLeftCorner.width, bounds.height - bottomLeftCorner.height,
		                bounds.width - 2 * bottomRightCorner.width, bottomLeftCorner.height);
		Painter.setColor(0xFF001264);
		Painter.drawLine(topLeftCorner.width, 0,
		                bounds.width - topLeftCorner.width, 0);
		Painter.drawLine(bounds.width - 1, topLeftCorner.height,
		                bounds.width - 1, bounds.height - topLeftCorner.height);
		Painter.drawLine(bottomLeftCorner.width, bounds.height - 1,
		                bounds.width - bottomLeftCorner.width, bounds.height - 1);
		Painter.drawLine(0, topLeftCorner.height,
		                0, bounds.height - bottomLeftCorner.height);
		
		if (textBox.lineCount() != 0) {
			int x = bounds.width - 7;
			Painter.setColor(0xFF001264);
			Painter.drawLine(x,     topRightCorner.height + 2 * upArrow.height,
			                x,     bounds.height - topLeftCorner.height - 2 * upArrow.height);
			Painter.drawLine(x - 2, topRightCorner.height + 2 * upArrow.height,
			                x - 2, bounds.height - topLeftCorner.height - 2 * upArrow.height);
	
			System.out.println("pos:" + (topRightCorner.height
			       + textBox.topLine() * (bounds.height - topLeftCorner.height)
			       / textBox.lineCount()));
			
			// The thumb y is top + 2·arrow + topLine·track/lineCount. With height 200, corner 10,
			// arrow 12 the track is 132, so topLine 5 of 20 gives 10+24+33 = 67. Multiplying
			// before dividing keeps the fraction from truncating to zero.
			Painter.drawImage(thumb, x - thumb.width + 2,
			             topRightCorner.height + 2 * upArrow.height
			             + textBox.topLine()
			                * (bounds.height - 2 * topLeftCorner.height - 4 * upArrow.height)
			                / textBox.lineCount());
		}
	}
	
	@Override
	public final void handleEvent(Event e) {
		if (e.dispatcher == GameCanvas.keyPressedState || e.dispatcher == GameCanvas.keyRepeatState) {
			System.out.println("key event");
			// Code -2 scrolls down and -1 scrolls up. Key repeats come through the same branch, so
			// a held key keeps scrolling.
			switch (e.intValue) {
				case -2:
					textBox.scrollDown();
					highlightButton(-2, true);
					break;
				case -1:
					textBox.scrollUp();
					highlightButton(-1, true);
					break;
			}
		}
		else if (e.dispatcher == GameCanvas.pointerDraggedState) {
			// Returning on empty text happens before scrollTimer is touched, since it is null
			// then. A drag inside the text box restarts the timer and clears dragDirection so this
			// event's dy picks the direction.
			for (int i = 0; i < textBox.visibleLines(); ++i) {
				if (textBox.bounds.contains(e.x, e.y)) {
					if (i == textBox.visibleLines()) {
						break;
					}
					else if (textBox.lineCount() == 0) {
						return;
					}
					scrollTimer.start();
					dragDirection = -1;
				}
			}
			if (dragDirection == -1) {
				// Direction 1 is chosen when dy is positive, 0 otherwise.
				dragDirection = (e.dy > 0
				                 ? (byte)1
				                 : (byte)0);
			}
			// Direction 1 scrolls only while dy stays positive; direction 0 scrolls down on any
			// dy.
			if (e.dy > 0 && dragDirection == 1) {
				textBox.scrollUp();
				highlightButton(-2, true);
			}
			else if (dragDirection == 0) {
				textBox.scrollDown();
				highlightButton(-1, true);
			}
		}
		// The direction is chosen again on the next drag.
		else if (e.dispatcher == GameCanvas.pointerReleasedState) {
			dragDirection = -1;
		}
		else if (scrollTimer != null && e.dispatcher == scrollTimer.tickEvent) {
			// The timer tick restores both arrow images.
			highlightButton(0, false);
		}
	}
	
	// -1 highlights the up button, -2 the down button; inactive restores both
	private final void highlightButton(int key, boolean active) {
		if (textBox.lineCount() == 0) return;
		if (active) {
			// Restarting the timer on each scroll keeps the highlight until 200 ms after the last
			// one.
			scrollTimer.start();
			if (key == -1) {
				upButton.image = Resources.getImage(564);
			}
			else if (key == -2) {
				downButton.image = Resources.getImage(566);
			}
		}
		else {
			upButton.image = Resources.getImage(565);
			downButton.image = Resources.getImage(567);
		}
		invalidate();
	}
	
	@Override
	public final void release() {
		super.release();
		GameCanvas.keyPressedState.removeListener(this);
		GameCanvas.keyRepeatState.removeListener(this);
		GameCanvas.removeListener(this);
	}
}
