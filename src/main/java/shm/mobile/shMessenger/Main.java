/*
 * The MIDlet entry point and static hub shared by the rest of the messenger. startApp runs its
 * setup once: it reads descriptor and system properties, loads settings, accounts and labels, then
 * starts the UI. connect creates one ServerConnection in the static field, logs in, and signs in
 * each enabled account. The handler methods then take presence, messages, buzzes and avatars and
 * pass them to the contact list and the chat screens. destroyApp writes settings, accounts and
 * labels back to record storage.
 */
package shm.mobile.shMessenger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatScreen;
import unnamed.ErrorSound;
import unnamed.LabelStore;
import unnamed.MainController;
import unnamed.ProgressBar;
import unnamed.RecordStorage;
import unnamed.Screen;
import unnamed.Theme;

public final class Main extends MIDlet implements PlayerListener, Network {

	// app version
	public static String appVersion = "";
	/**
	 * Set in startApp to the platform name and the IMEI, joined by a slash.
	 */
	public static String deviceId = "";
	
	// internal settings
	public static Hashtable settings;

    // used platform features
	public static boolean fileConnectionSupported = false;
	public static boolean videoSnapshotSupported = false;
	
	// accounts
	public static Vector accounts = new Vector();
	
	// class instances.
	public static Main instance;
	/**
	 * Null whenever no server login exists; isConnected and getConnectionState check only this,
	 * and resetConnection clears it.
	 */
	public static ServerConnection connection;
	
	//sounds
	private Player player;
	/**
	 * Set by playSound and cleared by playerUpdate when playback ends, fails or closes, so only
	 * one sound plays at a time.
	 */
	private boolean soundPlaying;
	/**
	 * Resource path of the sound that player was last built for; lets a repeated sound reuse the
	 * player instead of building a new one.
	 */
	private String currentSound = "";
	
	//UI
	private static Display display;
	
	/**
	 * Keeps the setup below from running again when the MIDlet is resumed after pauseApp.
	 */
	private boolean initialized;
	/**
	 * Time of the last vibration, used by vibrate to limit how often it fires.
	 */
	private long lastVibrationTime;
	
