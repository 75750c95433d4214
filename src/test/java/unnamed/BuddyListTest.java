/*
 * Drives the roster through the phone and a Peer playing bob. Bob's row is polled as he signs in
 * and out, and the online note and opening a chat from the row are checked. The Show/hide offline
 * command and the error for an account that is not signed in come next. BuddyList's sorting,
 * online counting and per-account removal are tested on their own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import chatservice.Peer;
import shm.mobile.shMessenger.AvatarItem;
import shm.mobile.shMessenger.BuddyGroup;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;

/*
 * The buddy list: presence from the service, offline buddies hidden or shown, grouping.
 */
@RunWith(PhoneRunner.class)
public class BuddyListTest {

    @Test
    public void aBuddyComingOnlineShowsAndFireOpensItsChat() throws Exception {
        final Contact alice = Phone.signedIn();
        // The row is looked up once and polled afterwards, so the test needs presence changes to
        // update this same AvatarItem.
        final AvatarItem row = MainController.contactList.findItem(alice.id, "bob_y");
        Phone.await("bob hidden offline", new Phone.Check() {
            public boolean ok() {
                return row.status == 1 && !row.enabled;
            }
        });
        // The Peer logs in as the service user bob, and signIn then brings bob_y online on account
        // 0x00.
        Peer bob = new Peer("bob", "builder");
        try {
            bob.signIn(0x00, "bob_y", "banana");
            Phone.await("bob shown online", new Phone.Check() {
                public boolean ok() {
                    return row.status == 0 && row.enabled;
                }
            });
            // the note on top of the screen goes after its two seconds
            final Field shown = Screen.class.getDeclaredField("messageVisible");
            shown.setAccessible(true);
            Field note = Screen.class.getDeclaredField("overlayText");
            note.setAccessible(true);
            assertEquals("bob_y - online.", note.get(Phone.screen()));
            // Polling until messageVisible turns false checks that the note goes away by itself.
            Phone.await("the note hidden", new Phone.Check() {
                public boolean ok() throws Exception {
                    return !shown.getBoolean(Phone.screen());
                }
            });
            MainController.showRoster();
            MainController.showBuddyList();
            // The roster and buddy list are shown first, so the row can be selected and key -5
            // goes to it.
            Phone.select(row);
            Phone.key(-5);
            Phone.await("the chat with bob", new Phone.Check() {
                public boolean ok() {
                    return MainController.findChat(alice.id, "bob_y") != null;
                }
            });
            // The chat tab is removed so that later tests do not find it open.
            MainController.tabs.removeItem(MainController.findChat(alice.id, "bob_y"));
        } finally {
            bob.close();
        }
        // Once bob's Peer is closed, bob_y is signed out and the row goes back to status 1 and
        // hidden.
        Phone.await("bob hidden offline", new Phone.Check() {
            public boolean ok() {
                return row.status == 1 && !row.enabled;
            }
        });
    }

    @Test
    public void openConversationWithNoAccountSignedInSaysSo() throws Exception {
        Phone.start();
        Phone.clear();
        // Disconnecting after the start leaves no account signed in, which the Open command then
        // reports.
        Main.instance.disconnect();
        MainController.showRoster();
        Phone.command("Open conversation");
        AddBuddyForm form = (AddBuddyForm) Phone.current(AddBuddyForm.class);
        ((TextField) form.items.elementAt(0)).setText("bob_y");
        Phone.command("Open");
        assertEquals("This account is not signed in.", Phone.dismiss(ErrorSound.class));
        Phone.current(MenuBar.class);
    }

    @Test
    public void showHideTogglesTheOfflineBuddies() throws Exception {
        Contact alice = Phone.signedIn();
        MainController.showRoster();
        MainController.showBuddyList();
        final AvatarItem dave = MainController.contactList.findItem(alice.id, "dave_y");
        assertFalse(dave.enabled);
        Phone.command("Show/hide offline");
        Phone.await("dave shown and counted", new Phone.Check() {
            public boolean ok() {
                // The group at index 1 must read "Work (0/1)" once dave is shown.
                return dave.enabled && "Work (0/1)".equals(MainController.contactList.getItem(1, -1).label);
            }
        });
        Phone.command("Show/hide offline");
        Phone.await("dave hidden", new Phone.Check() {
            public boolean ok() {
                return !dave.enabled;
            }
        });
    }

    @Test
    public void buddiesAreSortedCountedWhileOnlineAndLeaveWithTheirAccount() throws Exception {
        Phone.start();
        BuddyList list = new BuddyList(Phone.screen());
        int friends = list.addGroup("Friends");
        list.addBuddy(0, friends, "zed", "Zed", 0, false);
        list.addBuddy(0, friends, "amy", "amy", 1, false);
        list.addBuddy(0, friends, "bea", "Bea", 2, false);
        // Items come back ordered by label regardless of case (amy, Bea, Zed), not in the order
        // they were added (zed, amy, bea).
        assertEquals("amy Bea Zed", list.getItem(friends, 0) + " " + list.getItem(friends, 1) + " " + list.getItem(friends, 2));
        // The statuses were 0, 1 and 2, yet the count is 2 and only amy, with status 1, is
        // disabled: status 1 alone counts as offline.
        assertEquals(2, ((BuddyGroup) list.getGroups().elementAt(friends)).onlineCount);
        assertFalse(list.findItem(0, "amy").enabled);
        assertTrue(list.findItem(0, "bea").enabled);

        int work = list.addGroup("Work");
        list.addBuddy(0x10, work, "max", "Max", 0, false);
        // Removing account 0x10 drops max and with him the Work group, which held nothing else,
        // while zed of account 0 stays.
        list.removeAccount(0x10);
        assertEquals(-1, list.indexOfGroup("Work"));
        assertNotNull(list.findItem(0, "zed"));
    }
}
