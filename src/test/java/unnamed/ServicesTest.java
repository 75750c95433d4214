/*
 * Tests of the accounts screen, all run on the one phone that Phone.start sets up, so state
 * carries over from test to test. Tests that need a session begin with Phone.signedIn, which
 * resets the accounts, the fields and the connection. Input goes in through commands, keys and
 * text fields. Results are read from Main's static state, MainController's screens, the dialog
 * texts, and a second client, Peer, signed in as bob.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import chatservice.Peer;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;

/*
 * The Services screen: IM accounts, sign-in, sign-out, and what ends a session.
 */
@RunWith(PhoneRunner.class)
public class ServicesTest {

    /**
     * Only starts the phone: JUnit does not promise an order, so each test that needs a session
     * signs in itself.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void startBuildsTheServicesScreenWithItsLabelsAndTheme() throws Exception {
        // Passes only if behindTheCheck loaded the English labels and the theme images.
        assertEquals("Services", MainController.accountList.getTitle());
        assertNotNull(Theme.imgModalShade);
        assertNotNull(Theme.cursorSprite);
        assertNotNull(Phone.findCommand("Sign in"));
    }

    @Test
    public void anAddedAccountIsEditedEnabledAndRemoved() throws Exception {
        Phone.show(MainController.accountList);
        Phone.command("GTalk");
        LoginForm form = (LoginForm) Phone.current(LoginForm.class);
        assertEquals("GTalk", form.getTitle());
        ((TextField) form.items.elementAt(0)).setText("bob@gtalk");
        ((TextField) form.items.elementAt(1)).setText("banana");
        ((Checkbox) form.items.elementAt(2)).setChecked(true);
        Phone.command("OK");
        Phone.current(AccountListScreen.class);
        final Contact account = Phone.account("bob@gtalk");
        // The test expects the id shifted right by four bits to be 2 for this GTalk account.
        assertEquals(2, account.id >> 4);
        assertTrue(account.enabled && account.encryptedSignIn && account.checkbox.isChecked());
        assertEquals("banana", account.password);

        // Remove acts on the selected row, so the account's checkbox is selected first; answering
        // Yes takes the account out of both Main.accounts and the screen.
        MainController.accountList.selectItem(account.checkbox);
        Phone.command("Remove");
        Phone.answer(true);
        Phone.await("the account removed", new Phone.Check() {
            public boolean ok() {
                return !Main.accounts.contains(account) && !MainController.accountList.items.contains(account.checkbox);
            }
        });
    }

    @Test
    public void signInFillsTheRosterFromTheService() throws Exception {
        Contact account = Phone.signedIn();
        BuddyList roster = MainController.contactList;
        assertEquals(0, roster.indexOfGroup("Friends"));
        assertEquals(1, roster.indexOfGroup("Work"));
        assertNotNull(roster.findItem(account.id, "bob_y"));
        assertEquals("Dave", roster.findItem(account.id, "dave_y").label);
    }

    @Test
    public void aWrongServicePasswordShowsTheServiceError() throws Exception {
        Phone.signedIn();
        // signedIn leaves a session open, so it is closed before the service password is made
        // wrong; signedIn types the right password again whatever happens here.
        Main.instance.disconnect();
        TextField password = (TextField) MainController.accountList.items.elementAt(1);
        password.setText("guess");
        Phone.show(MainController.accountList);
        Phone.command("Sign in");
        assertEquals("Wrong user name or password.", Phone.dismiss(ErrorSound.class));
        assertNull(Main.connection);
        password.setText("wonderland");
    }

    @Test
    public void aWrongAccountPasswordShowsTheSignInError() throws Exception {
        Phone.signedIn();
        Phone.show(MainController.accountList);
        // The service credentials stay right and only the new account's password is wrong, so the
        // error names MSN.
        Phone.command("MSN");
        LoginForm form = (LoginForm) Phone.current(LoginForm.class);
        ((TextField) form.items.elementAt(0)).setText("alice@msn");
        ((TextField) form.items.elementAt(1)).setText("pear");
        Phone.command("OK");
        Phone.current(AccountListScreen.class);
        Phone.command("Sign in");
        assertEquals("Sign-in failed: wrong MSN ID or password.", Phone.dismiss(ErrorSound.class));
        // alice@msn stays in the list afterwards; signedIn disables every account but alice_y, so
        // later sign-ins ignore it.
        Contact account = Phone.account("alice@msn");
        assertFalse(account.online);

        // unticking the row disables it
        Phone.idle();
        // The row is selected only after idle, so the select key reaches the list and not the
        // closing error dialog.
        MainController.accountList.selectItem(account.checkbox);
        Phone.key(-5);
        assertFalse(account.enabled);
    }

    @Test
    public void untickingAnAccountSignsItOutAndDropsItsBuddies() throws Exception {
        Contact account = Phone.signedIn();
        Peer bob = new Peer("bob", "builder");
        try {
            bob.signIn(0x00, "bob_y", "banana");
            Phone.show(MainController.accountList);
            MainController.accountList.selectItem(account.checkbox);
            Phone.key(-5);
            // fields gives the fields of a packet bob receives; the test expects alice_y first and
            // 1 second.
            String[] presence = bob.fields(0x09);
            assertEquals("alice_y 1", presence[0] + " " + presence[1]);
            assertFalse(account.online);
            assertNull(MainController.contactList.findItem(account.id, "bob_y"));
        } finally {
            // Closing in finally keeps bob's session from outliving a failed assert.
            bob.close();
        }
    }

    @Test
    public void disconnectEndsTheSessionAndClearsTheRoster() throws Exception {
        Contact account = Phone.signedIn();
        Phone.show(MainController.accountList);
        Phone.command("Disconnect");
        // Disconnect's effects are not awaited by command, so the test waits for Main.connection
        // to clear before checking the account and roster.
        Phone.await("no connection", new Phone.Check() {
            public boolean ok() {
                return Main.connection == null;
            }
        });
        assertFalse(account.online);
        assertNull(MainController.contactList.findItem(account.id, "bob_y"));
    }

    @Test
    public void theServiceSigningAnAccountOutUnticksIt() throws Exception {
        final Contact account = Phone.signedIn();
        // The service signs the account out on its own; the phone reports this in an error dialog,
        // and the unticking is awaited because it may land after the dialog.
        Phone.server.logout(0, "alice_y");
        assertEquals("The account alice_y was logged out.", Phone.dismiss(ErrorSound.class));
        Phone.await("the account unticked", new Phone.Check() {
            public boolean ok() {
                return !account.online && !account.enabled && !account.checkbox.isChecked();
            }
        });
    }

    @Test
    public void aKickEndsTheSessionWithItsReason() throws Exception {
        Phone.signedIn();
        Phone.server.kick("alice", "Service maintenance");
        // The kick's reason is shown as the dialog text, word for word.
        assertEquals("Service maintenance", Phone.dismiss(ErrorSound.class));
        assertNull(Main.connection);
    }

    @Test
    public void aDroppedConnectionIsReported() throws Exception {
        Phone.signedIn();
        // Stopping the service drops the phone's connection.
        Phone.server.stop();
        try {
            assertEquals("Disconnected from the server.", Phone.dismiss(ErrorSound.class));
            assertNull(Main.connection);
        } finally {
            // A new service on the same folder and port goes into Phone.server, so later tests can
            // sign in even if an assert above failed.
            Phone.server = new chatservice.ChatService(new java.io.File("stubs/chatservice"), 6680);
            Phone.server.start();
        }
    }
}