	/**
	 * Called on first start and on every resume; everything inside the initialized check runs only
	 * once.
	 */
	public final void startApp() {
		instance = this;
		System.out.println(checkPermission("asd"));
		// initialize only once, when the app is started.
		if (!initialized) {
			// check version number.
			String v;
			// Read before the labels are checked, because the label pack's "version" entry is
			// compared against appVersion.
			if ((v = getAppProperty("MIDlet-Version")) != null) {
				appVersion = v;
			}
			
			String jarSize;
			if ((jarSize = getAppProperty("MIDlet-Jar-Size")) != null) {
				// Left at -1 when the descriptor has no jar size; parseInt throws on a non-numeric
				// value.
				Main.jarSize = Integer.parseInt(jarSize);
			}
			String platform = System.getProperty("microedition.platform");
			String imei = System.getProperty("phone.imei");
			// The IMEI property key differs between devices, so the known keys are tried in turn
			// until one returns a value.
			if (imei == null) {
				// sony ericsson
				imei = System.getProperty("com.sonyericsson.imei");
			}
			if (imei == null) {
				// siemens
				imei = System.getProperty("com.siemens.IMEI");
			}
			if (imei == null) {
				// nokia
				imei = System.getProperty("com.nokia.mid.imei");
			}
			if (imei == null) {
				// nokia
				imei = System.getProperty("com.nokia.IMEI");
			}
			if (imei == null) {
				imei = System.getProperty("IMEI");
			}
			if (imei == null) {
				// samsung
				imei = System.getProperty("com.samsung.imei");
			}
			if (imei == null) {
				// motorola
				imei = System.getProperty("com.motorola.IMEI");
			}
			// If no key matched, imei is still null and string concatenation writes the text
			// "null" after the slash.
			deviceId = platform + "/" + imei;
			
			// get available services
			fileConnectionSupported = System.getProperty(
				"microedition.io.file.FileConnection.version") != null;
			// Each feature flag only tests whether the matching system property exists.
			videoSnapshotSupported =
				System.getProperty("video.snapshot.encodings") != null;
			
			System.getProperty("microedition.configuration");
			
			// get visual references
			display = Display.getDisplay(this);
			
			// load the settings.
			loadSettings();
			
			// Load the English language pack if it is missing or outdated
		    if ((LabelStore.labels == null) || (LabelStore.labels.get("version") == null) ||
		    	!LabelStore.labels.get("version").equals(appVersion)) {
				// Stored labels are replaced with the bundled English pack when none were loaded
				// or their version entry differs from appVersion. A load failure is only printed.
				try {
					LabelStore.load(getClass().getResourceAsStream("/res/l10n/labels_EN.pak"));
				} 
				
				catch (Exception ex) {
					ex.printStackTrace();
				}
		    }
			// initialize the screens (UI style etc.)
			MainController.init(display);
			
			// apply the saved theme.
			MainController.applyTheme((String) settings.get("theme"));
			MainController.showStatus();
			
			// Any other jar size, including -1 when the property was missing, shows an error for
			// 60 seconds and ends the MIDlet. The flag below is still set.
			if (Main.jarSize != 199280) {
				
				new ErrorSound().show("Protection error. Please download builds from http://www.chatapp.example/", 60000);
				instance.notifyDestroyed();
				
			}
			
		    
			// Set only after setup, so a resume after a finished start skips everything above.
			initialized = true;
		}
	}
	
	
	/**
	 * Disconnects first, then saves settings, accounts and labels, so the next start begins with
	 * no live connection.
	 */
	public final void destroyApp(boolean force) {
		// save new state and destroy the connection for a clean reset next time.
		if (connection != null) {
			Screen.logMessage(LabelStore.get("msgDisconnecting"));
			connection.disconnect();
			connection = null;
		}
		Screen.logMessage(LabelStore.get("msgSavingSettings"));
		// A null theme name removes the key, so the next start calls applyTheme with null.
		String theme = Theme.getThemeName();
		if (theme == null) {
			settings.remove("theme");
		} else {
			settings.put("theme", theme);
		}
		RecordStorage.saveRecords("settings", settings);
		Hashtable accountRecords = new Hashtable();
		for (int i = 0; i < accounts.size(); i++) {
			Contact entry = (Contact) accounts.elementAt(i);
			// Each account becomes one record keyed by its list position: network index, enabled
			// flag, encrypted flag, name and password, separated by NUL characters. The slot bits
			// are dropped and rebuilt on load.
			accountRecords.put(i + "", (entry.id >> 4) + "\0"
				+ (entry.enabled ? '1' : '0') + "\0"
				+ (entry.encryptedSignIn ? '1' : '0') + "\0"
				+ entry.name + "\0" + entry.password);
		}
		RecordStorage.saveRecords("shmessenger.accounts", accountRecords);
		RecordStorage.saveRecords("shmessenger.lang", LabelStore.labels);
		Screen.clearLog();
		notifyDestroyed();
	}
	
	public final void pauseApp() {
		System.gc();
		notifyPaused();
	}
	
	/**
	 * Synchronized so two callers cannot both see soundPlaying as false and start the player at
	 * once. A call made while a sound is playing, or while sound is turned off, is dropped, not
	 * queued.
	 */
	public final synchronized void playSound(String file) {
		// check if a sound is already playing.
		if (soundPlaying || settings.get("sound").equals("false")) {
			return;
		}
		soundPlaying = true;
		try {
			// instantiate the player and configure it.
			if (!file.equals(currentSound)) {
				currentSound = file;
				// Switching to a different file closes the old player first, so only one player
				// exists at a time.
				if (player != null) {
					player.close();
				}
				// Every file is opened as WAV audio from the jar, and this instance listens for
				// its end events.
				player = Manager.createPlayer(
					getClass().getResourceAsStream(file), "audio/x-wav");
				player.addPlayerListener(this);
			}
			// play the sound.
			player.start();
		} catch (Exception e) {
			// Clearing currentSound makes the next call build a fresh player instead of reusing
			// the one that failed.
			currentSound = "";
			soundPlaying = false;
		}
	}
    
    /**
     * Any of the three end events frees the player for the next playSound call; other events leave
     * the flag set.
     */
    public final void playerUpdate(Player aPlayer, String event, Object eventData) {
    	// mark the player as usable.
		if (event.equals(PlayerListener.END_OF_MEDIA)
			|| event.equals(PlayerListener.ERROR)
			|| event.equals(PlayerListener.CLOSED)) {
    		soundPlaying = false;
    	}
    }
    
