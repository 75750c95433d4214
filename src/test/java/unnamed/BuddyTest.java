/*
 * Each test starts with alice_y signed in on the phone and erin_y brought online by a Peer, with
 * the roster shown; erin's Peer is closed afterwards. Some tests send the add-buddy form and
 * answer on erin's side by hand. Another receives a request from erin and answers it on the phone.
 * The last checks that a group message reaches an online buddy at once and an offline one when she
 * signs in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import chatservice.Peer;
import shm.mobile.shMessenger.AvatarItem;
import shm.mobile.shMessenger.Contact;

/*
 * Adding and removing buddies, add requests both ways, and group messages.
 */
@RunWith(PhoneRunner.class)
public class BuddyTest {
    private Contact alice;
    private Peer erin;

    @Before
    public void erinOnline() throws Exception {
        alice = Phone.signedIn();
        erin = new Peer("erin", "earth");
        erin.signIn(0x00, "erin_y", "elm");
        MainController.showRoster();
        MainController.showBuddyList();
    }

    @After
    public void erinOut() throws Exception {
        erin.close();
    }

    // the add-buddy form, filled and sent
    private void askToAdd(String buddy, int group) throws Exception {
        // Puts the buddy's name in the form's first field and picks the group by its index in the
        // drop-down, the form's third item.
        Phone.command("Add buddy");
        AddBuddyForm2 form = (AddBuddyForm2) Phone.current(AddBuddyForm2.class);
        ((TextField) form.items.elementAt(0)).setText(buddy);
        ((DropDownList) form.items.elementAt(2)).setSelectedIndex(group);
        Phone.command("OK");
    }

    @Test
    public void aBuddyAddedOnAcceptanceJoinsTheGroupAndCanBeRemoved() throws Exception {
        askToAdd("erin_y", 1);
        // The app's request reaches erin as a packet of type 0x0A, with the requester in its first
        // field.
        String[] request = erin.fields(0x0A);
        assertEquals("alice_y", request[0]);
        // A second field of "0" accepts; "1", as in the next test, rejects.
        erin.send(0x0B, 0, "alice_y", "0");
        Phone.await("erin in the list", new Phone.Check() {
            public boolean ok() {
                return MainController.contactList.findItem(alice.id, "erin_y") != null;
            }
        });
        final AvatarItem row = MainController.contactList.findItem(alice.id, "erin_y");
        // Group index 1 in the form must place erin in the list's Work group.
        assertEquals(MainController.contactList.indexOfGroup("Work"), row.priority);

        MainController.showRoster();
        Phone.select(row);
        Phone.command("Remove buddy");
        assertEquals("Remove erin_y from your buddy list?", Phone.dialog(AlertDialog.class));
        // Answering yes must make erin's row disappear, which is polled for.
        Phone.answer(true);
        Phone.await("erin removed", new Phone.Check() {
            public boolean ok() {
                return MainController.contactList.findItem(alice.id, "erin_y") == null;
            }
        });
    }

    @Test
    public void aRejectedAddRequestIsReported() throws Exception {
        askToAdd("erin_y", 0);
        erin.await(0x0A);
        erin.send(0x0B, 0, "alice_y", "1");
        assertEquals("erin_y has rejected your add request.", Phone.dismiss(SoundSplash.class));
        // A rejection leaves no row behind.
        assertNull(MainController.contactList.findItem(alice.id, "erin_y"));
    }

    @Test
    public void anAcceptedRequestOffersToAddTheRequesterBack() throws Exception {
        erin.send(0x0A, 0, "Friends", "alice_y");
        assertEquals("erin_y wants to add you to his/her buddy list.\nAccept?", Phone.dialog(AlertDialog.class));
        Phone.answer(true);
        String[] answer = erin.fields(0x0B);
        // The phone's answer repeats erin's fields after a leading "0": group Friends, then
        // alice_y.
        assertEquals("0 Friends alice_y", answer[0] + " " + answer[1] + " " + answer[2]);
        assertEquals("Add erin_y to your buddy list?", Phone.dialog(AlertDialog.class));
        Phone.answer(true);
        AddBuddyForm2 form = (AddBuddyForm2) Phone.current(AddBuddyForm2.class);
        assertEquals("erin_y", ((TextField) form.items.elementAt(0)).getText());
        // The form arrives filled with erin_y; after that check it is cancelled.
        Phone.command("Cancel");
    }

    @Test
    public void aGroupMessageGoesToEachBuddyOfTheGroup() throws Exception {
        Peer bob = new Peer("bob", "builder");
        try {
            bob.signIn(0x00, "bob_y", "banana");
            Phone.command("Group message");
            GroupMessageScreen screen = (GroupMessageScreen) Phone.current(GroupMessageScreen.class);
            // The group drop-down starts on Friends, whose buddies in this test include bob_y and
            // carol_y.
            assertEquals("Friends", ((DropDownList) screen.items.elementAt(0)).getSelectedItem());
            ((TextField) screen.items.elementAt(1)).setText("Party at eight");
            Phone.command("Send");
            String[] toBob = bob.fields(0x03);
            assertEquals("alice_y: Party at eight", toBob[0] + ": " + toBob[1]);
        } finally {
            bob.close();
        }
        // carol is out: it waits for her
        Peer carol = new Peer("carol", "singer");
        try {
            carol.signIn(0x00, "carol_y", "cherry");
            String[] stored = carol.fields(0x04);
            assertEquals("alice_y: Party at eight", stored[0] + ": " + stored[2]);
        } finally {
            carol.close();
        }
    }
}
