package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import chatservice.Peer;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;

/*
 * Exit: the session ends, and accounts and settings are saved for the next start.
 * Exit ends the MIDlet and its threads, so this test has a JVM of its own (pom.xml).
 */
@RunWith(PhoneRunner.class)
public class ExitTest {

    @Test
    public void exitSavesTheAccountsAndSettingsThatTheNextStartReads() throws Exception {
        Contact alice = Phone.signedIn();
        Vector accounts = Main.accounts;
        Hashtable settings = Main.settings;
        Peer bob = new Peer("bob", "builder");
        try {
            bob.signIn(0x00, "bob_y", "banana");
            settings.put("vibration", "false");
            MainController.showRoster();
            MainController.showBuddyList();
            Phone.command("Exit");
            String[] presence = bob.fields(0x09);
            assertEquals("alice_y 1", presence[0] + " " + presence[1]);
            Phone.await("the MIDlet ended", new Phone.Check() {
                public boolean ok() {
                    return MIDletBridge.getMIDletContext(Phone.main) == null;
                }
            });

            // the next start
            Main.accounts = new Vector();
            Phone.loadSettings();
            int slot = accounts.indexOf(alice);
            assertEquals("0\u00001\u00000\u0000alice_y\u0000apple",
                    RecordStorage.loadRecords("shmessenger.accounts").get("" + slot));
            Contact restored = (Contact) Main.accounts.elementAt(slot);
            assertEquals(alice.id, restored.id);
            assertTrue(restored.enabled);
            assertEquals("alice_y apple", restored.name + " " + restored.password);
            assertEquals("false", Main.settings.get("vibration"));
            assertEquals("Exit", RecordStorage.loadRecords("shmessenger.lang").get("mainCmdExit"));
        } finally {
            Main.accounts = accounts;
            Main.settings = settings;
            settings.put("vibration", "true");
            bob.close();
        }
    }
}
