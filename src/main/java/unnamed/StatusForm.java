/*
 * Collects a status message and a busy flag, and sends them on OK while connected. Either command
 * then returns to the roster. showStatusDetail shows a Scheduler built for this form on the shared
 * display.
 */
package unnamed;

import shm.mobile.shMessenger.Main;

/*
 * Sets the own status message and busy flag; its link opens the avatar chooser.
 */
final class StatusForm extends ItemListPanel implements CommandListener2 {
    private final TextField messageField;
    private final Checkbox busyItem;
    private final MenuItem setCommand = new MenuItem(this, LabelStore.get("shGUICmdOK"));
    private final MenuItem cancelCommand = new MenuItem(this, LabelStore.get("shGUICmdCancel"));

    StatusForm(Screen parent) {
        super(parent, new ListLayout());
        setTitle(LabelStore.get("statusTitle"));
        messageField = new TextField(this, LabelStore.get("statusMessage"));
        busyItem = new Checkbox(this, LabelStore.get("statusBusy"));
        addItem(messageField);
        addItem(busyItem);
        addItem(new BackAction(this, this, LabelStore.get("statusAvatar")));
        addCommand(setCommand);
        addCommand(cancelCommand);
        setDefaultCommand(cancelCommand);
        setCommandListener(this);
    }

    // opens the chooser of the own avatar
    static void showStatusDetail(StatusForm owner) {
        ScreenItem.display.showScreen(new Scheduler(owner, ScreenItem.display));
    }

    public final void onCommand(MenuItem command) {
        // OK while offline sends nothing but still returns to the roster.
        if (command == setCommand && Main.isConnected()) {
            Main.connection.sendStatus(messageField.getText(), busyItem.isChecked());
        }
        MainController.showRoster();
    }
}
