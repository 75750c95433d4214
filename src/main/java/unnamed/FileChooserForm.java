/*
 * Lists the file roots, then directory contents, so the user can pick a file. Listing is handed to
 * RootListingThread and FileOpenThread, which are given this form. openEntry decides among going
 * up, opening a directory and choosing a file. At depth 0 the entries are roots; below that, entry
 * 0 is ".." and the others are relative to path. A chosen file is opened only to read its size,
 * then the previous screen returns and onFileSelected gets the URL.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/*
 * Browses the file roots and their directories; a chosen file goes to onFileSelected.
 */
abstract class FileChooserForm extends ListPanel implements CommandListener2 {
    private final MenuItem cancelCommand = new MenuItem(this, LabelStore.get("shGUICmdCancel"));
    private final ScreenItem previousScreen;
    /**
     * Starts at 32 slots; addEntry doubles it when full.
     */
    private String[] entries = new String[32];
    private int entryCount;
    /**
     * 0 means the roots are listed.
     */
    private int depth;
    // the listed directory, relative to file:///
    private String path = "";
    private FileConnection connection;

    FileChooserForm(Component parent) {
        super(parent);
        handler = this;
        title = LabelStore.get("fileTitle");
        // The screen current at construction is the one close returns to.
        previousScreen = display.getCurrentScreen();
        setDefaultCommand(cancelCommand);
        setCommandListener(this);
        new RootListingThread(this).start();
    }

    // fileUrl is a full file:/// URL
    protected abstract void onFileSelected(String fileUrl, long size);

    final void openEntry(int index) {
        // Below the roots, entry 0 is "..". Going up from depth 1 lists the roots afresh. Deeper
        // ups and entries ending in "/" are opened as directories on a thread.
        boolean up = depth > 0 && index == 0;
        if (up && depth == 1) {
            depth = 0;
            entryCount = 0;
            new RootListingThread(this).start();
        } else if (up || entries[index].endsWith("/")) {
            new FileOpenThread(this, index).start();
        } else {
            String url = "file:///" + getEntryName(index);
            try {
                FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
                long size = file.fileSize();
                file.close();
                // The file is closed and the previous screen shown before onFileSelected runs. Any
                // failure up to that point shows the access-denied dialog with 3000 and leaves the
                // chooser open.
                close();
                onFileSelected(url, size);
            } catch (Exception e) {
                e.printStackTrace();
                Screen.showDialog(getAccessDeniedText(), 3000);
            }
        }
    }

    public final void onCommand(MenuItem command) {
        close();
    }

    // closes the chooser
    final void close() {
        display.showScreen(previousScreen);
    }

    final void setConnection(FileConnection connection) {
        this.connection = connection;
    }

    final String getEntryName(int index) {
        if (depth == 0) {
            return entries[index];
        }
        if (index == 0) {
            // Parent of path. For example, "a/b/c/" searches back from index 4, finds '/' at 3,
            // and gives "a/b/".
            return path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
        }
        return path + entries[index];
    }

    // lists the directory of the connection
    final void refreshDirectory() throws IOException {
        try {
            // depth is the number of slashes minus one. For example, "E:/Photos/" gives -1 + 2 =
            // 1.
            path = connection.getURL().substring("file:///".length());
            // FileOpenThread counts the level just opened
            depth = -1;
            for (int i = 0; i < path.length(); i++) {
                if (path.charAt(i) == '/') {
                    depth++;
                }
            }
            entryCount = 0;
            addEntry("..");
            for (Enumeration list = connection.list(); list.hasMoreElements();) {
                addEntry((String) list.nextElement());
            }
        } finally {
            // The connection is closed even when listing fails.
            connection.close();
        }
    }

    private void addEntry(String name) {
        if (entryCount == entries.length) {
            // Doubles the array, for example from 32 to 64, keeping the entries already held.
            String[] grown = new String[entryCount * 2];
            System.arraycopy(entries, 0, grown, 0, entryCount);
            entries = grown;
        }
        entries[entryCount++] = name;
    }

    final int getDepth() {
        return depth;
    }

    // the last step of opening a directory: its entries show once the depth is right
    final void setDepth(int depth) {
        this.depth = depth;
        // Setting the depth also rebuilds the visible list from the entries.
        refreshCachedEntries();
    }

    final String getAccessDeniedText() {
        return LabelStore.get("fileAccessDenied");
    }

    final String[] getEntries() {
        return entries;
    }

    final int getEntryCount() {
        return entryCount;
    }

    final void setEntryCount(int count) {
        entryCount = count;
    }

    // shows the entries in the list
    final void refreshCachedEntries() {
        // Replaces all list items with the first entryCount entries, then repaints.
        clearItems(false);
        for (int i = 0; i < entryCount; i++) {
            addItem(entries[i], null, false);
        }
        refresh();
    }
}
