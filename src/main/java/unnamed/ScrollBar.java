/*
 * Draws a vertical scroll bar from a theme image strip and turns drag positions into relative
 * scroll requests on its owner. setBounds must be called before paint to set the geometry and
 * thumb size. setOrigin marks the start of a drag; scrollTo and animateTo then pass the distance
 * moved since then to the owner, either directly or through one animator thread that all scroll
 * bars share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar {
	private IndexListener2 owner;
	private int x, y, length, total, position, visible, thumbLength, origin;
	private long lastTime;
	private static ScrollDecayThread animator;
	
	public ScrollBar(IndexListener2 owner) {
		this.owner = owner;
	}
	
	final void setBounds(int x, int y, int length, int visible, int itemCount, int activeIndex) {
		// 16 pixels are kept for the two 8-pixel end caps. With length 216, 10 visible and 40
		// items, the track is 200 and the thumb is 200 * 10 / 40 + 16 = 66.
		length -= 16;
		this.x = x;
		this.y = y;
		this.length = length;
		this.total = itemCount;
		this.position = activeIndex;
		this.visible = visible;
		thumbLength = length * visible / itemCount + 16;
	}
	
	final void setPosition(int index) {
		this.position = index;
	}
	
	final void paint(Graphics g) {
		drawTrack(g, Theme.imgScrollTrack, x, y, length + 16);
		if (total > visible) drawTrack(g, Theme.imgScrollThumb, x, y - position * length / total, thumbLength);
	}
	
	/**
	 * The strip is 4 pixels wide: top cap at rows 0-7, middle section starting at row 8, bottom
	 * cap at row 68.
	 */
	private static void drawTrack(Graphics g, Image theme, int theX, int theY, int theLength) {
		final int H = 8;
		g.drawRegion(theme, 0, 0, 4, H, 0, theX, theY, Graphics.TOP | Graphics.LEFT);
		theY += H;
		theLength -= H * 2;
		int copyLength = 0;
		// Middle section is drawn in slices of at most 60 pixels
		while (theLength > 0) {
			// Each slice is at most 60 rows, so no slice reads past the middle section of the
			// strip.
			copyLength = theLength > 60 ? 60 : theLength;
			g.drawRegion(theme, 0, H, 4, copyLength, 0, theX, theY, Graphics.TOP | Graphics.LEFT);
			theY += copyLength;
			theLength -= copyLength;
		}
		g.drawRegion(theme, 0, 68, 4, H, 0, theX, theY, Graphics.TOP | Graphics.LEFT);
	}
	
	static {
		(animator = new ScrollDecayThread()).start();
	}
	
	final void setOrigin(int index) {
		origin = index;
	}
	
	final void scrollTo(int index) {
		// Calls within 70 ms of the last one are dropped; the skipped movement is passed on with
		// the next accepted call, since origin is not updated when a call is dropped.
		if (System.currentTimeMillis() < lastTime + 70) return;
		lastTime = System.currentTimeMillis();
		owner.scrollBy(index - origin);
		origin = index;
	}
	
	final void animateTo(int index) {
		animator.start(owner, index - origin);
	}
}
