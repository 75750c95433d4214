/*
 * Runs the same round trip over connection types 0, 1 and 2: alice signs in, bob's Peer sends a
 * message, the phone answers, and the link of an upload is downloaded. Two more tests use type 2
 * through a CuttingProxy that hangs up a chosen connection. They check the error the phone shows
 * when the sign-in or an upload is cut.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import chatservice.CuttingProxy;
import chatservice.Peer;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;

/*
 * Each connection type: login, session, sign-in, messages both ways and an upload through the stand-in.
 */
@RunWith(PhoneRunner.class)
public class ConnectionTypesTest {

    private static void messagesGoBothWaysWith(int type) throws Exception {
        // The phone is disconnected before the type and proxy settings change, so the sign-in
        // below uses them.
        Phone.start();
        Phone.clear();
        Main.instance.disconnect();
        Main.settings.put("proxyHost", "127.0.0.1");
        Main.settings.put("proxyPort", "6680");
        Main.instance.setConnectionType(type);
        // bob stays null if the Peer constructor throws, which the finally block checks before
        // closing.
        Peer bob = null;
        try {
            Contact alice = Phone.signedIn();
            bob = new Peer("bob", "builder");
            bob.signIn(0x00, "bob_y", "banana");
            ChatScreen chat = MainController.openChat(alice.id, "bob_y");
            chat.bringToFront();
            bob.send(0x03, 0, "alice_y", "ping");
            Phone.message(chat, "ping");
            ChatScreen.getInputField(chat).setText("pong");
            Phone.key(-5);
            assertEquals("pong", bob.fields(0x03)[1]);
            byte[] picture = ChatTest.picture();
            chat.onData(picture);
            assertEquals(picture.length, ChatTest.download(bob.fields(0x03)[1]).length);
            MainController.tabs.removeItem(chat);
        } finally {
            if (bob != null) {
                bob.close();
            }
            // Disconnecting and going back to type 0 leaves the next test on type 0.
            Main.instance.disconnect();
            Main.instance.setConnectionType(0);
        }
    }

    @Test
    public void directSockets() throws Exception {
        messagesGoBothWaysWith(0);
    }

    @Test
    public void httpPolling() throws Exception {
        messagesGoBothWaysWith(1);
    }

    @Test
    public void connectTunnelsThroughTheProxySetting() throws Exception {
        messagesGoBothWaysWith(2);
    }

    // the connection type 2 through a proxy that hangs up the n-th connection
    private static CuttingProxy proxyCutting(int connection, int frames) throws Exception {
        Phone.start();
        Phone.clear();
        Main.instance.disconnect();
        // The proxy's own port replaces the fixed one used above, so type 2 goes through the
        // CuttingProxy.
        CuttingProxy proxy = new CuttingProxy(Phone.server, connection, frames);
        Main.settings.put("proxyHost", "127.0.0.1");
        Main.settings.put("proxyPort", proxy.port() + "");
        Main.instance.setConnectionType(2);
        return proxy;
    }

    private static void signInFails(CuttingProxy proxy, String error) throws Exception {
        try {
            Phone.show(MainController.accountList);
            ((TextField) MainController.accountList.items.elementAt(0)).setText("alice");
            ((TextField) MainController.accountList.items.elementAt(1)).setText("wonderland");
            Phone.command("Sign in");
            // The expected text is the error dialog's, returned as it is dismissed.
            assertEquals(error, Phone.dismiss(ErrorSound.class));
        } finally {
            proxy.close();
            Main.instance.setConnectionType(0);
        }
    }

    @Test
    public void aProxyOrSessionHostThatHangsUpFailsTheSignIn() throws Exception {
        // Cutting connection 1 with frames -1 ends in "Connection failed.", while connection 2
        // with frames 1 ends in "Disconnected.".
        signInFails(proxyCutting(1, -1), "Connection failed.");
        // after the key exchange, before the answer to the session's F4
        signInFails(proxyCutting(2, 1), "Disconnected.");
    }

    @Test
    public void anUploadThatEndsBeforeItsLinkFails() throws Exception {
        // By the count in the test above, connections 1 and 2 carry the sign-in, so the third, the
        // one cut, is the upload's.
        CuttingProxy proxy = proxyCutting(3, 1);
        try {
            final ChatScreen chat = MainController.openChat(Phone.signedIn().id, "bob_y");
            // onData runs on its own thread, leaving this thread free to wait for the error and
            // dismiss it.
            new Thread() {
                public void run() {
                    chat.onData(new byte[100]);
                }
            }.start();
            assertEquals("Error: java.io.EOFException", Phone.dismiss(ErrorSound.class));
            MainController.tabs.removeItem(chat);
        } finally {
            proxy.close();
            Main.instance.disconnect();
            Main.instance.setConnectionType(0);
        }
    }
}
