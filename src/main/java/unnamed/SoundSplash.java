/*
 * A popup pushed over the current screen with an icon, wrapped text and a sound. show builds the
 * text, pushes the popup and plays the shared clip. With a non-zero delay, show then blocks its
 * caller for up to that many milliseconds before closing. close notifies that wait, so a key or
 * tap ends it early. The frame sits at the bottom of the area, its height fitted to the text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundSplash extends Component {
	private static final String okLabel = LabelStore.get( "shGUICmdOK");

	private RichTextBox textBox;
	private Font labelFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Shared by every popup and created on the first show, so soundPath is read only once.
	 */
	private static Player player;

	Image icon = Theme.imgInfoIcon;
	String soundPath= "/shm/mobile/shGUI/res/snd/sndInfo.wav";

	private int imageHeight;

	public SoundSplash() {
		super( ScreenItem.display);
	}

	protected final void layout( final int w, final int h) {
		synchronized ( lock) {
			width = w;
			height = h;

			textBox.layout( width - 44, height - 8);

			// The frame is the text height plus 16 but at least 48: text 50 high gives 66, text 20
			// high gives 48.
			imageHeight = textBox.height > 32 ? ( textBox.height + 16) : 48;

			sized = true;
		}
	}

	protected final void setPosition2( final int x, final int y) {
		synchronized ( lock) {
			// Places the frame so its bottom meets the bottom of the area, with the text 40 pixels
			// right of the icon column and 8 down.
			int vertical = y + height - imageHeight;

			super.setPosition2( x, vertical);
			textBox.setPosition2( x + 40, vertical + 8);
		}
	}

	protected final void paint( final Graphics g, final boolean focused) {
		synchronized ( lock) {
			g.setClip( ScreenItem.display.x, ScreenItem.display.y, ScreenItem.display.width, ScreenItem.display.height);

			Screen.drawTiledFrame( g, Theme.imgPopupFrame, x, y, width, imageHeight);
			g.drawImage( icon, x + 8, y + 8,Graphics.TOP | Graphics.LEFT);

			textBox.paint( g, true);
		}

		ScreenItem.display.paintSoftKeys( g, "", okLabel);
	}

	public final void show( final String message,final int delay) {
		textBox = new RichTextBox( this);
		textBox.setFont( labelFont);
		textBox.appendText(message);

		ScreenItem.display.pushScreen( this);

		try {
			if ( player == null)
				player = Manager.createPlayer( this.getClass().getResourceAsStream(soundPath), "audio/x-wav");

			player.start();
		} catch ( Exception e) {
			e.printStackTrace();
		}



		if ( delay !=0) {

			try {
				synchronized ( this) {
					this.wait( delay);
				}
			} catch ( Exception e) {}
		}

		// A delay of 0 returns at once and leaves the popup open. After a wait, close runs only if
		// the popup is still active, so a popup already closed by a key is not popped twice.
		if ( active && delay !=0)
			close();
	}

	private void close() {
		synchronized ( this) {
			this.notify();
		}

		ScreenItem.display.popScreen( this);
	}

	/**
	 * Consumes every key, but only -7 closes the popup.
	 */
	protected final boolean handleKey( final int keyCode) {
		switch ( keyCode) {

		case -7:
			close();
		}

		return true;
	}

	protected final void onPointerPressed( final int x, final int y) {
		close();
	}
}
