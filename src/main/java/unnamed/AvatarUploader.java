/*
 * Thread that reads length bytes from a URL opened with Connector and passes them to
 * Main.connection.sendAvatars, with a status message shown until it ends.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import shm.mobile.shMessenger.Main;

final class AvatarUploader extends Thread {
	private final String url;
	private final long length;

	AvatarUploader(Scheduler owner, String url, long length) {
		this.url = url;
		this.length = length;
	}

	public final void run() {
		StreamConnection conn = null;
		DataInputStream in = null;

		try {
			Screen.logMessage(LabelStore.get("statusAvatarUpload"));

			conn = (StreamConnection)Connector.open(url, Connector.READ);
			in = conn.openDataInputStream();

			byte[] data = new byte[(int)length];
			// readFully throws EOFException if the stream ends early, and the finally block still
			// clears the log.
			in.readFully(data);
			Main.connection.sendAvatars(data);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try { in.close(); } catch (Exception ign) {}
			try { conn.close(); } catch (Exception ign) {}
			Screen.clearLog();
		} 
	}
}
