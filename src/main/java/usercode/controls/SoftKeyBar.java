package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Painter;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.Panel;
import usercode.states.LevelSelectState2;

/**
 * Soft key bar that shows icons in place of text labels while customLayout is set, which the
 * constructor always does.
 */
public final class SoftKeyBar extends Panel {
	protected static int backgroundColor = 0;
	private boolean customLayout;
	private Image leftKey;
	private Image centerKey;
	private Image rightKey;
	
	public SoftKeyBar() {
		customLayout = true;
		GameCanvas.pointerPressedState.addListener(this);
	}
	
	/**
	 * In icon mode the labels become icons for the left and right slots, and an unmapped label
	 * clears its slot.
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
		int keyId;
		// Several text ids share one icon, such as 1063. The ids are offset by LevelSelectState2.idOffset,
		// so they follow the active language.
		if (textId == (LevelSelectState2.idOffset + 1096) ||
		    textId == (LevelSelectState2.idOffset + 1108) ||
		    textId == (LevelSelectState2.idOffset + 1116) ||
		    textId == (LevelSelectState2.idOffset + 1102) ||
		    textId == (LevelSelectState2.idOffset + 1106) ||
		    textId == (LevelSelectState2.idOffset + 1120) ||
		    textId == (LevelSelectState2.idOffset + 1114)) {
			keyId = 1063;
		}
		else if (textId == (LevelSelectState2.idOffset + 1098)) {
			keyId = 1064;
		}
		else if (textId == (LevelSelectState2.idOffset + 1118)) {
			keyId = 1066;
		}
		else if (textId == (LevelSelectState2.idOffset + 1122)) {
			keyId = 1067;
		}
		else if (textId == (LevelSelectState2.idOffset + 1104) ||
		         textId == (LevelSelectState2.idOffset + 1112)) {
			keyId = 1062;
		}
		else if (textId == (LevelSelectState2.idOffset + 1124)) {
			keyId = 1065;
		}
		else {
			keyId = -1;
		}
		return keyId;
	}
	
	private final void setImage(byte keyId, int imageId) {
		switch (keyId) {
			case 0: leftKey = (imageId != -1 ? Resources.getImage(imageId) : null); break;
			case 1: centerKey = (imageId != -1 ? Resources.getImage(imageId) : null); break;
			case 2: rightKey = (imageId != -1 ? Resources.getImage(imageId) : null); break;
		}
	}

	@Override
	public final void handleEvent(Event e) {
		if (customLayout) {
			if (e.dispatcher.code == 7) {
				// A tap on the left icon's area acts as left soft key -6, and a tap on the right
				// icon's area acts as -7. Taps between them do nothing, and a slot without an icon
				// never responds.
				if (leftKey != null && e.x < margin + leftKey.width) {
					GameCanvas.keyPressedState.event.intValue = -6;
					GameCanvas.keyPressedState.pushEvent();
				}
				else if (rightKey != null && e.x >= bounds.width - margin - rightKey.width) {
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
			if (leftKey != null) {
				// Icons are centred vertically, with the left and right ones kept inside the
				// margin.
				Painter.drawImage(leftKey, margin, bounds.height - leftKey.height >> 1);
			}
			if (centerKey != null) {
				Painter.drawImage(centerKey,
				             bounds.width - centerKey.width >> 1,
				             bounds.height - centerKey.height >> 1);
			}
			if (rightKey != null) {
				Painter.drawImage(rightKey,
				             bounds.width - margin - rightKey.width,
				             bounds.height - rightKey.height >> 1);
			}
		}
		else {
			super.paint();
		}
	}
	
	@Override
	public final void release() {
		super.release();
		GameCanvas.pointerPressedState.removeListener(this);
	}
}
