/*
 * Turns a Panel's text soft keys into icons. setSoftKeys maps each text id to an icon id and
 * stores the left and right images, and paint fills the bar and draws them. A pointer press over
 * an icon is turned into a key press pushed through GameCanvas.keyPressedState. customLayout is
 * set true in the constructor, so the Panel fallbacks in the else branches run only when it is
 * false.
 */
package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Painter;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.Panel;
import usercode.states.LevelSelectState2;

public final class SoftKeyBar extends Panel {
	/**
	 * Static, so one color is shared by every bar.
	 */
	protected static int backgroundColor = 0;
	private boolean customLayout;
	private Image leftIcon;
	private Image centerIcon;
	private Image rightIcon;
	
	public SoftKeyBar() {
		customLayout = true;
		GameCanvas.pointerPressedState.addListener(this);
	}
	
	/**
	 * Only the left and right slots are set; the center icon is not changed here.
	 */
	public final void setSoftKeys(int lskTextId, int rskTextId) {
		if (customLayout) {
			setImage((byte)0, mapKeyToImage(lskTextId));
			setImage((byte)2, mapKeyToImage(rskTextId));
			return;
		}
		super.setSoftKeys(lskTextId, rskTextId);
	}
	
	// maps a soft key text id to the icon shown in its place, -1 for none
	private final int mapKeyToImage(int textId) {
		int iconId;
		// Several text ids share one icon, such as 1063. The ids are offset by LevelSelectState2.idOffset,
		// so they follow the active language.
		if (textId == (LevelSelectState2.idOffset + 1096) ||
		    textId == (LevelSelectState2.idOffset + 1108) ||
		    textId == (LevelSelectState2.idOffset + 1116) ||
		    textId == (LevelSelectState2.idOffset + 1102) ||
		    textId == (LevelSelectState2.idOffset + 1106) ||
		    textId == (LevelSelectState2.idOffset + 1120) ||
		    textId == (LevelSelectState2.idOffset + 1114)) {
			iconId = 1063;
		}
		else if (textId == (LevelSelectState2.idOffset + 1098)) {
			iconId = 1064;
		}
		else if (textId == (LevelSelectState2.idOffset + 1118)) {
			iconId = 1066;
		}
		else if (textId == (LevelSelectState2.idOffset + 1122)) {
			iconId = 1067;
		}
		else if (textId == (LevelSelectState2.idOffset + 1104) ||
		         textId == (LevelSelectState2.idOffset + 1112)) {
			iconId = 1062;
		}
		else if (textId == (LevelSelectState2.idOffset + 1124)) {
			iconId = 1065;
		}
		else {
			iconId = -1;
		}
		return iconId;
	}
	
	/**
	 * Slot 0 is left, 1 center and 2 right; -1 clears the icon, and other slot values change
	 * nothing.
	 */
	private final void setImage(byte slot, int imageId) {
		switch (slot) {
			case 0: leftIcon = (imageId != -1 ? Resources.getImage(imageId) : null); break;
			case 1: centerIcon = (imageId != -1 ? Resources.getImage(imageId) : null); break;
			case 2: rightIcon = (imageId != -1 ? Resources.getImage(imageId) : null); break;
		}
	}

	@Override
	public final void handleEvent(Event e) {
		if (customLayout) {
			// Only events whose dispatcher code is 7 are handled. With width 240, margin 4 and
			// icons 30 wide, x below 34 pushes -6 and x from 206 up pushes -7. Taps between the
			// two zones do nothing.
			if (e.dispatcher.code == 7) {
				if (leftIcon != null && e.x < margin + leftIcon.width) {
					GameCanvas.keyPressedState.event.intValue = -6;
					GameCanvas.keyPressedState.pushEvent();
				}
				else if (rightIcon != null && e.x >= bounds.width - margin - rightIcon.width) {
					GameCanvas.keyPressedState.event.intValue = -7;
					GameCanvas.keyPressedState.pushEvent();
				}
			}
		}
		else {
			super.handleEvent(e);
		}
	}

	@Override
	public final void paint() {
		if (customLayout) {
			Painter.setColor(backgroundColor);
			Painter.fillRect(0, 0, bounds.width, bounds.height);
			if (leftIcon != null) {
				// Subtraction binds before the shift, so the icon is centered vertically: a bar 20
				// high with an icon 12 high gives y = 4.
				Painter.drawImage(leftIcon, margin, bounds.height - leftIcon.height >> 1);
			}
			if (centerIcon != null) {
				Painter.drawImage(centerIcon,
				             bounds.width - centerIcon.width >> 1,
				             bounds.height - centerIcon.height >> 1);
			}
			if (rightIcon != null) {
				Painter.drawImage(rightIcon,
				             bounds.width - margin - rightIcon.width,
				             bounds.height - rightIcon.height >> 1);
			}
		}
		else {
			super.paint();
		}
	}
	
	@Override
	public final void release() {
		super.release();
		// The pointer listener added in the constructor is removed so the bar stops receiving
		// taps.
		GameCanvas.pointerPressedState.removeListener(this);
	}
}
