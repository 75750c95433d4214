/*
 * File chooser bound to a chat; picking a file starts a FileReceiveThread with its URL and size.
 */
package unnamed;

final class FileSendLauncher extends FileChooserForm {
	final ChatScreen chat;

	FileSendLauncher(ChatScreen screen, Component display) {
		super(display);
		chat = screen;
	}

	protected final void onFileSelected(String url, long size) {
		new FileReceiveThread(this, url, size).start();
	}
}
