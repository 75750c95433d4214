/*
 * Appends each file system root to the owner's entry array on its own thread, raising the count
 * before storing, then redraws. The array must have room for every root. On failure the chooser
 * closes and shows access denied for three seconds.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

final class RootListingThread extends Thread {
	private FileChooserForm owner;

	RootListingThread( final FileChooserForm owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			final Enumeration roots = FileSystemRegistry.listRoots();

			while ( roots.hasMoreElements()) {
				// append root entry
				final String[] entries = owner.getEntries();
				final int count = owner.getEntryCount();

				owner.setEntryCount( count + 1);
				entries[count] = ( String) roots.nextElement();
			}

			// draw file list
			owner.refreshCachedEntries();
		} catch ( Exception e) {
			e.printStackTrace();

			owner.close();
			(new ErrorSound()).show(owner.getAccessDeniedText(), 3000);
		}
	}
}
