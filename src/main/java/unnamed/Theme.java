/*
 * Holds the GUI's look as static images and colours read from a theme stream. The stream is either
 * the bundled default resource or a URL. loadTheme reads the images in a fixed order through
 * ImageReader, then ten three-byte colours with one entry skipped, then builds the cursor sprite
 * from 16 by 16 frames. Any failure leaves loadTheme through rethrow, so callers see the original
 * exception. currTheme names the loaded theme, and loading the default sets it to null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Theme {
	private static final String changingThemeMessage = LabelStore.get("shGUIMsgChangingTheme");
	private static final String themeErrorMessage = LabelStore.get("shGUIMsgThemeErr");
	public static Image imgMessageFrame;
	public static Image imgMessagePointer;
	public static Image imgPanelBackground;
	public static Image imgScreenBackground;
	public static Image imgNoticeFrame;
	public static Image imgPopupFrame;
	public static Image imgCommandBar;
	public static Image imgLeftSoftKey, imgRightSoftKey,
						imgCheckboxOn, imgCheckboxOff;
	public static Image imgDropDownList;
	public static Image imgDropDownField;
	public static Image imgGroupClosed;
	public static Image imgGroupOpen;
	public static Image imgIconSmiley;
	public static Image imgErrorIcon;
	public static Image imgModalShade;
	public static Image imgIconSend;
	public static Image imgIconBuzz;
	public static Image imgInfoIcon;
	public static Image imgQuestionIcon;
	public static Image imgProgressFrame;
	public static Image imgProgressFill;
	public static Image imgSelectionFrame;
	private static Image imgCursorFrames;
	public static Image imgIconCancel;
	public static Image imgSelectedTab;
	public static Image imgTab;
	public static Image imgTextFieldFrame;
	public static Image imgFocusedMessageFrame;
	public static Image imgScrollTrack;
	public static Image imgScrollThumb;
	public static Sprite cursorSprite;
	public static int colorBackground, colorText, colorBorder, colorHighlight, colorShadow,
						colorMenu, colorTitle, colorSelection, colorDisabled, colorLink;
	private static String currTheme = null;

	private static void loadTheme(InputStream ins) {
		try {
			// The order of these reads is the stream layout: moving or adding one shifts every
			// later image and all the colours.
			ImageReader ir = new ImageReader(ins);
			imgMessageFrame = ir.read();
			imgMessagePointer = ir.read();
			imgPanelBackground = ir.read();
			imgNoticeFrame = ir.read();
			imgCommandBar = ir.read();
			imgPopupFrame = ir.read();
			imgScreenBackground = ir.read();
			imgLeftSoftKey = ir.read();
			imgRightSoftKey = ir.read();
			imgCheckboxOn = ir.read();
			imgCheckboxOff = ir.read();
			imgDropDownList = ir.read();
			imgDropDownField = ir.read();
			imgGroupClosed = ir.read();
			imgGroupOpen = ir.read();
			imgIconSmiley = ir.read();
			imgErrorIcon = ir.read();
			imgModalShade = ir.read();
			imgIconSend = ir.read();
			imgIconBuzz = ir.read();
			imgInfoIcon = ir.read();
			imgQuestionIcon = ir.read();
			imgProgressFrame = ir.read();
			imgProgressFill = ir.read();
			imgSelectionFrame = ir.read();
			imgCursorFrames = ir.read();
			imgIconCancel = ir.read();
			imgSelectedTab = ir.read();
			imgTab = ir.read();
			imgTextFieldFrame = ir.read();
			imgFocusedMessageFrame = ir.read();
			imgScrollTrack = ir.read();
			imgScrollThumb = ir.read();
			// Each colour is three bytes, red first: bytes 0x20, 0x40 and 0x60 give 0x204060.
			colorBackground = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorText = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			// skipped RGB entry
			ins.read(); ins.read(); ins.read();
			colorBorder = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorHighlight = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorLink = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorMenu = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorTitle = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorSelection = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorDisabled = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			colorShadow = (ins.read()<<16)+(ins.read()<<8)+ins.read();
			// Sprite throws IllegalArgumentException unless the frame image's width and height are
			// multiples of 16.
			cursorSprite = new Sprite(imgCursorFrames, 16, 16);
		} catch (Throwable e) {
			// rethrow never returns normally; the throw only tells the compiler this path ends.
			throw rethrow(e);
		}
	}

	private static void loadDefaultTheme() throws IOException {
		InputStream ins = null;
		try {
			ins = Theme.class.getResourceAsStream("/shm/mobile/shGUI/themes/default.shtheme");
			loadTheme(ins);
			// Null marks the built-in theme, so getThemeName returns null afterwards.
			currTheme = null;
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
	}

	public static void applyTheme(String loc) throws IOException {
		// The changing-theme notice is logged only once the screen is running.
		if (Screen.running) Screen.logMessage(changingThemeMessage);
		// A non-null location is passed to a new DataLoadThread. The default path loads here,
		// clears the log if a screen exists, frees memory and marks the screen running.
		if (loc != null) new DataLoadThread(loc).start();
		else {
			Theme.loadDefaultTheme();
			if (Screen.getInstance() != null) Screen.clearLog();
			System.gc();
			Screen.running = true;
		}
	}

	public static String getThemeName() {
		return currTheme;
	}

	static void loadThemeFromUrl(String url) throws IOException {
		// The connection opens before the try, so an open failure throws with nothing to close.
		// When the input stream fails to open, in stays null and that close error is swallowed.
		StreamConnection conn = (StreamConnection)Connector.open(url, Connector.READ);
		DataInputStream in = null;
		try {
			in = conn.openDataInputStream();
			loadTheme(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	static void setThemeName(String value) {
		currTheme = value;
	}

	/**
	 * Package-level entry to the private default loader.
	 */
	static void reloadDefaultTheme() throws IOException {
		loadDefaultTheme();
	}


	static String getThemeErrorMessage() {
		return themeErrorMessage;
	}

	// Passes checked stream errors on to the caller unchanged
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable is unchecked and erased, so nothing is checked at run time
		// and the original Throwable, checked or not, is thrown as it is.
		throw (T) thrown;
	}
}