    private void vibrate() {
    	if (settings.get("vibration").equals("false")) {
    		return;
    	}
    	long now = System.currentTimeMillis();
    	// Vibrates for 500 ms at most once every 10 seconds. For example, after a vibration at
    	// t=0, a message at t=4000 ms does not vibrate, but one at t=10001 ms does.
    	if (now - lastVibrationTime > 10000) {
    		lastVibrationTime = now;
    		display.vibrate(500);
    	}
    }
    
    private static void flashBacklight() {
    	if (settings.get("backlight").equals("false")) {
    		return;
    	}
    	display.flashBacklight(5000);
    }
    
    /**
     * Linear search on the full encoded id (network index in the upper bits, slot in the low 4
     * bits); returns null when no account matches.
     */
    public static Contact findAccount(int accountId) {
    	Contact account = null;
    	int i = 0;
    	while (i < accounts.size() && (account = (Contact) accounts.elementAt(i)).id 
    			!= accountId) {
    		i++;
    	}
    	// The loop only ends with i equal to the size when no element matched, so the last element
    	// read is not returned.
    	if (i == accounts.size()) {
    		return null;
    	}
		return account;
    }
    
    //#####   MISC METHODS   #######################################
    
	private void loadSettings() {

		// load language pack.
		LabelStore.labels = RecordStorage.loadRecords("shmessenger.lang");		
		
		// load the default settings if absent.
		settings = RecordStorage.loadRecords("settings");
		// Missing keys get defaults: vibration and sound on, backlight off, connection type 0.
		if (settings.get("vibration") == null) {
			settings.put("vibration", "true");
		}
		if (settings.get("sound") == null) {
			settings.put("sound", "true");
		}
		if (settings.get("backlight") == null) {
			settings.put("backlight", "false");
		}
		if (settings.get("connType") == null) {
			settings.put("connType", "0");
		}
		
		// read the accounts in.
		Hashtable accountRecords = RecordStorage.loadRecords("shmessenger.accounts");
		int i = 0;
		Object account = null;
		// Records are read with keys "0", "1", … until a key is missing. Because i is incremented
		// before the i <= 16 check, at most 16 records (keys 0–15) are read, which fits in the
		// 4-bit slot.
		while (((account = accountRecords.get(i++ + ""))) != null && i <= 16) {
			String str = account.toString();
			Contact entry = new Contact();
			int sep = str.indexOf(0);
			// Rebuilds the id as network index << 4 | slot. For example, the record "1\0" + "1\0"
			// + "0\0" + "bob\0pw" as the first account gives id 16, enabled, not encrypted, name
			// "bob", password "pw".
			entry.id = Integer.parseInt(str.substring(0, sep)) << 4 | accounts.size();
			str = str.substring(sep + 1);
			entry.enabled = str.charAt(0) == '1';
			// After the first separator, the two flags are at positions 0 and 2, with a separator
			// between them; substring(4) then skips both flags and both separators.
			entry.encryptedSignIn = str.charAt(2) == '1';
			str = str.substring(4);
			sep = str.indexOf(0);
			entry.name = str.substring(0, sep);
			entry.password = str.substring(sep + 1);
			accounts.addElement(entry);
		}
	}
	/**
	 * Shows an error when the account is offline; findAccount returns null for an unknown id, so
	 * this call would then throw.
	 */
	public static boolean isAccountActive(int accountIndex) {
		boolean active;
		if ((active = findAccount(accountIndex).online) == false) {
			MainController.showError(LabelStore.get("msgAccountInactive"));
		}
		return active;
	}
	
	//#####   CONNECTION HANDLING METHODS   ########################
	
	public final void setConnectionType(int type) {
		settings.put("connType", type + "");
		// Changing the type drops a live connection whose mode differs; the next connect uses the
		// new type.
		if (connection != null && connection.mode != type) {
			disconnect();
		}
	}
	
	public static boolean isConnected() {
		return connection != null;
	}
	
