/*
 * Carries the messenger's packets over repeated HTTP POSTs instead of a socket. Senders append
 * framed bytes to the shared outgoing buffer and wake the PollThread, which on its next request
 * uploads and clears that buffer and hands incoming frames to listener. connect must run first: it
 * starts the thread and blocks until the first request has been sent or the thread has given up.
 * close queues a final 0xFF frame and waits for the thread to finish flushing it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

import shm.mobile.shMessenger.ServerConnection;

public final class PollConnection extends SecureChannel {
	int retries;
	ServerConnection listener;
	ByteArrayOutputStream outgoing = new ByteArrayOutputStream();
	private PollThread poller;
	
	public final void connect(String host, int port, ServerConnection listener, String proxyHost, int proxyPort) throws IOException {
		if (connected) throw new RuntimeException("Already connected.");
		// Drops any key from an earlier session; a new one is set only when the server asks for a
		// key exchange.
		key = null;
		connected = true;
		this.host = host;
		this.listener = listener;
		poller = new PollThread(this);
		poller.start();
		synchronized (poller) {
			// Waits only while the thread has not yet sent a request; the thread notifies both on
			// reaching state 2 and on exiting.
			if (poller.state == 1) {
				try {
					poller.wait();
				} catch (Exception e) { }
			}
		}
		// The thread clears connected when its retries run out, which shows up here as a failure.
		if (!connected) throw new IOException("Connection failed");
	}
	
	/**
	 * Frame layout is one type byte, a 4-byte big-endian length and the payload. A length of 300
	 * is written as 0x00 0x00 0x01 0x2C, and a null payload is sent with length 0.
	 */
	void sendFrame(int type, byte[] payload) {
		try {
			synchronized (outgoing) {
				outgoing.write(type);
				int len = payload == null ? 0 : payload.length;
				outgoing.write(len >> 24);
				outgoing.write(len >> 16 & 0xFF);
				outgoing.write(len >> 8 & 0xFF);
				outgoing.write(len & 0xFF);
				if (payload != null) outgoing.write(payload);
			}
			synchronized (poller) {
				poller.notifyAll();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	/**
	 * Silently drops the packet when not connected. Waking the poller makes it upload without
	 * waiting out its retry delay.
	 */
	public final void sendPacket(int type, int param, byte[] payload) {
		if (!connected) return;
		try {
			writeFrame(outgoing, type, param, payload, 0, payload == null ? 0 : payload.length);
			synchronized (poller) {
				poller.notifyAll();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public final void sendEncrypted(int type, int param, byte[] payload) {
		writeEncrypted(outgoing, type, param, payload);
		synchronized (poller) {
			poller.notifyAll();
		}
	}
	
	public final void close()
	{
		// Holding the buffer lock keeps the poller from seeing connected cleared before the
		// farewell frame is queued, so it still uploads that frame before stopping.
		synchronized (outgoing) {
			if (connected) {
				sendFrame(0xFF, null);
				connected = false;
			}
		}
		synchronized (poller) {
			poller.notifyAll();
		}
		try {
			// Blocks until the poller has flushed the queue and left its loop.
			poller.join();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public final StreamConnection openConnection() throws IOException
	{
		// A single POST to the host's root path, separate from the poller's session URL.
		HttpConnection conn = (HttpConnection) Connector.open("http://" + host + "/", Connector.READ_WRITE);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "close");
		OutputStream out = conn.openOutputStream();
		return new HttpStreamConnection(this, out, conn);
	}
}
