package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import chatservice.ChatService;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;

/*
 * MicroEmulator's device without a window, the chat service stand-in, and the MIDlet set up
 * as Main.startApp sets it up before the protection check; then keys and commands as a user
 * gives them.
 */
public final class Phone {
    /**
     * The one MIDlet shared by all test classes, since PhoneRunner loads them all through a single
     * class loader; a non-null value also marks start as done.
     */
    static Main main;
    /**
     * The service the tests talk to. ServicesTest replaces it after stopping it, so it is read
     * from this field each time rather than kept.
     */
    static ChatService server;

    /**
     * A condition that await polls; an exception thrown here ends the wait with that exception.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Synchronized together with the null check so the setup runs once. main is set partway
     * through, so if a later step throws, later calls still return at once and do not retry.
     */
    static synchronized void start() throws Exception {
        if (main != null) {
            return;
        }
        // The service reads its data from stubs/chatservice and listens on 6680, the same folder
        // and port ServicesTest uses when it restarts it.
        server = new ChatService(new File("stubs/chatservice"), 6680);
        server.start();
        // The context gives MicroEmulator a display component with no window plus the J2SE input,
        // display and font classes. Resources come through this class's loader, which under
        // PhoneRunner is the MIDlet class loader, and platform requests are refused.
        final DisplayComponent screen = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        EmulatorContext context = new EmulatorContext() {
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        // Record stores are kept in memory, so no accounts or settings carry over from an earlier
        // run; the file system implementation gives the file connection API that the file chooser
        // tests use.
        emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // The context is bound to the test thread and the record store manager set up before Main
        // is built and registered as the current MIDlet.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        main = new Main();
        MIDletBridge.setCurrentMIDlet(main);
        // MicroEmulator's event queue clears its pending paint under another lock than the one it
        // merges new paints under: a repaint from a MIDlet thread can then die of a NullPointerException
        Field queue = Display.class.getDeclaredField("eventDispatcher");
        // The Display keeps its dispatcher in a private field. The running one is cancelled before
        // it is replaced, so only one dispatcher thread keeps serving the display.
        queue.setAccessible(true);
        ((EventDispatcher) queue.get(Display.getDisplay(main))).cancel();
        // A put that hits that race is tried once more; a second NullPointerException is not
        // caught and reaches the caller.
        EventDispatcher events = new EventDispatcher() {
            public void put(Event event) {
                try {
                    super.put(event);
                } catch (NullPointerException paintJustRun) {
                    super.put(event);
                }
            }
        };
        // Installed in the same private field, then run on a new thread under the name
        // MicroEmulator's own dispatcher uses.
        queue.set(Display.getDisplay(main), events);
        new Thread(events, EventDispatcher.EVENT_DISPATCHER_NAME).start();
        // Runs Main's start-up only up to its protection check instead of calling startApp, then
        // shows the accounts list as the first screen.
        behindTheCheck(main);
        Screen.getInstance().showScreen(MainController.accountList);
    }

    // what Main.startApp does before its protection check
    static void behindTheCheck(Main midlet) throws Exception {
        // Main.instance must be set first, because loadSettings invokes Main's private method on
        // it.
        Main.instance = midlet;
        String version = midlet.getAppProperty("MIDlet-Version");
        // Without a MIDlet-Version property, appVersion keeps whatever value Main already holds.
        if (version != null) {
            Main.appVersion = version;
        }
        // An unset property becomes the text null when concatenated, so with neither property set
        // the id is "null/null".
        Main.deviceId = System.getProperty("microedition.platform") + "/" + System.getProperty("phone.imei");
        Main.fileConnectionSupported = System.getProperty("microedition.io.file.FileConnection.version") != null;
        // Main's display field is private and static, hence the reflection and the null target.
        Field display = Main.class.getDeclaredField("display");
        display.setAccessible(true);
        display.set(null, Display.getDisplay(midlet));
        loadSettings();
        // The English pack is loaded when LabelStore has no version label or one that differs from
        // appVersion; otherwise the labels already in LabelStore stay.
        if (LabelStore.labels.get("version") == null || !LabelStore.labels.get("version").equals(Main.appVersion)) {
            LabelStore.load(Main.class.getResourceAsStream("/res/l10n/labels_EN.pak"));
        }
        // init runs before applyTheme, and the theme name comes from the settings that
        // loadSettings filled in.
        MainController.init(Display.getDisplay(midlet));
        MainController.applyTheme((String) Main.settings.get("theme"));
    }

    static void loadSettings() throws Exception {
        // Main.loadSettings is private, so it is called by reflection; an exception inside it
        // arrives wrapped in InvocationTargetException.
        Method loadSettings = Main.class.getDeclaredMethod("loadSettings");
        loadSettings.setAccessible(true);
        loadSettings.invoke(Main.instance);
    }

    static Screen screen() {
        return Screen.getInstance();
    }

    static void show(ScreenItem item) {
        screen().showScreen(item);
    }

    // the screen on show, once it is of that kind
    static ScreenItem current(final Class kind) throws Exception {
        // The kind's name goes into the wait message, so a timeout names the screen that was
        // expected.
        await("a " + kind.getName(), new Check() {
            public boolean ok() {
                return kind.isInstance(screen().getCurrentScreen());
            }
        });
        return screen().getCurrentScreen();
    }

    // a key of the keypad, through the device's event queue, as the canvas gets it
    static void key(int code) throws Exception {
        // Only a press is sent, never a release. handled then waits for a marker queued behind the
        // key, so the key has been processed when this returns.
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().keyPressed(code);
        handled();
    }

    // a tap of the touch screen at that point, through the device's event queue
    static void tap(int x, int y) throws Exception {
        // Press and release at the same point, so the screen sees a tap and not a drag.
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().pointerPressed(x, y);
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().pointerReleased(x, y);
        handled();
    }

    private static void handled() throws Exception {
        // The one-element array lets the anonymous Runnable set a flag that this method can read.
        // callSerially runs it after the events already queued, so once the flag is set the key or
        // tap sent before it has been handled.
        final boolean[] handled = new boolean[1];
        Display.getDisplay(main).callSerially(new Runnable() {
            public void run() {
                handled[0] = true;
            }
        });
        await("the input handled", new Check() {
            public boolean ok() {
                return handled[0];
            }
        });
    }

    // a command of the soft keys or the Options menu, run as the menu runs it
    static void command(String caption) throws Exception {
        // handleCommand runs on the test thread directly, not through the event queue, and nothing
        // waits for its effects; callers wait for the screen or dialog that should follow.
        MenuItem item = findCommand(caption);
        item.getOwner().handleCommand(item);
    }

    /**
     * Waits until an item with exactly that caption, case included, can be reached from the
     * current screen, and returns it.
     */
    static MenuItem findCommand(final String caption) throws Exception {
        final MenuItem[] found = new MenuItem[1];
        await("command " + caption, new Check() {
            public boolean ok() {
                Vector all = new Vector();
                // The list is copied under its own lock so the screen can change its commands
                // meanwhile; the search then runs on the copy.
                synchronized (screen().commands) {
                    for (int i = 0; i < screen().commands.size(); i++) {
                        all.addElement(screen().commands.elementAt(i));
                    }
                }
                if (screen().rightCommand != null) {
                    all.addElement(screen().rightCommand);
                }
                for (int i = 0; i < all.size(); i++) {
                    MenuItem item = (MenuItem) all.elementAt(i);
                    if (item.getCaption().equals(caption)) {
                        found[0] = item;
                        return true;
                    }
                    // Sub-items are appended to the list being walked, which makes the search
                    // breadth first: with a top-level Save and a Save inside a submenu, the
                    // top-level one is found first.
                    if (item.getSubItems() != null) {
                        for (int j = 0; j < item.getSubItems().size(); j++) {
                            all.addElement(item.getSubItems().elementAt(j));
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static void await(String what, Check check) throws Exception {
        // The deadline is 15 seconds away, and the check runs every 20 ms. The first check runs at
        // once, so a condition that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                // The message names the screen, the modal item above it and, for a SoundSplash or
                // AlertDialog, its text. dialog is given ScreenItem, which that modal already is,
                // so it reads the text without waiting again.
                ScreenItem modal = modal();
                throw new AssertionError("timed out waiting for " + what + " on " + screen().getCurrentScreen() + " under " + modal
                        + (modal instanceof SoundSplash || modal instanceof AlertDialog ? ": " + dialog(ScreenItem.class) : ""));
            }
            Thread.sleep(20);
        }
    }

    static ScreenItem modal() throws Exception {
        // Screen keeps its modal item in a private field, which is null when no dialog is open.
        Field modal = Screen.class.getDeclaredField("modalScreen");
        modal.setAccessible(true);
        return (ScreenItem) modal.get(screen());
    }

    // waits for a dialog of that kind and returns its text
    static String dialog(final Class kind) throws Exception {
        // The kind only decides what to wait for. The text field is then read from AlertDialog for
        // an alert and from SoundSplash otherwise, so the modal must be one of those two or a
        // subclass.
        await("a " + kind.getName(), new Check() {
            public boolean ok() throws Exception {
                return kind.isInstance(modal());
            }
        });
        ScreenItem dialog = modal();
        Field text = (dialog instanceof AlertDialog ? AlertDialog.class : SoundSplash.class)
                .getDeclaredField("textBox");
        text.setAccessible(true);
        return ((RichTextBox) text.get(dialog)).getText();
    }

    // no dialog or progress note on screen
    static void idle() throws Exception {
        // Used before acting on a screen, so a dialog that is still closing cannot take the next
        // key.
        await("no dialog", new Check() {
            public boolean ok() throws Exception {
                return modal() == null;
            }
        });
    }

    // answers the question on screen: Yes is the left soft key, No the right one
    static void answer(boolean yes) throws Exception {
        // Waits for an AlertDialog first so the key is not sent before the question is up; the
        // dialog's text is thrown away.
        dialog(AlertDialog.class);
        key(yes ? -6 : -7);
    }

    // closes an info or error dialog with its OK key
    static String dismiss(Class kind) throws Exception {
        // The text is read before the key closes the dialog; -7 is the same right soft key that
        // answer uses for No.
        String text = dialog(kind);
        key(-7);
        return text;
    }

    // "title: text" of each message of a chat
    static Vector messages(ChatScreen chat) throws Exception {
        // Both fields are private. Each panel entry is a TitledPanel whose title and box text are
        // joined, so a title Bob with text hi gives "Bob: hi".
        Field panel = ChatScreen.class.getDeclaredField("messagePanel");
        panel.setAccessible(true);
        Field text = TitledPanel.class.getDeclaredField("passField");
        text.setAccessible(true);
        // The items are read without a lock while the MIDlet may be adding messages; message reads
        // them afresh on each poll.
        Vector items = ((ItemListPanel) panel.get(chat)).getItems();
        Vector messages = new Vector();
        for (int i = 0; i < items.size(); i++) {
            TitledPanel message = (TitledPanel) items.elementAt(i);
            messages.addElement(message.title + ": " + ((RichTextBox) text.get(message)).getText());
        }
        return messages;
    }

    // waits for a message of the chat that ends with the text
    static String message(final ChatScreen chat, final String end) throws Exception {
        // Matching on the end of the joined line means the sender's title need not be known; the
        // first match in panel order is returned.
        final String[] found = new String[1];
        await("a message ending with " + end, new Check() {
            public boolean ok() throws Exception {
                Vector messages = messages(chat);
                for (int i = 0; i < messages.size(); i++) {
                    if (((String) messages.elementAt(i)).endsWith(end)) {
                        found[0] = (String) messages.elementAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    // a file in the phone's file system, under its root c/
    static String phoneFile(String path, byte[] data) throws Exception {
        // Writes under MicroEmulator's file system folder in the user's home, creating missing
        // folders and overwriting an existing file. The returned path is the one the chooser
        // walks, so themes/blue.shtheme becomes c/themes/blue.shtheme.
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + path);
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        out.write(data);
        out.close();
        return "c/" + path;
    }

    // walks the file chooser on screen down the path, entry by entry, with the keys
    static void choose(String path) throws Exception {
        // Every name but the last gets a trailing slash to match the folder entries, so
        // c/themes/blue.shtheme is walked as c/, themes/, blue.shtheme.
        String[] names = path.split("/");
        for (int i = 0; i < names.length; i++) {
            final String name = names[i] + (i < names.length - 1 ? "/" : "");
            await("the entry " + name, new Check() {
                public boolean ok() {
                    if (!(screen().getCurrentScreen() instanceof FileChooserForm)) {
                        return false;
                    }
                    FileChooserForm form = (FileChooserForm) screen().getCurrentScreen();
                    // While the listing is still being filled, getItem can throw
                    // ArrayIndexOutOfBoundsException; the check then fails and is polled again.
                    try {
                        for (int j = 0; j < form.getEntryCount(); j++) {
                            if (form.getItem(j).equals(name)) {
                                return true;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException listing) {
                        // not shown yet
                    }
                    return false;
                }
            });
            FileChooserForm form = (FileChooserForm) screen().getCurrentScreen();
            // key waits after each press, so selectedIndex is read only once the move has been
            // handled; the entry is opened once it is selected.
            while (!form.getItem(form.selectedIndex).equals(name)) {
                key(-2);
            }
            key(-5);
        }
    }

    // moves the buddy list's selection onto the row with the keys, opening its group
    static void select(ListEntry row) throws Exception {
        // A selected group with the row's priority whose selected flag is false gets the -5 key
        // before the next move. After at most 100 moves the method returns, whether or not the row
        // was reached.
        BuddyList list = MainController.contactList;
        for (int i = 0; i < 100 && list.getSelectedItem() != row; i++) {
            if (list.isGroupSelected() && list.getSelectedItem().priority == row.priority
                    && !((Cell) list.getSelectedItem()).selected) {
                key(-5);
            }
            key(-2);
        }
    }

    /**
     * Searches Main.accounts in order for an exact name; it returns the first of any duplicates,
     * or null if none matches.
     */
    static Contact account(String name) {
        for (int i = 0; i < Main.accounts.size(); i++) {
            Contact account = (Contact) Main.accounts.elementAt(i);
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    // closes the dialogs a test left open
    static void clear() throws Exception {
        // Each pass prints the open dialog's text, closes it with the right soft key and sleeps 50
        // ms so a following dialog can appear. The loop stops as soon as neither an alert nor a
        // sound splash is on top.
        while (modal() instanceof SoundSplash || modal() instanceof AlertDialog) {
            System.out.println("left open: " + dialog(ScreenItem.class));
            key(-7);
            Thread.sleep(50);
        }
    }

    // the Yahoo! account alice_y of the service user alice, the only one enabled, signed in afresh
    static Contact signedIn() throws Exception {
        // Brings the phone to a known state: no dialogs, no connection, the accounts screen, and
        // alice_y created through the Yahoo! login form if it is missing.
        start();
        clear();
        if (Main.connection != null) {
            Main.instance.disconnect();
        }
        show(MainController.accountList);
        if (account("alice_y") == null) {
            command("Yahoo!");
            LoginForm form = (LoginForm) current(LoginForm.class);
            ((TextField) form.items.elementAt(0)).setText("alice_y");
            ((TextField) form.items.elementAt(1)).setText("apple");
            command("OK");
            await("the account", new Check() {
                public boolean ok() {
                    return account("alice_y") != null && screen().getCurrentScreen() == MainController.accountList;
                }
            });
        }
        // Every other account is disabled, so the sign-in uses alice_y alone; each checkbox is set
        // together with its flag so the screen matches.
        for (int i = 0; i < Main.accounts.size(); i++) {
            Contact account = (Contact) Main.accounts.elementAt(i);
            account.enabled = account.name.equals("alice_y");
            account.checkbox.setChecked(account.enabled);
        }
        ((TextField) MainController.accountList.items.elementAt(0)).setText("alice");
        ((TextField) MainController.accountList.items.elementAt(1)).setText("wonderland");
        // Signs in with the service user alice and the password wonderland, typed into the first
        // two fields above.
        command("Sign in");
        final Contact account = account("alice_y");
        // The wait covers being online, the tabs on screen and dave_y in the roster, so callers
        // can use the roster at once; idle then waits for any progress note to close.
        await("alice_y signed in with her roster", new Check() {
            public boolean ok() {
                return account.online && screen().getCurrentScreen() == MainController.tabs
                        && MainController.contactList.findItem(account.id, "dave_y") != null;
            }
        });
        idle();
        return account;
    }
}
