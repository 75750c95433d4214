/*
 * One-line bold label drawn in dark grey; the listener sees keys first, and then two key codes or
 * a pointer release call onSelect, which does nothing unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends ScreenItem {
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	private String text = "";

	public TextLabel(Component parent, String s) {
		super(parent);
		text = s.toString();
	}

	protected final void layout(int w, int h) {
		synchronized (lock) {
			width = w;
			// The height is the font height plus 4, with a minimum of 20: a 14-pixel font gives 20
			// and an 18-pixel font gives 22.
			height = (font.getHeight() > 16 ? font.getHeight() + 4 : 20);
			sized = true;
		}
	}

	protected final void paint(Graphics g, boolean haveFocus) {
		// Nothing is drawn until layout has set the size.
		if (!sized) return;

		g.setColor(0x333333);
		g.setFont(font);

		synchronized (lock) {
			g.drawString(text, x + 4, y + height - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	protected void onSelect() {}

	protected final boolean handleKey(int key) {
		// If the listener takes the key, onSelect is not called.
		if (listener != null && listener.interceptKey(key))
			return true;

		if (key == -5 || key == -42) {
			onSelect();
			return true;
		} 

		return false;
	}

	protected final void onPointerReleased(int px, int py) {
		onSelect();
	}
}
