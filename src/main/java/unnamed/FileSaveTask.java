package unnamed;

import java.io.IOException;

/**
 * File chooser that passes the chosen file to the theme loader.
 */
final class FileSaveTask extends FileChooserForm {
	FileSaveTask( final ConfirmAction action, final Component parent) {
		super( parent);
	}

	/**
	 * IOExceptions from applying the theme are printed and otherwise ignored.
	 */
	protected final void onFileSelected( final String name, final long size) {
		try {
			Theme.applyTheme( name);
		} catch ( IOException e) {
			
			e.printStackTrace();
		}
	}
}
