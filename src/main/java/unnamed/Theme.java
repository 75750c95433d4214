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
	public static Image imgLogo;
	public static Image imgButton;
	public static Image imgCursor;
	public static Image imgBubble;
	public static Image imgArrow;
	public static Image imgScrollBar;
	public static Image imgCheck;
	public static Image imgStatusOnline, imgStatusOffline,
						imgStatusBusy, imgStatusAway;
	public static Image imgTitle;
	public static Image imgMenu;
	public static Image imgSeparator;
	public static Image imgHeader;
	public static Image imgIconSmiley;
	public static Image imgIconImage;
	public static Image imgFooter;
	public static Image imgDialogFrame;
	public static Image imgIconSend;
	public static Image imgIconBuzz;
	public static Image imgIconAvatar;
	public static Image imgIconFile;
	public static Image imgIconInfo;
	public static Image imgIconWarning;
	public static Image imgIconGroup;
	private static Image imgCF;
	public static Image imgIconCancel;
	public static Image imgIconError;
	public static Image imgIconOk;
	public static Image imgIconHelp;
	public static Image imgIconClose;
	public static Image imgIconSearch;
	public static Image imgIconSettings;
	public static Sprite cursorSprite;
	public static int colorBackground, colorText, colorBorder, colorHighlight, colorShadow,
						colorMenu, colorTitle, colorSelection, colorDisabled, colorLink;
	private static String currTheme = null;

	private static void loadTheme(InputStream ins) {
		try {
			ImageReader ir = new ImageReader(ins);
			imgLogo = ir.read();
			imgButton = ir.read();
			imgCursor = ir.read();
			imgArrow = ir.read();
			imgCheck = ir.read();
			imgScrollBar = ir.read();
			imgBubble = ir.read();
			imgStatusOnline = ir.read();
			imgStatusOffline = ir.read();
			imgStatusBusy = ir.read();
			imgStatusAway = ir.read();
			imgTitle = ir.read();
			imgMenu = ir.read();
			imgSeparator = ir.read();
			imgHeader = ir.read();
			imgIconSmiley = ir.read();
			imgIconImage = ir.read();
			imgFooter = ir.read();
			imgDialogFrame = imgFooter;
			imgIconSend = ir.read();
			imgIconBuzz = ir.read();
			imgIconAvatar = ir.read();
			imgIconFile = ir.read();
			imgIconInfo = ir.read();
			imgIconWarning = ir.read();
			imgIconGroup = ir.read();
			imgCF = ir.read();
			imgIconCancel = ir.read();
			imgIconError = ir.read();
			imgIconOk = ir.read();
			imgIconHelp = ir.read();
			imgIconClose = ir.read();
			imgIconSearch = ir.read();
			imgIconSettings = ir.read();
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
			cursorSprite = new Sprite(imgCF, 16, 16);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void loadDefaultTheme() throws IOException {
		InputStream ins = null;
		try {
			ins = Theme.class.getResourceAsStream("/shm/mobile/shGUI/themes/default.shtheme");
			loadTheme(ins);
			currTheme = null;
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
	}

	public static void applyTheme(String loc) throws IOException {
		if (Screen.running) Screen.logMessage(changingThemeMessage);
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

	static void reloadDefaultTheme() throws IOException {
		loadDefaultTheme();
	}


	static String getThemeErrorMessage() {
		return themeErrorMessage;
	}

	// Passes checked stream errors on to the caller unchanged
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