	public static int getConnectionState() {
		// Returns 0 when there is no connection; otherwise the connection reports its own state.
		return connection == null ? 0 : connection.getState();
	}
	
	/**
	 * Logs in only when no connection exists yet. Repeated calls only try to sign in the enabled
	 * accounts that are still offline.
	 */
	public static void connect() {
		if (connection == null) {
			connection = new ServerConnection(Integer.parseInt((String) settings.get("connType")));
			String error;
			if ((error = connection.login(
					(String) settings.get("proxyUsername"),
					(String) settings.get("proxyPassword"))) != null) {
				// A failed login clears the field, so isConnected stays false and the next connect
				// tries again from scratch.
				connection = null;
				Screen.clearLog();
				
				// connection failed. something went wrong.
				MainController.showError(error);
				System.gc();
				return;
			}
		}
		boolean success = true;
		for (int i = 0; i < accounts.size(); i++) {
			Contact account;
			String error;
			if ((account = (Contact) accounts.elementAt(i)).enabled && !account.online) {
				// The upper bits of the id pick the network name shown in the progress message.
				String service = networkNames[account.id >> 4];
				Screen.logMessage(LabelStore.getFormatted("msgSigningIn", new String[]{service}));
				if ((error = connection.signIn(account.id, account.name,
					account.password, account.encryptedSignIn)) != null) {
					MainController.showError(error);
				} else {
					account.online = true;
					// Requests the account's own 32×32 picture; setAvatar stores it when it comes
					// back.
					connection.sendImageRequest(account.id, account.name, 32, 32);
				}
				// One failed sign-in makes success false, which keeps the buddy list from being
				// shown below.
				success &= account.online;
			}
		}
		MainController.contactList.refresh();
		if (success == true) {
			MainController.showBuddyList();
			MainController.showRoster();
		}
		Screen.clearLog();
	}
	
	/**
	 * Requires a live connection and a known id; the account's contacts are removed from the
	 * contact list.
	 */
	public static void signOut(int accountId) {
		connection.signOut(accountId);
		findAccount(accountId).online = false;
		MainController.contactList.removeAccount(accountId);
	}
	
	/**
	 * Any exception is shown as an error dialog and not thrown on, so the caller keeps running.
	 */
	public final void disconnect() {
		try {
			if (connection == null) {
				return;
			}
			Screen.logMessage(LabelStore.get("msgDisconnecting"));
			connection.disconnect();
			// Marks every account offline and clears the connection field; clearLog runs only when
			// this succeeds.
			resetConnection();
			Screen.clearLog();
		} catch (Exception e) {
			// connection failed. something went wrong.
			MainController.showError(e.toString());
		}
	}
	
	//#####   SEND/RECEIVE/DOWNLOAD FILES   ########################
	
	public final void receiveFile(AvatarItem item, String fName, byte[] bytes) {
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		receiveFileStream(item, fName, stream, bytes.length);
	}
	
	/**
	 * Spaces in the file name become underscores before upload. The URI the upload returns is then
	 * sent as a chat message to the item's contact.
	 */
	public static void receiveFileStream(AvatarItem item, String fName, InputStream stream, int length) {
		try {
			ProgressBar uploadForm = MainController.transfers.createProgressBar(
				fName, length);
			StringBuffer filename = new StringBuffer(fName);
			for (int i = 0; i < filename.length(); i++) { 
			    switch (filename.charAt(i)) { 
			    case ' ': 
			        filename.setCharAt(i, '_'); 
			        break; 
			    } 
			}
			MainController.showTransfers();
			String uploadedUri = connection.uploadStream(uploadForm, filename.toString(), stream, length);
			connection.sendMessage(item.id, item.caption, uploadedUri);
		} catch (InterruptedIOException e) {
			// An interrupted transfer is only printed, with no error dialog; other failures are
			// shown to the user.
			e.printStackTrace();
		} catch (Exception e) {
			MainController.showError("Error: " + e.toString());
		}
	}
	
	/**
	 * Indexed by languageId; an index past the end throws ArrayIndexOutOfBoundsException.
	 */
	private final static String[] languageCodes = {"EN", "RO"};
	
