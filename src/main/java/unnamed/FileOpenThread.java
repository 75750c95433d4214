/*
 * Opens the chooser entry at the given index read-only on its own thread and reloads the listing.
 * Depth is counted one deeper only after that succeeds; any failure shows the access denied
 * message for three seconds.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileOpenThread extends Thread {
	private FileChooserForm owner;
	private final int index;

	FileOpenThread( final FileChooserForm owner, final int index) {
		this.owner = owner;
		this.index = index;
	}

	public final void run() {
		try {
			owner.setConnection( ( FileConnection) Connector.open( "file:///" + owner.getEntryName(index), Connector.READ));
			owner.refreshDirectory();

			owner.setDepth( owner.getDepth() + 1);
		} catch ( Exception e) {
			e.printStackTrace();

			// access denied label
			(new ErrorSound()).show(owner.getAccessDeniedText(), 3000);
		}
	}
}
