package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

import shm.mobile.shMessenger.ServerConnection;

public final class PollConnection extends SecureChannel {
	int retries;
	ServerConnection listener;
	ByteArrayOutputStream buffer2 = new ByteArrayOutputStream();
	private PollThread poller;
	
	public final void onIncoming(String server, int port, ServerConnection listener, String remote, int status) throws IOException {
		if (encrypted) throw new RuntimeException("Already connected.");
		key = null;
		encrypted = true;
		label = server;
		this.listener = listener;
		poller = new PollThread(this);
		poller.start();
		synchronized (poller) {
			if (poller.state == 1) {
				try {
					poller.wait();
				} catch (Exception e) { }
			}
		}
		if (!encrypted) throw new IOException("Connection failed");
	}
	
	void sendFrame(int type, byte[] payload) {
		try {
			synchronized (buffer2) {
				buffer2.write(type);
				int len = payload == null ? 0 : payload.length;
				buffer2.write(len >> 24);
				buffer2.write(len >> 16 & 0xFF);
				buffer2.write(len >> 8 & 0xFF);
				buffer2.write(len & 0xFF);
				if (payload != null) buffer2.write(payload);
			}
			synchronized (poller) {
				poller.notifyAll();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public final void onPacket(int type, int flags, byte[] payload) {
		if (!encrypted) return;
		try {
			writeFrame(buffer2, type, flags, payload, 0, payload == null ? 0 : payload.length);
			synchronized (poller) {
				poller.notifyAll();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public final void sendPacket(int type, int flags, byte[] payload) {
		writeEncrypted(buffer2, type, flags, payload);
		synchronized (poller) {
			poller.notifyAll();
		}
	}
	
	public final void open()
	{
		synchronized (buffer2) {
			if (encrypted) {
				sendFrame(0xFF, null);
				encrypted = false;
			}
		}
		synchronized (poller) {
			poller.notifyAll();
		}
		try {
			poller.join();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public final StreamConnection openConnection() throws IOException
	{
		HttpConnection conn = (HttpConnection) Connector.open("http://" + label + "/", Connector.READ_WRITE);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "close");
		OutputStream out = ((OutputConnection) conn).openOutputStream();
		return new HttpStreamConnection(this, out, conn);
	}
}
