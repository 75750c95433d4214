package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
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
		Connection conn = null;
		DataInputStream in = null;

		try {
			Screen.logMessage(LabelStore.get("statusAvatarUpload"));

			StreamConnection stream = (StreamConnection)Connector.open(url, Connector.READ);
			conn = stream;
			in = ((InputConnection)stream).openDataInputStream();

			byte[] data = new byte[(int)length];
			in.readFully(data);
			Main.connection.sendAvatars(data);

		} catch (Exception e) {
			Exception ex = e;
			ex.printStackTrace();

		} finally {
			try { in.close(); } catch (Exception ign) {}
			try { conn.close(); } catch (Exception ign) {}
			Screen.clearLog();
		} 
	}
}
