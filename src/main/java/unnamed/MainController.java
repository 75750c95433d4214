/*
 * Central navigator for a single-window messenger UI, held in static fields. init builds one
 * Screen, the menu items and every form, and registers one controller instance to receive
 * commands. The other static methods either show a form through mainWindow.showScreen or select a
 * tab in the MenuBar, where the contact list, file transfers and chat screens live side by side.
 * Chats are found or created as tabs by buddy id and name, and avatar images are cached by id and
 * pushed to any open chat. init must run before any other static method, since each one uses
 * fields that only init assigns.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import shm.mobile.shMessenger.AvatarItem;
import shm.mobile.shMessenger.Main;

public final class MainController implements CommandListener2 {
    public static MenuBar tabs;
    public static BuddyList contactList;
    public static FileTransfersForm transfers;
    private static StatusForm statusForm;
    public static AccountListScreen accountList;
    private static AddBuddyForm2 addBuddyForm;
    private static GroupMessageScreen groupMessageScreen;
    private static SettingsScreen settingsScreen;
    private static AddBuddyForm newImForm;
    private static Screen mainWindow;
    static MenuItem exitCommand;
    static MenuItem settingsCommand;
    private static MainController instance;
    public static Hashtable avatarCache = new Hashtable();

    /**
     * mainWindow is created first because the menu items and forms take it as their parent. The
     * contact list and transfers are parented to the tab bar instead, and only the contact list is
     * added as a tab here; showTransfers adds the transfers tab later.
     */
    public static void init(Display display) {
        mainWindow = new Screen(Main.instance);
        mainWindow.updateCanvas();
        instance = new MainController();
        exitCommand = new MenuItem(mainWindow, LabelStore.get("mainCmdExit"));
        settingsCommand = new MenuItem(mainWindow, LabelStore.get("mainCmdSettings"));
        mainWindow.setCommandListener(instance);
        accountList = new AccountListScreen(mainWindow);
        settingsScreen = new SettingsScreen(mainWindow);
        addBuddyForm = new AddBuddyForm2(mainWindow);
        groupMessageScreen = new GroupMessageScreen(mainWindow);
        statusForm = new StatusForm(mainWindow);
        tabs = new MenuBar(mainWindow);
        tabs.setPaddingX(0);
        tabs.setPaddingY(0);
        contactList = new BuddyList(tabs);
        transfers = new FileTransfersForm(tabs);
        tabs.addItem(contactList);
    }

    /**
     * Only the two menu items made in init are acted on; any other command is ignored. A failure
     * while destroying the app is printed, not rethrown.
     */
    public final void onCommand(MenuItem command) {
        if (command.equals(exitCommand)) {
            try {
                Main.instance.destroyApp(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (command.equals(settingsCommand)) {
            settingsScreen.show();
        }
    }

    public static void applyTheme(String name) {
        try {
            Theme.applyTheme(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * These three synchronized static methods share the class lock, so dialogs requested from
     * different threads are shown one after another.
     */
    public static synchronized void showError(String s) {
        new ErrorSound().show(s, 0);
    }

    public static synchronized void  openInfo(String s) {
    	new SoundSplash().show(s, 0);
	}

	public static synchronized int ask(String s) {
        return new AlertDialog().ask(s);
    }

    public static void showBuddyList() {
        tabs.setSelected(contactList);
    }

    public static void showStatusForm() {
        mainWindow.showScreen(statusForm);
    }

    public static void showStatus() {
    	 if (Main.jarSize==199280) mainWindow.showScreen(accountList);
    }

    public static void showRoster() {
        mainWindow.showScreen(tabs);
    }

    public static void showAddBuddy(Vector groups, String buddyName, int accountId) {
        addBuddyForm.populate(groups, buddyName, accountId);
        mainWindow.showScreen(addBuddyForm);
    }

    public static void showGroupMessage(Vector groups) {
        groupMessageScreen.setGroups(groups);
        mainWindow.showScreen(groupMessageScreen);
    }

    /**
     * The form is built on the first call and reused afterwards, so reset clears what the previous
     * use left behind.
     */
    public static void showNewIm() {
        if (newImForm == null) {
            newImForm = new AddBuddyForm(mainWindow);
        }
        newImForm.reset();
        mainWindow.showScreen(newImForm);
    }

    /**
     * The contains check keeps the transfers tab from being added twice when this is called again.
     */
    public static void showTransfers() {
        if (!tabs.contains(transfers)) {
            tabs.addItem(transfers);
        }
        tabs.setSelected(transfers);
    }

    /**
     * Only ChatScreen tabs are touched. A 32x32 image is requested only when avatars are being
     * switched on and that chat has no image yet.
     */
    public static void updateAvatars(boolean visible) {
        for (int i = 0; i < tabs.size(); i++) {
            ScreenItem item;
            if ((item = tabs.getItem(i)) instanceof ChatScreen) {
                ChatScreen chat;
                (chat = (ChatScreen)item).setAvatarVisible(visible);
                if (visible && chat.avatarImage == null) {
                    AvatarItem buddy = chat.getAvatarItem();
                    Main.connection.sendImageRequest(buddy.id, buddy.caption, 32, 32); }
                }
            }
        }

    /**
     * The key is the id as a decimal string, so id 42 is stored as "42". Open chats are refreshed
     * only when the "imAvatars" setting is "true", and only those whose avatar item has this id.
     */
    public static void storeAvatar(int id, Image image) {
        avatarCache.put("" + id, image);
        if (Main.settings.get("imAvatars").equals("true")) for (int i = 0; i < tabs.size(); i++) {
            ScreenItem item;
            ChatScreen chat;
            if ((item = tabs.getItem(i)) instanceof ChatScreen && (chat = (ChatScreen)item).getAvatarItem().id == id) {
            chat.updateOwnAvatars(); } }
        
    }

    /**
     * Steps through tabs with the same name, index 0, 1, 2 and so on. For example, with two "Ann"
     * tabs of ids 5 and 7, asking for 7 skips index 0 and returns index 1. The method returns null
     * once findItem runs out of matches.
     */
    public static ChatScreen findChat(int id, String name) {
        int index = -1;
        ChatScreen chat;
        do {
        if ((chat = (ChatScreen)tabs.findItem(name, ++index)) == null) { return null; } }
        while (chat.getAvatarItem().id != id);
        return chat;
    }

    /**
     * An existing chat is returned as it is. Otherwise the buddy comes from the contact list, or a
     * placeholder with status 1 is made. Status 1 leads to a visibility request and any other
     * status to a status message request. The new tab is added but not selected here.
     */
    public static ChatScreen openChat(int id, String name) {
        ChatScreen chat;
        if ((chat = findChat(id, name)) != null) { return chat; }
        AvatarItem buddy;
        if ((buddy = contactList.findItem(id, name)) == null) {
        (buddy = new AvatarItem(id, name, null)).status = 1; }
        (chat = new ChatScreen(tabs, buddy, Main.findAccount(id))).setTitle(name);
        tabs.addItem(chat);
        if (buddy.status == 1) { Main.connection.requestVisibility(id, buddy.caption); }
        else { Main.connection.requestStatusMessage(id, buddy.caption); }
        if (Main.settings.get("imAvatars").equals("true")) { Main.connection.sendImageRequest(id, buddy.caption, 32, 32); }
        return chat;
    }

    public static void reloadContactsList() {
        contactList.clearAll();
    }
	
}
