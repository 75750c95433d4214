/*
 * Each test starts with alice_y signed in and a Peer bringing bob_y online. The chat with bob_y is
 * opened and put in front once the roster shows him at status 0. Afterwards bob's Peer is closed
 * and the tab removed. Messages, buzzes and avatars cross between the chat screen and bob's Peer
 * as packets, and uploads are checked by downloading the link bob receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import chatservice.Peer;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;

/*
 * A chat with bob_y, whom the test plays through the chat service.
 */
@RunWith(PhoneRunner.class)
public class ChatTest {
    private Contact alice;
    private Peer bob;
    private ChatScreen chat;

    @Before
    public void chatWithBob() throws Exception {
        alice = Phone.signedIn();
        bob = new Peer("bob", "builder");
        bob.signIn(0x00, "bob_y", "banana");
        Phone.await("bob online", new Phone.Check() {
            public boolean ok() {
                return MainController.contactList.getStatus(alice.id, "bob_y") == 0;
            }
        });
        MainController.showRoster();
        chat = MainController.openChat(alice.id, "bob_y");
        chat.bringToFront();
    }

    @After
    public void closeChat() throws Exception {
        bob.close();
        MainController.tabs.removeItem(chat);
    }

    @Test
    public void fireSendsTheTextAndTheReplyShowsUnderTheBuddysName() throws Exception {
        // The status line is the chat's first item; its text is a private LinkItem field read by
        // reflection, and it shows the display name Bob.
        final java.lang.reflect.Field status = LinkItem.class.getDeclaredField("text");
        status.setAccessible(true);
        Phone.await("the status line", new Phone.Check() {
            public boolean ok() throws Exception {
                return "Bob - online".equals(status.get(chat.items.elementAt(0)));
            }
        });
        TextField input = ChatScreen.getInputField(chat);
        input.setText("Lunch at one?");
        Phone.key(-5);
        // Bob's copy is a 0x03 packet with the sender in the first field and the text in the
        // second.
        String[] sent = bob.fields(0x03);
        assertEquals("alice_y: Lunch at one?", sent[0] + ": " + sent[1]);
        assertEquals("", input.getText());
        // Shown lines carry the time in parentheses before the sender, hence the match on ")
        // alice_y:".
        assertTrue(Phone.message(chat, "Lunch at one?").indexOf(") alice_y:") != -1);

        bob.send(0x03, 0, "alice_y", "Sure :)");
        // Only "Sure " is matched, so the check does not depend on how ":)" is displayed.
        assertTrue(Phone.message(chat, "Sure ").indexOf(") Bob:") != -1);
    }

    @Test
    public void aTapOnTheLowerRightOfTheChosenSmileyInsertsIt() throws Exception {
        Phone.command("Insert smiley");
        Phone.await("the smileys", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.modal() instanceof SmileySelector;
            }
        });
        // the first smiley, drawn 4 px inside the frame in a 20-px cell
        ScreenItem smileys = Phone.modal();
        // The frame edge plus 4 px puts the first cell at offsets 4 to 23. A tap at offset 21
        // lands 17 px into the cell, near its lower right corner.
        Phone.tap(smileys.x + 4 + 17, smileys.y + 4 + 17);
        assertEquals(":)", ChatScreen.getInputField(chat).getText());
    }

    @Test
    public void aTapOnTheLastTabOfAScrolledStripSelectsIt() throws Exception {
        ChatScreen carol = MainController.openChat(alice.id, "carol_y");
        ChatScreen dave = MainController.openChat(alice.id, "dave_y");
        try {
            // the strip scrolls to show the chosen tab whole, at its right end
            dave.bringToFront();
            MenuBar tabs = MainController.tabs;
            // Dave's tab was opened last, so it is the rightmost; a tap 10 px left of the strip's
            // right end and 4 px down must hit it once the strip has scrolled.
            Phone.tap(tabs.x + tabs.width - 10, tabs.y + 4);
            assertTrue(dave.isActive());
        } finally {
            MainController.tabs.removeItem(carol);
            MainController.tabs.removeItem(dave);
        }
    }

    @Test
    public void aMessageToAnAccountThatIsOutWaitsWithItsTime() throws Exception {
        Main.signOut(alice.id);
        // Signing alice_y out reaches bob as a 0x09 packet whose second field is "1"; the message
        // bob then sends must wait until the account signs in again.
        assertEquals("1", bob.fields(0x09)[1]);
        bob.send(0x03, 0, "alice_y", "Are you there?");
        Phone.show(MainController.accountList);
        Phone.command("Sign in");
        String message = Phone.message(chat, "Are you there?");
        // The held message shows a four-digit year, month, day, hour and minute in parentheses
        // before "Bob:".
        assertTrue(message, message.matches("\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\) Bob: Are you there\\?"));
    }

    @Test
    public void aBuzzGoesBothWays() throws Exception {
        Phone.command("Buzz!");
        assertEquals("alice_y", bob.fields(0x06)[0]);
        bob.send(0x06, 0, "alice_y".getBytes("UTF-8"));
        Phone.await("two buzzes", new Phone.Check() {
            public boolean ok() throws Exception {
                // Splitting on BUZZ!!! gives three pieces when there are two of them with text
                // after the last: one sent by alice and one from bob.
                return Phone.messages(chat).toString().split("BUZZ!!!").length == 3;
            }
        });
    }

    @Test
    public void theBuddysNewAvatarShowsBesideItsMessagesAndLargeOnRequest() throws Exception {
        bob.send(0x0F, 0, picture());
        Phone.await("bob's avatar", new Phone.Check() {
            public boolean ok() {
                return chat.avatarImage != null;
            }
        });
        assertEquals(32, chat.avatarImage.getWidth());
        Phone.command("Show avatar");
        Phone.await("the large avatar", new Phone.Check() {
            public boolean ok() {
                return chat.incomingImage != null;
            }
        });
        // From the 80-px picture, the avatar beside messages is 32 px wide; the large one is 64 px
        // on screens under 208 px wide, else 96.
        assertEquals(Phone.screen().getScreenWidth() < 208 ? 64 : 96, chat.incomingImage.getWidth());
    }

    @Test
    public void aChosenFileIsUploadedAndItsLinkSentToTheBuddy() throws Exception {
        String path = Phone.phoneFile("docs/trip notes.txt", "Pack the tent.".getBytes("UTF-8"));
        Phone.command("File");
        Phone.choose(path);
        String[] link = bob.fields(0x03);
        assertEquals("alice_y", link[0]);
        // The space in "trip notes.txt" comes back as an underscore in the link's file name.
        assertTrue(link[1], link[1].endsWith("/trip_notes.txt"));
        assertEquals("Pack the tent.", new String(download(link[1]), "UTF-8"));
        ProgressBar bar = (ProgressBar) MainController.transfers.getItems().lastElement();
        assertEquals(bar.getMaxValue(), bar.getValue());
    }

    @Test
    public void anAcceptedSnapshotTakesTheUploadPathOfAFile() throws Exception {
        byte[] jpeg = picture();
        chat.onData(jpeg);
        String[] link = bob.fields(0x03);
        // A snapshot is named with digits and .jpg, and the download has as many bytes as were
        // passed to onData.
        assertTrue(link[1], link[1].matches(".*/\\d+\\.jpg"));
        assertEquals(jpeg.length, download(link[1]).length);
    }

    /**
     * Draws a filled oval on an 80-by-80 RGB image and returns it encoded as PNG bytes.
     */
    static byte[] picture() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(80, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillOval(10, 10, 60, 60);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            bytes.write(b);
        }
        in.close();
        return bytes.toByteArray();
    }
}
