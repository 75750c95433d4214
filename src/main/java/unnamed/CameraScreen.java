/*
 * Shows a live camera viewfinder and hands a captured JPEG to a caller. start records the screen
 * to return to, then opens a capture player through initCamera. It then shows this screen and
 * centres the video inside it; the star key swaps between camera indices 0 and 1. Capturing runs a
 * SnapshotStopThread that grabs the bytes, stops the player and asks the ImageView helper to show
 * them. The helper's default command resumes the viewfinder, while accept restores the earlier
 * screen and passes the bytes to the DataListener. The static accessors give those helper classes
 * reach into private state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends ScreenItem implements CommandListener2 {
	private static final String titleText = LabelStore.get("shGUICamTitle");
	private static final String backLabel = LabelStore.get("shGUICmdBack");
	private static final String waitText = LabelStore.get("shGUIMsgWait");
	private static final String captureLabel = LabelStore.get("shGUICmdCapture");
	private static final String cancelLabel = LabelStore.get("shGUICmdCancel");
	private static final String acceptLabel = LabelStore.get("shGUICmdAccept");

	private CameraScreen Self;
	private MenuItem captureCommand = new MenuItem( this, captureLabel);
	private MenuItem cancelCommand = new MenuItem( this, cancelLabel);
	private MenuItem acceptCommand = new MenuItem( this, acceptLabel);
	private VideoControl videoControl;
	private Player player;
	private DataListener callback;
	private ImageView uiHelper;
	private byte[] snapshotBytes;
	private Image snapshotImage;
	private int cameraIndex;
	private boolean running = false;
	private ScreenItem previousScreen;

	public CameraScreen() {
		super( display);

		Self = this;

		title = titleText;

		uiHelper = new ImageView( this);

		setDefaultCommand( cancelCommand);
		this.addCommand( captureCommand);

		commandListener = this;
	}

	protected final void layout( final int w, final int h) {
		width = w;
		height = h;

		sized = true;
	}

	public final void paint( final Graphics g, final boolean focused) {
		// paint backdrop
		g.setColor( 0x101010);
		g.fillRect( x, y, width, height);

		// paint command bar
		display.paintCommandBar( g, focused);
	}

	/**
	 * Tries sources in order: the generic image locator, only for index 0, then devcam plus the
	 * index, then the video locator. A failure of the video locator is not caught here and falls
	 * to the outer handler. The player must be realized before getControl can return the
	 * VideoControl, which draws directly onto the display's canvas. On any failure the camera is
	 * closed, a dialog is shown and false is returned, so callers must not start the player.
	 */
	private boolean initCamera( final int index) {
		try {
			// try to get image capture player: the default camera
			if ( index == 0) {
				try {
					player = Manager.createPlayer( "capture://image");
				} catch ( Exception e) {}
			}

			// fallback to devcam
			if ( player == null) {
				try {
					player = Manager.createPlayer( "capture://devcam" + index);
				} catch ( Exception e) {}
			}

			// unknown error; try regardless
			if ( player == null)
				player = Manager.createPlayer( "capture://video");

			player.realize();
			videoControl = ( VideoControl) player.getControl( "VideoControl");

			videoControl.initDisplayMode( VideoControl.USE_DIRECT_VIDEO, display.getCanvas());
			videoControl.setDisplayFullScreen( false);
			videoControl.setVisible( true);

			return true;
		} catch ( Exception e) {
			e.printStackTrace();

			stopCamera();
			Screen.showDialog( "initCamera: " + e.toString(), 0);

			return false;
		}
	}

	/**
	 * previousScreen is captured first so that stopCamera can return there even when
	 * initialization fails part way.
	 */
	public final synchronized void start( final DataListener callback) {
		previousScreen = display.getCurrentScreen();
		this.callback = callback;
		running = true;

		try {
			// init callback field
			this.callback = callback;

			// create player and camera
			if ( !initCamera( 0))
				return;

			// play camera
			player.start();

			// run main screen
			display.showScreen( this);

			// adapt to camera frame size
			int snapWidth = videoControl.getSourceWidth() > width ? width : videoControl.getSourceWidth();
			// Each source dimension is capped at the screen size separately, so aspect ratio is
			// not kept: a 640x480 source on a 240x300 screen gets a 240x300 box.
			int snapHeight = videoControl.getSourceHeight() > height ? height : videoControl.getSourceHeight();

			// update UI
			videoControl.setDisplaySize( snapWidth, snapHeight);
			// Reads back the applied display size to centre the box: a 240-wide screen with a
			// 200-wide video puts it 20 pixels in from x.
			videoControl.setDisplayLocation( x + ( width - videoControl.getDisplayWidth()) / 2, y + ( height - videoControl.getDisplayHeight()) / 2);
			videoControl.setVisible( true);
		} catch ( Exception e) {
			e.printStackTrace();

			stopCamera();
			running = false;

			Screen.showDialog( "start: " + e, 0);
		}
	}

	/**
	 * Does nothing once stopCamera has cleared running. It polls every 100 ms until the player
	 * reports CLOSED, so the device has released one camera before the other is opened. player is
	 * nulled because initCamera tries its fallbacks only while player is null. The index toggles,
	 * with 1 going to 0 and any other value to 1, so the first switch from the default camera
	 * opens devcam1.
	 */
	private synchronized void switchCamera() {
		if ( !running)
			return;

		try {
			// deallocate resources
			try {
				player.close();
			} catch ( Exception e) {}

			while ( player.getState() != Player.CLOSED)
				Thread.sleep( 100);

			player = null;
			videoControl = null;

			System.gc();

			// choose camera
			cameraIndex = ( cameraIndex == 1) ? 0 : 1;

			// init camera
			if ( initCamera( cameraIndex))
				player.start();
		} catch ( Exception e) {
			e.printStackTrace();

			Screen.showDialog( "swap: " + e.toString(), 0);
		}
	}

	/**
	 * Returns null without trying when the snapshot encodings system property is absent. Otherwise
	 * it asks for a 320x240 JPEG first; if that throws or yields null, it asks for a JPEG at the
	 * default size, and it returns null if both fail.
	 */
	private synchronized byte[] takeSnapshot() {
		byte[] snapData = null;
		String encodings;

		// snapshots are not supported
		if ( ( encodings = System.getProperty( "video.snapshot.encodings")) == null)
			return null;

		try {
			snapData = videoControl.getSnapshot( "encoding=jpeg&width=320&height=240");
		} catch ( Exception e) {}

		// fall back to plain jpeg encoding
		if ( snapData == null)
			try {
			snapData = videoControl.getSnapshot( "encoding=jpeg");
			} catch ( Exception e) {}

		return snapData;
	}

	/**
	 * running is cleared first so a later switchCamera call returns early; the player is closed
	 * before the previous screen is shown again.
	 */
	public final void stopCamera() {
		running = false;

		if ( player != null) {
			try {
				player.close();
			} catch ( Exception e) {}

			System.gc();
		}

		// restore previous screen
		if ( previousScreen != null)
			display.showScreen( previousScreen);
	}

	private void startSnapshotThread() {
		new SnapshotStopThread( this).start();
	}

	/**
	 * Key codes -5 and 13 start a capture and the star key swaps cameras; any other key returns
	 * false so the caller can handle it.
	 */
	public final boolean handleKey( final int keyCode) {
		switch ( keyCode) {
			case -5:
			case 13:
				startSnapshotThread();

				return true;

			case Canvas.KEY_STAR:
				switchCamera();

				return true;
		}

		return false;
	}

	/**
	 * Cancel drops any snapshot and leaves. The helper's default command returns to the viewfinder
	 * and restarts the player that the snapshot thread stopped.
	 */
	public final void onCommand( final MenuItem cmd) {
		if ( cmd.equals( cancelCommand)) {
			snapshotBytes = null;
			snapshotImage = null;

			stopCamera();
		} else if ( cmd.equals( captureCommand))
			startSnapshotThread();
		else if ( cmd.equals( uiHelper.defaultCmd)) {
			// return to the viewfinder
			display.showScreen( Self);

			// unload previous image
			snapshotBytes = null;
			snapshotImage = null;

			// hint GC
			System.gc();

			try {
				player.start();
			} catch ( Exception e) {
				e.printStackTrace();

				stopCamera();

				Screen.showDialog( e.toString(), 0);
			}
		} else if ( cmd.equals( acceptCommand)) {
			// stopCamera runs before the callback, so the earlier screen is back before the
			// listener sees the bytes; the bytes are cleared afterwards so this screen holds no
			// reference.
			snapshotImage = null;

			stopCamera();

			// hint GC
			System.gc();

			callback.onData( snapshotBytes);

			// unload previous image
			snapshotBytes = null;
		}
	}

	static String getBackLabel() {
		return backLabel;
	}

	static String getTitleText() {
		return titleText;
	}

	/**
	 * These static accessors take the screen instance explicitly, letting SnapshotStopThread and
	 * the image helper read and set private fields.
	 */
	static MenuItem getAcceptCommand( final CameraScreen screen) {
		return screen.acceptCommand;
	}

	static CameraScreen getSelf( final CameraScreen screen) {
		return screen.Self;
	}

	static void setSnapshotImage( final CameraScreen screen, final Image image) {
		screen.snapshotImage = image;
	}

	static byte[] getSnapshotBytes( final CameraScreen screen) {
		return screen.snapshotBytes;
	}

	static Image getSnapshotImage( final CameraScreen screen) {
		return screen.snapshotImage;
	}

	static String getWaitText() {
		return waitText;
	}

	static byte[] captureSnapshot( final CameraScreen screen) {
		return screen.takeSnapshot();
	}

	static void setSnapshotBytes( final CameraScreen screen, final byte[] bytes) {
		screen.snapshotBytes = bytes;
	}

	static Player getPlayer( final CameraScreen screen) {
		return screen.player;
	}

	static ImageView getUiHelper( final CameraScreen screen) {
		return screen.uiHelper;
	}
}
