/*
 * Background transfer started by FileSendLauncher. It opens the chosen URL for reading and streams
 * it to Main.receiveFileStream with the chat's contact, a file name and the size cut to int.
 * Errors show a dialog, and the stream and connection are each closed in their own guarded step.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import shm.mobile.shMessenger.Main;

final class FileReceiveThread extends Thread {
	private final String url;
	private final long size;
	private StreamConnection conn;
	private DataInputStream in;
	private FileSendLauncher wrapped;

	FileReceiveThread(FileSendLauncher fileSend, String url, long size) {
		this.wrapped = fileSend;
		this.url = url;
		this.size = size;
		conn = null;
		in = null;
	}

	public final void run() {
		try {
			conn = (StreamConnection)Connector.open(this.url, Connector.READ);
			in = conn.openDataInputStream();
			// The file name is the text after the URL's last slash.
			Main.receiveFileStream(ChatScreen.getContactOf(this.wrapped.chat), this.url.substring(this.url.lastIndexOf('/') + 1), in, (int)size);
		} catch (Exception e) {
			Screen.showDialog(e.toString(), 0);
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
