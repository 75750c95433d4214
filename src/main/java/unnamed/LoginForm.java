/*
 * Edits one account's login, password and flag, and writes them back on OK. loadAccount fills the
 * fields from a Contact, selects the login field and shows the form. OK copies the fields back,
 * enables the account, and ticks and relabels its checkbox. Both commands return to the owning
 * account list.
 */
package unnamed;

import shm.mobile.shMessenger.Contact;
import shm.mobile.shMessenger.Network;

/*
 * Edits one IM account: login, password and the sign-in flag.
 */
final class LoginForm extends ItemListPanel implements CommandListener2, Network {
    private final AccountListScreen owner;
    private final TextField loginField;
    private final MaskedTextField passwordField;
    private final Checkbox flagItem;
    private final MenuItem okCommand = new MenuItem(this, LabelStore.get("shGUICmdOK"));
    private final MenuItem cancelCommand = new MenuItem(this, LabelStore.get("shGUICmdCancel"));
    private Contact account;

    LoginForm(AccountListScreen owner) {
        super(owner, new ListLayout());
        this.owner = owner;
        loginField = new TextField(this, LabelStore.get("loginName"));
        passwordField = new MaskedTextField(this, LabelStore.get("loginPassword"));
        flagItem = new Checkbox(this, LabelStore.get("loginFlag"));
        addItem(loginField);
        addItem(passwordField);
        addItem(flagItem);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setDefaultCommand(cancelCommand);
        setCommandListener(this);
    }

    final void loadAccount(Contact account) {
        this.account = account;
        // The bits of id above the low four index networkNames. For example, id 0x21 gives 2.
        title = networkNames[account.id >> 4];
        loginField.replaceText(account.name);
        passwordField.replaceText(account.password);
        flagItem.setChecked(account.encryptedSignIn);
        selectItem(loginField);
        display.showScreen(this);
    }

    public final void onCommand(MenuItem command) {
        if (command == okCommand) {
            account.name = loginField.getText();
            account.password = passwordField.getText();
            account.encryptedSignIn = flagItem.isChecked();
            // OK enables the account whatever its earlier state.
            account.enabled = true;
            account.checkbox.setChecked(true);
            // The label is the network name with the login in brackets.
            account.checkbox.setLabel(networkNames[account.id >> 4] + " (" + account.name + ")");
        }
        display.showScreen(owner);
    }
}
