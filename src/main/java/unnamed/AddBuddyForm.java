/*
 * Lets the user start a chat with a buddy ID through one of the accounts that are online. reset
 * clears the ID, refills the account drop-down with the online entries of Main.accounts in their
 * stored order, and selects the ID field. onCommand then maps the chosen drop-down index back to
 * an account and opens the chat through MainController. Because the drop-down holds online
 * accounts only, its indexes match Main.accounts only as of the last reset. Both commands end by
 * showing the roster.
 */
package unnamed;

import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Main;
import shm.mobile.shMessenger.Network;

public final class AddBuddyForm extends ItemListPanel
                                implements CommandListener2
{
    private TextField buddyIdField;
    private DropDownList accountField;
    
    private final MenuItem openCommand
            = new MenuItem(this, LabelStore.get("newIMCmdOpen"));
    private final MenuItem cancelCommand
            = new MenuItem(this, LabelStore.get("shGUICmdCancel"));

    public AddBuddyForm(Component parent) {
        super(parent, new ListLayout());
        
        setTitle(LabelStore.get("newIMTitle"));
        
        buddyIdField = new TextField(this, LabelStore.get("addBuddyId"));
        accountField = new DropDownList(this, LabelStore.get("addBuddyAccount"));
        addItem(buddyIdField);
        addItem(accountField);
        
        addCommand(openCommand);
        addCommand(cancelCommand);
        setDefaultCommand(cancelCommand);
        setCommandListener(this);
    }
    
    public final void reset() {
        buddyIdField.replaceText("");
        
        accountField.clear();
        // A drop-down index counts online accounts only, which onCommand relies on; account.id >>
        // 4 selects the entry in networkNames.
        for (int i = 0; i < Main.accounts.size(); i++) {
            Contact account;
            if ((account = (Contact)Main.accounts.elementAt(i)).online)
                accountField.append(Network.networkNames[account.id >> 4] + " ("
                                    + account.name + ")");
        }
        
        selectItem(buddyIdField);
    }
    
    public final void onCommand(MenuItem command) {
        if (command == openCommand) {
            Contact account = null;
            // j counts the online accounts read so far, and each offline account undoes its own
            // increment. With accounts [offline A, online B, online C] and index 1, the loop stops
            // right after reading C. An index of -1 skips the loop and leaves account null.
            int selected = accountField.getSelectedIndex();
            // find the selected entry among the online accounts
            for (int i = 0, j = 0; j <= selected; j++) {
                if (!(account = (Contact)Main.accounts.elementAt(i++)).online)
                    j--;
            }
            String buddyId = buddyIdField.getText();
            // A null account shows the error. Otherwise a chat opens only when
            // Main.isAccountActive accepts the id and the buddy ID is not empty. The roster is
            // shown in every case.
            if (account == null) {
                MainController.showError(LabelStore.get("msgAccountInactive"));
            } else if (Main.isAccountActive(account.id)
                && buddyId.length() != 0)
            {
                MainController.openChat(account.id,
                                        buddyIdField.getText()).bringToFront();
            }
            MainController.showRoster();
        } else if (command == cancelCommand) {
            MainController.showRoster();
        }
    }
}
