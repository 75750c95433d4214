package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import shm.mobile.shMessenger.AvatarItem;
import shm.mobile.shMessenger.Main;

public final class MainController implements CommandListener2 {
    public static MenuBar displayManager;
    public static BuddyList contactList;
    public static FileTransfersForm chatList;
    private static StatusForm historyView;
    public static AccountListScreen statusView;
    private static AddBuddyForm2 searchView;
    private static GroupMessageScreen notificationView;
    private static SettingsScreen settingsMenu;
    private static AddBuddyForm alertView;
    private static Screen mainWindow;
    static MenuItem exitCommand;
    static MenuItem settingsCommand;
    private static MainController instance;
    public static Hashtable avatarCache = new Hashtable();

    public static void init(Display display) {
        mainWindow = new Screen(Main.instance);
        mainWindow.updateCanvas();
        instance = new MainController();
        exitCommand = new MenuItem(mainWindow, LabelStore.get("mainCmdExit"));
        settingsCommand = new MenuItem(mainWindow, LabelStore.get("mainCmdSettings"));
        mainWindow.setCommandListener(instance);
        statusView = new AccountListScreen(mainWindow);
        settingsMenu = new SettingsScreen(mainWindow);
        searchView = new AddBuddyForm2(mainWindow);
        notificationView = new GroupMessageScreen(mainWindow);
        historyView = new StatusForm(mainWindow);
        displayManager = new MenuBar(mainWindow);
        displayManager.setPaddingX(0);
        displayManager.setPaddingY(0);
        contactList = new BuddyList(displayManager);
        chatList = new FileTransfersForm(displayManager);
        displayManager.addItem(contactList);
    }

    public final void onCommand(MenuItem command) {
        if (command.equals(exitCommand)) {
            try {
                Main.instance.destroyApp(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (command.equals(settingsCommand)) {
            settingsMenu.scrollToSelected();
        }
    }

    public static void sendRequest(String request) {
        try {
            Theme.applyTheme(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void openTab(String s) {
        new ErrorSound().show(s, 0);
    }

    public static synchronized void  openInfo(String s) {
    	new SoundSplash().show(s, 0);
	}

	public static synchronized int lookupId(String s) {
        return new AlertDialog().ask(s);
    }

    public static void refreshContacts() {
        displayManager.setSelected(contactList);
    }

    public static void showHistory() {
        mainWindow.showScreen(historyView);
    }

    public static void showStatus() {
    	 if (Main.jarSize==199280) mainWindow.showScreen(statusView);
    }

    public static void showRoster() {
        mainWindow.showScreen(displayManager);
    }

    public static void showSearchResults(Vector items, String title, int index) {
        searchView.populate(items, title, index);
        mainWindow.showScreen(searchView);
    }

    public static void showNotifications(Vector items) {
        notificationView.setGroups(items);
        mainWindow.showScreen(notificationView);
    }

    public static void showAlerts() {
        if (alertView == null) {
            alertView = new AddBuddyForm(mainWindow);
        }
        alertView.reset();
        mainWindow.showScreen(alertView);
    }

    public static void showCurrentChat() {
        if (!displayManager.contains(chatList)) {
            displayManager.addItem(chatList);
        }
        displayManager.setSelected(chatList);
    }

    public static void updateAvatars(boolean visible) {
        for (int i = 0; i < displayManager.size(); i++) {
            ScreenItem bn1;
            if ((bn1 = displayManager.getItem(i)) instanceof ChatScreen) {
                ChatScreen cn1;
                (cn1 = (ChatScreen)bn1).setAvatarVisible(visible);
                if (visible && cn1.avatarImage == null) {
                    AvatarItem f1 = cn1.getAvatarItem();
                    Main.connection.sendImageRequest(f1.id, f1.caption, 32, 32); }
                }
            }
        }

    public static void storeAvatar(int id, Image image) {
        avatarCache.put("" + id, image);
        if (Main.settings.get("imAvatars").equals("true")) for (int j1 = 0; j1 < displayManager.size(); j1++) {
            ScreenItem bn1;
            ChatScreen cn1;
            if ((bn1 = displayManager.getItem(j1)) instanceof ChatScreen && (cn1 = (ChatScreen)bn1).getAvatarItem().id == id) {
            cn1.scrollToSelected(); } }
        
    }

    public static ChatScreen findChat(int id, String name) {
        int index = -1;
        ChatScreen cn1;
        do {
        if ((cn1 = (ChatScreen)displayManager.findItem(name, ++index)) == null) { return null; } }
        while (cn1.getAvatarItem().id != id);
        return cn1;
    }

    public static ChatScreen openChat(int id, String name) {
        ChatScreen cn1;
        if ((cn1 = findChat(id, name)) != null) { return cn1; }
        AvatarItem f1;
        if ((f1 = contactList.findItem(id, name)) == null) {
        (f1 = new AvatarItem(id, name, null)).index = 1; }
        (cn1 = new ChatScreen(displayManager, f1, Main.findAccount(id))).setTitle(name);
        displayManager.addItem(cn1);
        if (f1.index == 1) { Main.connection.requestVisibility(id, f1.caption); }
        else { Main.connection.requestStatusMessage(id, f1.caption); }
        if (Main.settings.get("imAvatars").equals("true")) { Main.connection.sendImageRequest(id, f1.caption, 32, 32); }
        return cn1;
    }

    public static void reloadContactsList() {
        contactList.clearAll();
    }
	
}
