/*
 * Lists one progress bar per upload under a localized title, with one cancel command.
 * createProgressBar sets the bar's maximum to the given length before adding it, and cancelling
 * hands the selected bar to the shared connection to close its transfer.
 */
package unnamed;

import shm.mobile.shMessenger.Main;

/*
 * The Transfers tab: one progress bar for each upload.
 */
public final class FileTransfersForm extends ItemListPanel implements CommandListener2 {
    private final MenuItem cancelCommand = new MenuItem(this, LabelStore.get("shGUICmdCancel"));

    public FileTransfersForm(Component parent) {
        super(parent, new ListLayout());
        setTitle(LabelStore.get("transfersTitle"));
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final ProgressBar createProgressBar(String name, int length) {
        ProgressBar bar = new ProgressBar(this, name);
        bar.setMaxValue(length);
        addItem(bar);
        return bar;
    }

    // stops the selected upload
    public final void onCommand(MenuItem command) {
        // Nothing happens when no bar is selected or no connection is up.
        if (getSelected() != null && Main.isConnected()) {
            Main.connection.closeTransfer((ProgressBar) getSelected());
        }
    }
}
