package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundSplash extends Component {
	private static final String okLabel = LabelStore.get( "shGUICmdOK");

	private RichTextBox progressView;
	private Font labelFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Player player;

	Image image2 = Theme.imgIconAvatar;
	String soundPath= "/shm/mobile/shGUI/res/snd/sndInfo.wav";

	private int imageHeight;

	public SoundSplash() {
		super( ScreenItem.display);
	}

	protected final void layout( final int w, final int h) {
		synchronized ( lock) {
			width = w;
			height = h;

			progressView.layout( width - 44, height - 8);

			imageHeight = progressView.height > 32 ? ( progressView.height + 16) : 48;

			sized = true;
		}
	}

	protected final void setPosition2( final int x, final int y) {
		synchronized ( lock) {
			int vertical = y + height - imageHeight;

			super.setPosition2( x, vertical);
			progressView.setPosition2( x + 40, vertical + 8);
		}
	}

	protected final void paint( final Graphics g, final boolean focused) {
		synchronized ( lock) {
			g.setClip( ScreenItem.display.x, ScreenItem.display.y, ScreenItem.display.width, ScreenItem.display.height);

			Screen.drawTiledFrame( g, Theme.imgScrollBar, x, y, width, imageHeight);
			g.drawImage( image2, x + 8, y + 8,Graphics.TOP | Graphics.LEFT);

			progressView.paint( g, true);
		}

		ScreenItem.display.paintSoftKeys( g, "", okLabel);
	}

	public final void show( final String message,final int delay) {
		progressView = new RichTextBox( this);
		progressView.setFont( labelFont);
		progressView.appendText(message);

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

		if ( active && delay !=0)
			stopSound();
	}

	private void stopSound() {
		synchronized ( this) {
			this.notify();
		}

		ScreenItem.display.popScreen( this);
	}

	protected final boolean handleKey( final int keyCode) {
		switch ( keyCode) {

		case -7:
			stopSound();
		}

		return true;
	}

	protected final void onPointerPressed( final int x, final int y) {
		stopSound();
	}
}
