/*
 * Tests of the Set status form, opened from the buddy list of a signed-in phone. Results are
 * checked at a second client signed in as bob and in MainController's avatar cache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import chatservice.Peer;
import shm.mobile.shMessenger.Contact;

/*
 * The Set status screen: the status for the buddies, and the own avatar.
 */
@RunWith(PhoneRunner.class)
public class StatusTest {

    /**
     * Needs a session, so signedIn must run first, as both tests do.
     */
    private static StatusForm open() throws Exception {
        MainController.showRoster();
        MainController.showBuddyList();
        Phone.command("Set status");
        return (StatusForm) Phone.current(StatusForm.class);
    }

    @Test
    public void theStatusReachesTheBuddies() throws Exception {
        Phone.signedIn();
        Peer bob = new Peer("bob", "builder");
        try {
            bob.signIn(0x00, "bob_y", "banana");
            StatusForm form = open();
            ((TextField) form.items.elementAt(0)).setText("At lunch");
            ((Checkbox) form.items.elementAt(1)).setChecked(true);
            Phone.command("OK");
            // bob receives the new presence, then asks about alice_y and expects the status text
            // back as the second field.
            String[] presence = bob.fields(0x09);
            assertEquals("alice_y 2", presence[0] + " " + presence[1]);
            bob.send(0x07, 0, "alice_y".getBytes("UTF-8"));
            assertEquals("At lunch", bob.fields(0x07)[1]);
        } finally {
            bob.close();
        }
    }

    @Test
    public void theChosenPictureBecomesTheOwnAvatar() throws Exception {
        final Contact alice = Phone.signedIn();
        // The cache is keyed by the account id as text. The entry is removed first so the wait
        // below can only pass on a newly set avatar.
        MainController.avatarCache.remove("" + alice.id);
        String picture = Phone.phoneFile("photos/me.png", ChatTest.picture());
        StatusForm form = open();
        form.selectItem((ScreenItem) form.items.elementAt(2));
        Phone.key(-5);
        Phone.choose(picture);
        Phone.await("the own avatar", new Phone.Check() {
            public boolean ok() {
                return MainController.avatarCache.get("" + alice.id) != null;
            }
        });
        // The chosen picture ends up in the cache 32 pixels wide.
        assertEquals(32, ((Image) MainController.avatarCache.get("" + alice.id)).getWidth());
    }
}
