/*
 * A labelled bar drawing value out of maxValue as a fill strip below the label. The setters store
 * a value and repaint without clamping it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends ScreenItem {
	private Font labelFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// state vars.
	private String label = "";
	private long maxValue = 100;
	private long value = 0;

	public ProgressBar(final Component parent,final String label) {
		super(parent);

		this.label=label.toString();
	}

	protected final void layout(final int w, final int h) {
		width = w;
		height = labelFont.getHeight() + 4 + 20;

		sized = true;
	}

	protected final void paint( final Graphics g,final boolean focused) {
		if ( !sized)
			return;

		// draw label
		g.setColor( 0x333333);
		g.setFont( labelFont);
		g.drawString( label, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);

		// draw backdrop
		Screen.drawTiledFrame( g, Theme.imgProgressFrame, x + 2, y + labelFont.getHeight() + 4, width - 4, 16);

		// draw progress
		long val;
		long pos;

		// Fill width scales to the inner width, so width 200, value 30 and max 100 give 30 * 194 /
		// 100 = 58 pixels. maxValue must be non-zero.
		val = value * ( width - 6) / maxValue;
		pos = x + 3;

		while ( val > 0) {
			// Drawn in chunks of at most 96 pixels, the width copied from the fill image, so 250
			// pixels become 96, 96 and 58. Each chunk takes image rows 0 to 7 for the top half and
			// rows 16 to 23 for the bottom half.
			final int w = (int) ( ( val > 96) ? 96 : val);

			// top
			g.drawRegion( Theme.imgProgressFill, 0, 0, w, 8, 0, (int) pos, y + labelFont.getHeight() + 4, Graphics.TOP | Graphics.LEFT);

			// bottom
			g.drawRegion( Theme.imgProgressFill, 0, 16, w, 8, 0, (int) pos, y + labelFont.getHeight() + 12, Graphics.TOP | Graphics.LEFT);

			val -= w;
			pos += w;
		}
	}

	/**
	 * Only offers the key to the listener; otherwise it returns false so the key passes on.
	 */
	protected final boolean handleKey( final int keyCode) {
		if ( listener != null && listener.interceptKey( keyCode))
			return true;

		return false;
	}

	// setter/getters
	public final void setMaxValue( final long maxValue) {
		this.maxValue = maxValue;

		refresh();
	}

	public final void setValue( final long value) {
		this.value = value;

		refresh();
	}

	public final long getValue() {
		return value;
	}

	public final long getMaxValue() {
		return maxValue;
	}
}
