package unnamed;

import java.util.Vector;

import shm.mobile.shMessenger.BuddyGroup;
import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;
import shm.mobile.shMessenger.Network;

/*
 * Asks the service to add a buddy to a group of an account.
 */
final class AddBuddyForm2 extends ItemListPanel implements CommandListener2, Network {
    private final TextField buddyIdField;
    private final DropDownList accountField;
    private final DropDownList groupField;
    private final MenuItem okCommand = new MenuItem(this, LabelStore.get("shGUICmdOK"));
    private final MenuItem cancelCommand = new MenuItem(this, LabelStore.get("shGUICmdCancel"));
    // the accounts listed, in order
    private final Vector accounts = new Vector();

    AddBuddyForm2(Screen parent) {
        super(parent, new ListLayout());
        setTitle(LabelStore.get("addBuddyTitle"));
        buddyIdField = new TextField(this, LabelStore.get("addBuddyId"));
        accountField = new DropDownList(this, LabelStore.get("addBuddyAccount"));
        groupField = new DropDownList(this, LabelStore.get("addBuddyGroup"));
        addItem(buddyIdField);
        addItem(accountField);
        addItem(groupField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setDefaultCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Only online accounts are listed. accounts runs parallel to accountField's entries, so a
     * selected index maps to its account. If no account has accountId, the selection is left as it
     * was.
     */
    final void populate(Vector groups, String buddyName, int accountId) {
        buddyIdField.replaceText(buddyName);
        accountField.clear();
        accounts.removeAllElements();
        for (int i = 0; i < Main.accounts.size(); i++) {
            Contact account;
            if ((account = (Contact) Main.accounts.elementAt(i)).online) {
                // The bits of id above the lowest four pick the network name.
                accountField.append(networkNames[account.id >> 4] + " (" + account.name + ")");
                if (account.id == accountId) {
                    // Before addElement, accounts.size() is the index this entry is about to get.
                    accountField.setSelectedIndex(accounts.size());
                }
                accounts.addElement(account);
            }
        }
        groupField.clear();
        for (int i = 0; i < groups.size(); i++) {
            groupField.append(((BuddyGroup) groups.elementAt(i)).name);
        }
        selectItem(buddyIdField);
    }

    /**
     * Every command returns to the roster. OK sends only with an account and a group chosen and an
     * id typed; otherwise nothing is sent and nothing is said.
     */
    public final void onCommand(MenuItem command) {
        if (command == okCommand && accountField.getSelectedIndex() != -1
                && groupField.getSelectedIndex() != -1 && buddyIdField.getText().length() != 0) {
            Contact account = (Contact) accounts.elementAt(accountField.getSelectedIndex());
            Main.connection.addBuddy(account.id, groupField.getSelectedItem(), buddyIdField.getText());
        }
        MainController.showRoster();
    }
}
