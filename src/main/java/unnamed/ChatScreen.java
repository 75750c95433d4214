/*
 * Chat window for one contact, made of a status line, a scrolling message panel and an input
 * field. Outgoing text from menu commands or keys, and incoming text from callers, all pass
 * through addMessage. addMessage groups lines from the same sender stamped with the same minute
 * into one titled panel. It also swaps smiley codes for images from a resource pack. The smiley
 * tables are static: the static initializer loads them once and every chat screen shares them.
 * Each smiley image is decoded only on first use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shMessenger.AvatarItem;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;
import shm.mobile.shMessenger.Network;

public final class ChatScreen extends ItemListPanel implements DataListener, CommandListener2, Network {
	private final ItemListPanel messagePanel;
	private final TextField inputField;
	private final LinkItem statusLine;
	private final MenuItem closeCommand;
	private final MenuItem sendCommand;
	private final MenuItem insertSmileyCommand;
	private final MenuItem buzzCommand;
	private final MenuItem avatarCommand;
	private final MenuItem showAvatarCommand;
	private final MenuItem hideAvatarCommand;
	private final MenuItem transfersCommand;
	private final MenuItem sendImageCommand;
	private final MenuItem sendFileCommand;
	/**
	 * Large contact picture painted by AvatarOverlay; setAvatar stores it here whenever the image
	 * isn't 32 wide or the avatars setting is off.
	 */
	public Image incomingImage = null;
	/**
	 * Small contact avatar, used as the panel icon for sender 0 messages.
	 */
	public Image avatarImage = null;
	private AvatarItem contact;
	private Contact localUser;
	/**
	 * Starts at -1, paired with a null currentMessage, so the first message always opens a new
	 * panel.
	 */
	private int lastSenderType = -1;
	private String lastTimestamp = "";
	private boolean avatarVisible;
	private TitledPanel currentMessage;
	/**
	 * Read from the pak header; appendWithSmileys adds it to the bytes skipped before the image
	 * data.
	 */
	private static int smileyCount;
	private static Image[] smileyImages;
	private static String[] smileyCodes;
	/**
	 * Parallel to smileyCodes: entry i is the image slot for code i, and several codes may share a
	 * slot.
	 */
	private static int[] smileyIndexes;
	private static Object resourceLock = new Object();
	private static Calendar calendar = Calendar.getInstance();
	private static SmileySelector smileyPicker = new SmileySelector(ScreenItem.display);

	public ChatScreen(Component display, AvatarItem user, Contact cont) {
		super(display, new ListLayout(0));
		messagePanel = new AvatarOverlay(this, this, new ListLayout());
		inputField = new TextField(this, null, true);
		statusLine = new LinkItem(this);
		closeCommand = new MenuItem(this, LabelStore.get("shGUICmdClose"));
		sendCommand = new MenuItem(this, LabelStore.get("imCmdSend"));
		insertSmileyCommand = new MenuItem(this, LabelStore.get("imCmdInsertSmiley"));
		buzzCommand = new MenuItem(this, LabelStore.get("imCmdBuzz"));
		avatarCommand = new MenuItem(this, LabelStore.get("imCmdGrpAvatar"));
		showAvatarCommand = new MenuItem(this, LabelStore.get("imCmdAvatarShow"));
		hideAvatarCommand = new MenuItem(this, LabelStore.get("imCmdAvatarHide"));
		transfersCommand = new MenuItem(this, LabelStore.get("imCmdGrpTransfers"));
		sendImageCommand = new MenuItem(this, LabelStore.get("imCmdSendImage"));
		sendFileCommand = new MenuItem(this, LabelStore.get("imCmdSendFile"));
		contact = user;
		localUser = cont;
		setPaddingY(0);
		setPaddingX(0);
		// The addItem order below fixes the vertical order: status line, messages, then input.
		setEnabled(false, false);
		inputField.setListener(this);
		addCommand(sendCommand);
		addCommand(buzzCommand);
		addCommand(avatarCommand);
		avatarCommand.addSubItem(showAvatarCommand);
		avatarCommand.addSubItem(hideAvatarCommand);
		if (Main.videoSnapshotSupported) {
			transfersCommand.addSubItem(sendImageCommand);
		}
		if (Main.fileConnectionSupported) {
			transfersCommand.addSubItem(sendFileCommand);
		}
		// The transfers group is added only when at least one of its sub-items was added.
		if (Main.fileConnectionSupported || Main.videoSnapshotSupported) {
			addCommand(transfersCommand);
		}
		addCommand(insertSmileyCommand);
		addCommand(closeCommand);
		addItem(statusLine);
		addItem(messagePanel);
		messagePanel.setPaddingX(0);
		messagePanel.setPaddingY(0);
		addItem(inputField);
		// Selecting the input field first sends typed keys there.
		selectItem(inputField);
		setCommandListener(this);
	}

	private static void loadSmileys() {
		try {
			// The header holds a two-byte big-endian slot count and a two-byte smileyCount. Then
			// comes a short entry count, and each entry is a UTF code followed by a short slot
			// index. On failure the trace is printed and any array not yet assigned stays null.
			DataInputStream s = new DataInputStream(resourceLock.getClass().getResourceAsStream("/res/img/smileys.pak"));
			// The image array starts empty; appendWithSmileys fills slots one by one when they are
			// first needed.
			ChatScreen.smileyImages = new Image[s.read()<<8 | s.read()];
			smileyCount = s.read()<<8 | s.read();
			int count = s.readShort();
			ChatScreen.smileyIndexes = new int[count];
			ChatScreen.smileyCodes = new String[count];
			for (int i = 0; i < count; i++) {
				smileyCodes[i] = s.readUTF();
				smileyIndexes[i] = s.readShort();
			}
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes are tried in table order, and the first one found anywhere in the lowercased text
	 * wins. The text before it goes through this method again, the image is appended, and the loop
	 * goes on with the rest. For example, with ":)" at index 3 of "hi :) x", "hi " is recursed,
	 * the image is added, and " x" is left. The next pass finds no code, so idx becomes -1 and the
	 * loop ends.
	 */
	private static void appendWithSmileys(String text, TitledPanel dest, int color) {
		int idx = 0;
		while (idx != -1) {
			// Recomputed on each pass because text shrinks after every match.
			String lower = text.toLowerCase();
			for (int i = 0; i < smileyCodes.length; i++) {
				if ((idx = lower.indexOf(smileyCodes[i])) != -1) {
					if (idx != 0) {
						ChatScreen.appendWithSmileys(text.substring(0, idx), dest, color);
					}
					int index = smileyIndexes[i];
					// On a cache miss the pak is opened again and read up to the wanted image.
					if (ChatScreen.smileyImages[index] == null) {
						try {
							InputStream ins = resourceLock.getClass().getResourceAsStream("/res/img/smileys.pak");
							// skip the pak header to reach the image data
							ins.skip(4 + smileyCount);
							ChatScreen.smileyImages[index] = ImageReader.skipAndRead(ins, index);
							ins.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dest.addImage(ChatScreen.smileyImages[index]);
					text = text.substring(idx + smileyCodes[i].length());
					break;
				}
			}
		}
		// Text left over after the last code becomes one plain text run.
		if (!text.equals("")) {
			dest.addText(text, color);
		}
	}

	/**
	 * Sender 1 is titled with the local user's name and any other value with the contact's label.
	 * A timestamp of -1 uses the display's clock text. Any other timestamp is formatted as
	 * year-month-day hour:minute with zero padding, so month 3 and minute 7 become 03 and 07.
	 */
	public final synchronized void addMessage(String message, int sender, int color, long timestamp) {
		boolean fullPanel = true;
		String sndName = (sender == 1) ? localUser.name : contact.label;
		String timeString = null;
		if (timestamp == -1L) {
			timeString = ScreenItem.display.getClockText();
		} else {
			calendar.setTime(new Date(timestamp));
			int m = calendar.get(Calendar.MONTH) + 1;
			int d = calendar.get(Calendar.DAY_OF_MONTH);
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int n = calendar.get(Calendar.MINUTE);
			timeString = calendar.get(Calendar.YEAR) + "-" + (m < 10 ? "0" : "") + m + "-" + (d < 10 ? "0" : "") + d + " " + (h < 10 ? "0" : "") + h + ":" + (n < 10 ? "0" : "") + n;
		}
		// Both the sender and the minute-level time text must match the previous call; only then
		// is the line appended to the current panel instead of opening a new one.
		if (lastSenderType == sender && lastTimestamp.equals(timeString) && currentMessage != null) {
			fullPanel = false;
		}
		if (fullPanel) {
			currentMessage = new TitledPanel(messagePanel, "(" + timeString + ") " + sndName, sender);
			if (currentMessage.getHeaderHeight() < 19) {
				currentMessage.setHeaderHeight(19);
			}
			// Icons are set only when the imAvatars setting is "true". Sender 0 uses avatarImage,
			// and sender 1 uses the cache entry keyed by the contact's id as a string.
			if (Main.settings.get("imAvatars").equals("true")) {
				if (avatarImage != null && sender == 0) {
					currentMessage.setIcon(avatarImage);
				} else if (sender == 1 && MainController.avatarCache.get("" + contact.id) != null) {
					currentMessage.setIcon((Image)MainController.avatarCache.get("" + contact.id));
				}
			}
		}
		// A newline separates lines only inside a panel that already has content.
		String br = currentMessage.isEmpty() ? "" : "\n";
		ChatScreen.appendWithSmileys(br + message, currentMessage, color);
		// The panel joins the list only after it is filled. It is selected, and the list scrolled,
		// only while the user isn't browsing the message panel.
		if (fullPanel) {
			messagePanel.addItem(currentMessage);
			if (!messagePanel.isActive()) {
				messagePanel.selectItem(currentMessage);
			}
		}
		if (!messagePanel.isActive()) {
			messagePanel.scrollToEnd();
		}
		// Stored for the grouping check on the next call.
		lastSenderType = sender;
		lastTimestamp = timeString;
	}

	/**
	 * num is an image slot. The first code that maps to it is inserted, and nothing happens when
	 * no code maps to it.
	 */
	public final void insertSmiley(int num) {
		for (int i = 0; i < ChatScreen.smileyIndexes.length; ++i) {
			if (ChatScreen.smileyIndexes[i] != num) continue;
			inputField.insertText(ChatScreen.smileyCodes[i]);
			return;
		}
	}

	/**
	 * Only an image exactly 32 wide, with avatars enabled, becomes the panel icon; any other image
	 * becomes the overlay picture.
	 */
	public final void setAvatar(Image avatar) {
		if (avatar.getWidth() == 32 && Main.settings.get("imAvatars").equals("true")) {
			avatarImage = avatar;
			Vector msgComps = messagePanel.getItems();
			for (int i = 0; i < msgComps.size(); ++i) {
				TitledPanel tp = (TitledPanel)msgComps.elementAt(i);
				// Panels with index 0 get the new icon, mirroring the sender 0 case in addMessage.
				if (tp.getIndex() != 0) continue;
				tp.setIcon(avatar);
			}
		} else {
			incomingImage = avatar;
		}
		messagePanel.scrollToEnd();
		refresh();
	}

	public final void updateOwnAvatars() {
		Vector msgComps = messagePanel.getItems();
		for (int i = 0; i < msgComps.size(); ++i) {
			TitledPanel tp = (TitledPanel)msgComps.elementAt(i);
			if (tp.getIndex() != 1) continue;
			tp.setIcon((Image)MainController.avatarCache.get("" + contact.id));
		}
	}

	/**
	 * Icons are refreshed before showing, because they may have changed while hidden; hiding only
	 * toggles visibility.
	 */
	public final void setAvatarVisible(boolean visible) {
		Vector msgComps = messagePanel.getItems();
		for (int i = 0; i < msgComps.size(); ++i) {
			TitledPanel tp = (TitledPanel)msgComps.elementAt(i);
			if (visible) {
				if (tp.getIndex() == 0) {
					tp.setIcon(avatarImage);
				} else if (tp.getIndex() == 1) {
					tp.setIcon((Image)MainController.avatarCache.get("" + contact.id));
				}
			}
			tp.showIcon(visible);
		}
		scrollToEnd();
	}

	/**
	 * Adds only the local buzz line and sound; callers send the buzz over the connection
	 * themselves.
	 */
	public final void sendBuzz(int type) {
		if (!Main.isAccountActive(contact.id)) return;
		addMessage(LabelStore.get("imBuzz"), type, 14483456, -1L);
		Main.instance.playSound("/res/snd/buzz.wav");
	}

	public final void setStatusLine(String text) {
		// The icon row comes from the contact id shifted right by four bits (id 35 gives row 2),
		// and the column from the status.
		statusLine.setIcon(BuddyList.statusIcons[contact.id >> 4][contact.status]);
		statusLine.setText(contact.label + " - " + text);
	}

	public final void setPresence(String str) {
		if (str.equals("online")) {
			setStatusLine("Invisible");
		} else {
			setStatusLine("Offline");
		}
	}

	/**
	 * Send adds the message locally before transmitting it, and the input is cleared even when the
	 * account isn't active. Show avatar asks for a 64 by 64 picture on screens narrower than 208
	 * pixels and 96 by 96 otherwise. For example, width 176 asks for 64. The picture shows once
	 * setAvatar receives it.
	 */
	public final void onCommand(MenuItem command) {
		if (command.equals(sendCommand) && inputField.getText().length() > 0) {
			String text = inputField.getText();
			if (Main.isAccountActive(contact.id)) {
				addMessage(text, 1, 1052688, -1L);
				Main.connection.sendMessage(contact.id, contact.caption, text);
			}
			inputField.replaceText("");
		} else if (command.equals(buzzCommand)) {
			sendBuzz(1);
			Main.connection.sendBuzz(contact.id, contact.caption);
		} else if (command.equals(closeCommand)) {
			MainController.tabs.removeItem(this);
		} else if (command.equals(showAvatarCommand)) {
			avatarVisible = true;
			if (incomingImage == null) {
				Main.connection.sendImageRequest(contact.id, contact.caption, ScreenItem.display.getScreenWidth() < 208 ? 64 : 96, ScreenItem.display.getScreenWidth() < 208 ? 64 : 96);
			} else {
				refresh();
			}
		} else if (command.equals(hideAvatarCommand)) {
			avatarVisible = false;
			refresh();
		} else if (command.equals(insertSmileyCommand)) {
			smileyPicker.open(this);
		} else if (command.equals(sendImageCommand)) {
			new CameraScreen().start(this);
		} else if (command.equals(sendFileCommand)) {
			FileSendLauncher form = new FileSendLauncher(this, ScreenItem.display);
			ScreenItem.display.showScreen(form);
		}
	}

	public final void bringToFront() {
		MainController.tabs.setSelected(this);
	}

	protected final void setActive(boolean active) {
		super.setActive(active);
		// On activation the messages jump to the end, unless the message panel itself holds focus.
		if (active && !messagePanel.isActive()) {
			messagePanel.scrollToEnd();
		}
	}

	protected final void onRelayout() {
		// The message panel gets whatever height the status line and input field leave over.
		messagePanel.setHeightLimit(-1, height - inputField.height - statusLine.height);
	}

	/**
	 * Returns true when the key is consumed. Keys -5, 13 and 10 send the input, but with an
	 * inactive account they are swallowed without sending. With empty input they pass on. Key 7
	 * buzzes. Key 3 closes the tab but still returns false. Any exception shows an error and
	 * returns false.
	 */
	public final boolean interceptKey(int keyCode) {
		try {
			if (keyCode == -5 || keyCode == 13 || keyCode == 10) {
				if (!Main.isAccountActive(contact.id)) {
					return true;
				}
				if (inputField.getText().equals("")) {
					return false;
				}
				// Here the network send comes before the local echo, the reverse of the order in
				// onCommand.
				Main.connection.sendMessage(contact.id, contact.caption, inputField.getText());
				addMessage(inputField.getText(), 1, 1052688, -1L);
				inputField.replaceText("");
				return true;
			}
			if (keyCode == 7) {
				sendBuzz(1);
				Main.connection.sendBuzz(contact.id, contact.caption);
				return true;
			}
			if (keyCode == 3) {
				MainController.tabs.removeItem(this);
			}
		} catch (Exception e) {
			MainController.showError(e.toString());
		}
		return false;
	}

	/**
	 * Static accessors let AvatarOverlay and FileReceiveThread read private state.
	 */
	static TextField getInputField(ChatScreen screen) {
		return screen.inputField;
	}

	static AvatarItem getContactOf(ChatScreen screen) {
		return screen.contact;
	}

	static boolean isAvatarVisible(ChatScreen screen) {
		return screen.avatarVisible;
	}

	public final void onData(byte[] imageData) {
		// The received bytes are saved under a name made of the current millisecond time plus
		// ".jpg".
		Main.instance.receiveFile(contact, System.currentTimeMillis() + ".jpg", imageData);
	}

	public final AvatarItem getAvatarItem() {
		return contact;
	}

	static {
		// Runs once, when the class is first initialized, so every screen sees the same smiley
		// tables.
		loadSmileys();
	}
}
