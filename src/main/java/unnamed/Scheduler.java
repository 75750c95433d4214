/*
 * File chooser that starts an AvatarUploader thread, with the file's name and size, for each file
 * chosen.
 */
package unnamed;

final class Scheduler extends FileChooserForm {

    Scheduler(StatusForm statusForm, Component parent) {
        super(parent);
    }

    protected final void onFileSelected(String filename, long filesize) {
        new AvatarUploader(this, filename, filesize).start();
    }
}
