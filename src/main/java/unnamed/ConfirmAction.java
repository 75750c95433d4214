/*
 * A text label that, when selected, opens a file chooser whose chosen file is applied as the
 * theme.
 */
package unnamed;

final class ConfirmAction extends TextLabel {
	ConfirmAction( final SettingsScreen owner, final Component parent, final String label) {
		super( parent, label);
	}

	protected final void onSelect() {
		ScreenItem.display.showScreen( new FileSaveTask( this, ScreenItem.display));
	}
}
