/*
 * Tests of the Settings screen on the shared phone. open brings the phone to the accounts screen
 * and opens Settings through its command. Each test then changes options with keys, or picks files
 * by walking the chooser with Phone.choose. Tests that change the language, vibration, sound or
 * connection type set them back, the first two in finally blocks, so later tests see the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import chatservice.Peer;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;

/*
 * The Settings screen: its options, the theme, the language pack; and the vibration rule.
 */
@RunWith(PhoneRunner.class)
public class SettingsTest {

    /**
     * start returns at once when the phone already exists, and clear closes any dialogs earlier
     * tests left open.
     */
    private static SettingsScreen open() throws Exception {
        Phone.start();
        Phone.clear();
        Phone.show(MainController.accountList);
        Phone.command("Settings");
        return (SettingsScreen) Phone.current(SettingsScreen.class);
    }

    @Test
    public void savedOptionsTakeEffectAndANewTypeEndsTheSessionOnlyIfConfirmed() throws Exception {
        Phone.signedIn();
        SettingsScreen settings = open();
        // Items are taken by position: 1 is the sound box and 6 the connection type list, while 7
        // and 8 are the host and port fields that only some types show.
        Checkbox sound = (Checkbox) settings.items.elementAt(1);
        settings.selectItem(sound);
        Phone.key(-5);
        DropDownList type = (DropDownList) settings.items.elementAt(6);
        settings.selectItem(type);
        Phone.key(-5);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        // Picking the new type adds the host and port fields, taking the count from 7 to 9.
        assertEquals(9, settings.getItemCount());
        ((TextField) settings.items.elementAt(7)).setText("127.0.0.1");
        ((TextField) settings.items.elementAt(8)).setText("6680");
        Phone.command("Save");
        // Saving a new connection type while signed in asks first, and Yes ends the session, so
        // Main.connection is null afterwards.
        assertEquals("Changing the connection type disconnects you. Go on?", Phone.dialog(AlertDialog.class));
        Phone.answer(true);
        Phone.current(AccountListScreen.class);
        assertNull(Main.connection);
        // Sound off, type 2, and the proxy typed above are all saved as strings.
        assertEquals("false 2 127.0.0.1 6680", Main.settings.get("sound") + " " + Main.settings.get("connType") + " "
                + Main.settings.get("proxyHost") + " " + Main.settings.get("proxyPort"));

        // The second round undoes the first: sound on again and type 0. No question is answered
        // here, since no session is open.
        settings = open();
        settings.selectItem(sound);
        Phone.key(-5);
        settings.selectItem(type);
        Phone.key(-5);
        Phone.key(-1);
        Phone.key(-1);
        Phone.key(-5);
        assertEquals(7, settings.getItemCount());
        Phone.command("Save");
        Phone.await("sound back on", new Phone.Check() {
            public boolean ok() {
                return "true".equals(Main.settings.get("sound")) && "0".equals(Main.settings.get("connType"));
            }
        });
    }

    private static void chooseTheme(String path) throws Exception {
        SettingsScreen settings = open();
        // Item 5 opens the theme file chooser, which choose then walks entry by entry.
        settings.selectItem((ScreenItem) settings.items.elementAt(5));
        Phone.key(-5);
        Phone.choose(path);
    }

    @Test
    public void aThemeChosenFromAFileIsApplied() throws Exception {
        // The bundled default theme is copied byte by byte into a phone file, so a valid theme is
        // chosen from the file system; once applied, its name is the file URL.
        InputStream theme = SettingsTest.class.getResourceAsStream("/shm/mobile/shGUI/themes/default.shtheme");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = theme.read()) != -1;) {
            bytes.write(b);
        }
        chooseTheme(Phone.phoneFile("themes/blue.shtheme", bytes.toByteArray()));
        Phone.await("the theme applied", new Phone.Check() {
            public boolean ok() {
                return "file:///c/themes/blue.shtheme".equals(Theme.getThemeName());
            }
        });
    }

    @Test
    public void aFileThatIsNoThemeBringsBackTheDefault() throws Exception {
        // Content that is no theme fails to load, the error is shown, and the theme name returns
        // to null.
        chooseTheme(Phone.phoneFile("themes/broken.shtheme", "not a theme".getBytes("UTF-8")));
        assertEquals("The theme could not be loaded.", Phone.dismiss(ErrorSound.class));
        assertNull(Theme.getThemeName());
    }

    /**
     * Index 1 moves the list one way from English and any other index the other way; saving
     * applies the choice. Only 0 and 1 are used.
     */
    private static void language(int index) throws Exception {
        SettingsScreen settings = open();
        DropDownList language = (DropDownList) settings.items.elementAt(0);
        settings.selectItem(language);
        Phone.key(-5);
        Phone.key(index == 1 ? -2 : -1);
        Phone.key(-5);
        Phone.command("Save");
    }

    @Test
    public void theRomanianPackIsDownloaded() throws Exception {
        // Picking Romanian fetches the pack and shows a notice; the labels switch at once, as
        // mainCmdExit shows.
        language(1);
        try {
            assertEquals("Noua limb\u0103 se aplic\u0103 deplin la urm\u0103toarea pornire.", Phone.dismiss(SoundSplash.class));
            assertEquals("Ie\u0219ire", LabelStore.get("mainCmdExit"));
            assertEquals("1", Main.settings.get("lang"));
        } finally {
            // Going back to English in finally means later tests find English labels even when an
            // assert above failed.
            language(0);
            Phone.dismiss(SoundSplash.class);
        }
        assertEquals("Exit", LabelStore.get("mainCmdExit"));
    }

    @Test
    public void aMessageVibratesAtMostOnceInTenSecondsAndOnlyWhenAllowed() throws Exception {
        final Contact alice = Phone.signedIn();
        MainController.showRoster();
        MainController.showBuddyList();
        // lastVibrationTime is private in Main. It is reset to 0 so that any vibration shows as a
        // new nonzero time.
        final Field last = Main.class.getDeclaredField("lastVibrationTime");
        last.setAccessible(true);
        last.setLong(Main.instance, 0);
        Peer bob = new Peer("bob", "builder");
        try {
            bob.signIn(0x00, "bob_y", "banana");
            bob.send(0x03, 0, "alice_y", "one");
            Phone.await("a vibration", new Phone.Check() {
                public boolean ok() throws Exception {
                    return last.getLong(Main.instance) != 0;
                }
            });
            long first = last.getLong(Main.instance);
            ChatScreen chat = MainController.findChat(alice.id, "bob_y");
            bob.send(0x03, 0, "alice_y", "two");
            Phone.message(chat, "two");
            // A second message soon after the first leaves the time unchanged, since ten seconds
            // have not passed.
            assertEquals(first, last.getLong(Main.instance));

            // With vibration turned off in the settings, a message no longer sets the time.
            Main.settings.put("vibration", "false");
            last.setLong(Main.instance, 0);
            bob.send(0x03, 0, "alice_y", "three");
            Phone.message(chat, "three");
            assertEquals(0, last.getLong(Main.instance));
            // The chat tab is closed so later tests start without it.
            MainController.tabs.removeItem(chat);
        } finally {
            // Vibration is turned back on even if an assert failed.
            Main.settings.put("vibration", "true");
            bob.close();
        }
    }
}
