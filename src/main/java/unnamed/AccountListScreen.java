/*
 * Shows the account setup screen: proxy user and password fields, a status text, and one checkbox
 * row per entry in Main.accounts. Rows are built from the shared Contact objects, and each Contact
 * keeps a reference to its row checkbox, which the handlers use to find the account again by
 * scanning Main.accounts. Signing in stores the two fields in Main.settings before calling
 * Main.connect. Adding, switching and removing rows edit Main.accounts in place and sign an online
 * account out when a connection exists, while account details are handed to a LoginForm built with
 * this screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;
import shm.mobile.shMessenger.Network;

public final class AccountListScreen extends ItemListPanel implements CommandListener2, Network {

    private TextField userField;
    private MaskedTextField passField;
    private RichTextBox listView;
    /**
     * Editor form that receives an account through loadAccount, both for a newly added row and
     * when onRowSwitch finds a row unchecked.
     */
    private LoginForm accountsHandler;
    private final MenuItem showBuddyListCmd = new MenuItem(this, LabelStore.get("srvCmdShowBuddylist"));
    private final MenuItem signInCmd = new MenuItem(this, LabelStore.get("srvCmdSignIn"));
    private final MenuItem addAccountCmd = new MenuItem(this, LabelStore.get("srvCmdAddAccount"));
    /**
     * The label index of each network sub-item matches the bits it sets in a new account id in
     * onCommand, so addCmd2 shows networkNames[2] and addCmd3 shows networkNames[1].
     */
    private final MenuItem addCmd1 = new MenuItem(this, Network.networkNames[0]);
    private final MenuItem addCmd2 = new MenuItem(this, Network.networkNames[2]);
    private final MenuItem addCmd3 = new MenuItem(this, Network.networkNames[1]);
    private final MenuItem disconnectCmd = new MenuItem(this, LabelStore.get("srvCmdDisconnect"));
    private final String noAccountsText = LabelStore.get("srvNoAccounts");
    private final String accountsText = LabelStore.get("srvAccounts");

    public AccountListScreen(final Component parent) {
        super(parent, new ListLayout());
        final Object username;
        final Object password;
        this.setTitle(LabelStore.get("srvTitle"));
        this.accountsHandler = new LoginForm(this);
        this.userField = new TextField(this, LabelStore.get("srvUser"));
        this.passField = new MaskedTextField(this, LabelStore.get("srvPass"));
        this.listView = new RichTextBox(this);
        this.listView.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.listView.setSelectable(false);

        // Prefill from the same settings keys that sign-in writes, so the last entered values
        // reappear.
        if ((username = Main.settings.get("proxyUsername")) != null) {
            this.userField.replaceText(username.toString());
        }
        if ((password = Main.settings.get("proxyPassword")) != null) {
            this.passField.replaceText(password.toString());
        }

        this.addItem(this.userField);
        this.addItem(this.passField);
        this.addItem(this.listView);

        if (Main.accounts.size() != 0) {
            this.listView.setText(this.accountsText);
            for (int j = 0; j < Main.accounts.size(); j++) {
                this.addAccountRow((Contact) Main.accounts.elementAt(j));
            }
        } else {
            this.listView.setText(this.noAccountsText);
        }

        // Added in the order addCmd1, addCmd3, addCmd2, which lists the networks in networkNames
        // index order 0, 1, 2.
        this.addAccountCmd.addSubItem(this.addCmd1);
        this.addAccountCmd.addSubItem(this.addCmd3);
        this.addAccountCmd.addSubItem(this.addCmd2);

        this.setDefaultCommand(MainController.exitCommand);
        this.addCommand(this.signInCmd);
        this.addCommand(this.showBuddyListCmd);
        this.addCommand(this.addAccountCmd);

        this.addCommand(MainController.settingsCommand);
        this.addCommand(this.disconnectCmd);
        this.addCommand(MainController.exitCommand);

        this.setCommandListener(this);
    }

    /**
     * Builds the checkbox row for one account. The label is the network name picked by id >> 4,
     * plus the account name in parentheses when it is not empty; e.g. id 0x13 with name "a" reads
     * networkNames[1] + " (a)". The row's remove item is its default command, and this screen
     * listens to both the switch and the command.
     */
    private void addAccountRow(final Contact account) {
        // A new account gets its row before it is added to Main.accounts, so a size of 0 here
        // means the first account is arriving and the empty-list text must be replaced.
        if (Main.accounts.size() == 0) {
            this.listView.setText(this.accountsText);
        }
        account.checkbox = new Checkbox(this, Network.networkNames[account.id >> 4]
                + ((account.name.length() > 0) ? " (" + account.name + ")" : ""));
        account.checkbox.setChecked(account.enabled);
        account.checkbox.setDefaultCommand(new MenuItem(account.checkbox, LabelStore.get("srvCmdRemove")));
        account.checkbox.setListener(this);
        account.checkbox.setCommandListener(this);
        this.addItem(account.checkbox);
    }

    /**
     * Finds the account owning the switched checkbox by a linear scan of Main.accounts, so the
     * checkbox must belong to a listed account. An unchecked box sends the account to the editor
     * and returns false; a checked one is marked disabled, signed out if it is online over a live
     * connection, and true is returned.
     */
    public final boolean onRowSwitch(final Checkbox checkbox) {
        int j = 0;
        Contact account;
        while ((account = (Contact) Main.accounts.elementAt(j)).checkbox != checkbox) {
            j++;
        }

        if (!account.checkbox.isChecked()) {
            this.accountsHandler.loadAccount(account);
            return false;
        }

        account.enabled = false;
        if (Main.connection != null) {
            if (account.online) {
                Main.signOut(account.id);
            }
        }

        return true;
    }

    public final void onCommand(final MenuItem command) {
        // Both fields are saved to settings before Main.connect runs; any exception from saving or
        // connecting is only printed.
        if (command.equals(this.signInCmd)) {
            try {
                Main.settings.put("proxyUsername", this.userField.getText());
                Main.settings.put("proxyPassword", this.passField.getText());
                Main.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (command.equals(this.disconnectCmd)) {

            Main.instance.disconnect();
            return;
        }

        if (command.equals(this.showBuddyListCmd)) {
            MainController.showRoster();
            return;
        }

        if (command == this.addCmd1 || command == this.addCmd2 || command == this.addCmd3) {
            final Contact addedAccount = new Contact();
            // The new id keeps a sequence number in the low 4 bits and the network in the bits
            // above. E.g. a last id of 0x13 gives maxid 4; addCmd2 then makes 0x24
            // (networkNames[2]) and addCmd3 makes 0x14 (networkNames[1]). With no accounts, maxid
            // stays 0.
            int maxid = 0;
            if (Main.accounts.size() > 0) {
                maxid = ((Contact) Main.accounts.lastElement()).id & 0xF;
                maxid++;
            }
            if (command == this.addCmd1) {
                addedAccount.id = maxid;
            } else if (command == this.addCmd2) {
                addedAccount.id = maxid | 0x20;
            } else if (command == this.addCmd3) {
                addedAccount.id = maxid | 0x10;
            }
            // The row is built before the list entry so addAccountRow still sees the old size; the
            // row is then selected and the account opened in the editor.
            this.addAccountRow(addedAccount);
            Main.accounts.addElement(addedAccount);
            this.selectItem(addedAccount.checkbox);
            this.accountsHandler.loadAccount(addedAccount);
        } else {
            // Any other command is handled as a row's remove item, whose owner is that row's
            // checkbox; a non-zero answer to the confirmation leaves everything unchanged.
            if (MainController.ask(LabelStore.get("srvConfirmRemove")) != 0) {
                return;
            }
            final Checkbox source = (Checkbox) command.getOwner();
            Contact account;
            int i = 0;
            while ((account = (Contact) Main.accounts.elementAt(i)).checkbox != source) {
                i++;
            }
            // An online account is signed out before it leaves the list, as in onRowSwitch.
            if (Main.connection != null) {
                if (account.online) {
                    Main.signOut(account.id);
                }
            }

            Main.accounts.removeElement(account);
            this.removeItem(source);

            // Removing the last account brings back the no-accounts text.
            if (Main.accounts.size() == 0) {
                this.listView.setText(this.noAccountsText);
            }
        }
    }
}