	/**
	 * The URL includes appVersion, so a pack is fetched for this exact version. A response other
	 * than 200 closes the connection and throws.
	 */
	public static void downloadLanguagePack(int languageId){
		try {
	        HttpConnection c = (HttpConnection)Connector.open("http://lang.chatapp.example/files/langPacks/v" + appVersion + "/labels_" + languageCodes[languageId] + ".pak");
	        c.setRequestMethod(HttpConnection.GET);
	        
	        int rc = c.getResponseCode();
	        if (rc == HttpConnection.HTTP_OK) {
	            // The buffer is sized from the reported content length, and readFully fills it
	            // completely before the labels are parsed.
	            int len = (int)c.getLength();
	            byte[] data = new byte[len];
	            DataInputStream dis = c.openDataInputStream();
	            dis.readFully(data);	            
	            ByteArrayInputStream tmpStream = new ByteArrayInputStream(data);
	            LabelStore.load(tmpStream);
	            tmpStream.close();
	            c.close();
	        } else {
	            c.close();
	            throw new RuntimeException("Download failed.");
	        }
	    } catch (IOException e) {
	    	// Sends the IOException on unchecked, so callers do not have to declare it.
	    	throw rethrow(e);
	    }
	}
	
	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the checked exception is thrown
		// without a throws clause. The method never returns, and the caller's "throw" only
		// satisfies the compiler.
		throw (T) thrown;
	}
		
	//#####   HANDLER METHODS   ############################
	
	private static void resetConnection() {
		// Marks every account offline, so a later connect signs them all in again.
		for (int i = 0; i < accounts.size(); i++) {
			((Contact) accounts.elementAt(i)).online = false;
		}
		MainController.reloadContactsList();
		connection = null;
		System.gc();
	}
	
	
	/**
	 * Marks the account offline and disabled and clears its checkbox, so the next connect does not
	 * sign it in again.
	 */
	public static void handleLoggedOut(int accountId) {
		findAccount(accountId).online = false;
		MainController.showError(LabelStore.getFormatted("mainLoggedOutErr", new String[]{findAccount(accountId).name}));
		MainController.contactList.removeAccount(accountId);
		Contact account = findAccount(accountId);
		account.checkbox.setChecked(false);
		account.enabled = false;
	}
	
	/**
	 * The connection is dropped before the error appears, so the status screen shown afterwards
	 * reports it disconnected.
	 */
	public final void onConnectionLost(String err) {
		resetConnection();
		MainController.showError(err);
		MainController.showStatus();
	}
	
	/**
	 * Creates the group when it is missing. After the first two elements, the array must hold
	 * complete triples of two names and a numeric status; a trailing partial triple throws.
	 */
	public static void addContacts(int accountId, String groupName, String[] contactList) {
		int groupIndex = MainController.contactList.indexOfGroup(groupName);
		if (groupIndex == -1) {
			groupIndex = MainController.contactList.addGroup(groupName);
		}
		for (int i = 2; i < contactList.length; i += 3) {
			MainController.contactList.addBuddy(accountId, groupIndex, contactList[i],
					contactList[i + 1], Integer.parseInt(contactList[i + 2]), false);
		}
	}
	
	/**
	 * Sounds, pop-ups and chat updates happen only while the account's slot is online, but the
	 * stored status is updated in every case.
	 */
	public final void updatePresence(int accountId, String displayName, int presence) {
		Contact c;
		// The low 4 bits of the id are the account's position in accounts.
		c = (Contact) accounts.elementAt(accountId & 0xf);
		if (c.online == true) {
			// Compares the stored status with the new one; presence 1 is the value the chat screen
			// below labels "Offline".
			if (MainController.contactList.getStatus(accountId, displayName) == 1 && presence != 1) {
				playSound("/res/snd/online.wav");
				Screen.showMessage(displayName + " - online.", 2000);
			} else if (MainController.contactList.getStatus(accountId, displayName) != 1 && presence == 1) {
				playSound("/res/snd/offline.wav");
				Screen.showMessage(displayName + " - offline.", 2000);
			}
			ChatScreen chatInstance = MainController.findChat(accountId, displayName);
			if (chatInstance != null) {
				// A contact going offline asks the server for visibility; any other presence asks
				// for the contact's status message.
				if (presence == 1) {
					chatInstance.setStatusLine("Offline");
					connection.requestVisibility(accountId, displayName);
				} else {
					connection.requestStatusMessage(accountId, displayName);
				}
			}
		}
		MainController.contactList.setStatus(accountId, displayName, presence);
	}
	
	/**
	 * Always opens or reuses the chat and appends the message. Notifications fire only when that
	 * chat is not active and the account is online.
	 */
	public final void receiveMessage(int accountId, String displayName, String msg, long time) {
		ChatScreen chatInstance = MainController.openChat(accountId, displayName);
		chatInstance.addMessage(msg, 0, 1052688, time);
		boolean flag = findAccount(accountId).online;
		if (!chatInstance.isActive() && flag) {
			Screen.showMessage("Msg. from " + displayName, 2000);
			vibrate();
			flashBacklight();
			playSound("/res/snd/message.wav");
		}
	}
	
	public final void receiveBuzz(int accountId, String displayName) {
		ChatScreen chatInstance = MainController.openChat(accountId, displayName);
		chatInstance.sendBuzz(0);
		// Vibration and backlight happen for every buzz; only the pop-up depends on the chat being
		// inactive and the account online.
		vibrate();
		flashBacklight();
		boolean flag = ((Contact) accounts.elementAt(accountId & 0xf)).online;
		if (!chatInstance.isActive() && flag) {
			Screen.showMessage("BUZZ from " + displayName, 2000);
		}
	}
	
	/**
	 * Handled on a new thread so the prompt in AddRequestThread does not run on the calling
	 * thread.
	 */
	public final void onAddRequest(int accountId, String displayName, String myMsg) {
		Thread addRequestNotifyer = new AddRequestThread(this, displayName, myMsg, accountId);
		addRequestNotifyer.start();
	}
	
	/**
	 * Adds the buddy with its name used for both name fields, into the group found by
	 * indexOfGroup.
	 */
	public static void addBuddy(int accountId, String displayName, String name, int group) {
		int groupIndex = MainController.contactList.indexOfGroup(displayName);
		MainController.contactList.addBuddy(accountId, groupIndex, name, name, group, true);
	}
	
	/**
	 * Removes the contact's item from the list before telling the user.
	 */
	public static void rejectAddRequest(int accountId, String displayName) {
		AvatarItem item = MainController.contactList.findItem(accountId, displayName);
		MainController.contactList.removeItem(item, true);
		MainController.openInfo(displayName + " has rejected your add request.");
	}
	
	public static void setStatusMessage(int accountId, String displayName, String msg) {
		ChatScreen chatInstance = MainController.findChat(accountId, displayName);
		if (chatInstance != null) {
			chatInstance.setStatusLine(msg);
		}
	}
	
	public static void setAwayMessage(int accountId, String displayName, String msg) {
		ChatScreen chatInstance = MainController.findChat(accountId, displayName);
		if (chatInstance != null) {
			chatInstance.setPresence(msg);
		}
	}
	
	public static void setAvatar(int accountId, String displayName, Image avatar) {
		// Only a 32-pixel-wide image of the account's own name is stored as its avatar; the open
		// chat for that name gets any image.
		if (displayName.equals(findAccount(accountId).name) && avatar.getWidth() == 32) {
			MainController.storeAvatar(accountId, avatar);
		}
		
		ChatScreen chatInstance = MainController.findChat(accountId, displayName);
		if (chatInstance != null) {
			chatInstance.setAvatar(avatar);
		}
	}
	
	public static void refreshAvatar(int accountId, String displayName) {
		ChatScreen chatInstance = MainController.findChat(accountId, displayName);
		if (chatInstance != null) {
			if (chatInstance.incomingImage != null) {
				// Screens under 208 pixels high ask for a 64×64 image, taller ones for 96×96; this
				// request is made only when the chat already shows an incoming image.
				int size = Screen.getInstance().getScreenHeight() < 208 ? 64 : 96;
				connection.sendImageRequest(accountId, displayName, size, size);
			}
			if (settings.get("imAvatars").equals("true")) {
				connection.sendImageRequest(accountId, displayName, 32, 32);
			}
		}
	}
	
	public static void showAlert(String msg) {
		MainController.openInfo(msg);
	}

/**
 * Stays -1 unless startApp reads MIDlet-Jar-Size from the descriptor.
 */
public static int jarSize = -1;
	
    
}
