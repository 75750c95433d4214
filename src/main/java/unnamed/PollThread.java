/*
 * Runs the polling loop behind PollConnection. Each round opens a POST to the host, uploads
 * whatever frames are queued, appends a poll frame and then reads response frames until the stream
 * ends or a disconnect arrives. Incoming frames either go to the owner's listener, set up the
 * session key or change the session id used in later URLs. state is shared with connect: 1 before
 * a request is sent, 2 once it has been, and 3 after a disconnect. Empty rounds slow down, and
 * failed rounds are retried up to three times before the connection is dropped.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class PollThread extends Thread {
	private String sessionId;
	private HttpConnection connection;
	private OutputStream output;
	private DataInputStream input;
	private PollConnection owner;
	int state;
	private int retryDelay = 2000, failCount;
	private boolean gotData;
	
	PollThread(PollConnection owner) {
		this.owner = owner;
		sessionId = null;
		state = 1;
	}
	
	private void closeStreams() {
		// A finished session keeps state 3; otherwise the thread falls back to waiting for the
		// next request.
		if (state != 3) state = 1;
		try {
			output.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
		try {
			input.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
		try {
			connection.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	/**
	 * Reads one frame: a type byte, a 4-byte length and the payload. At the end of the response
	 * readInt throws, which ends the read loop in run.
	 */
	private void readMessage() throws IOException {
		// Read base frame header
		final int type = input.read();
		final int size = input.readInt();
		// Read payload
		byte[] payload = new byte[size];
		input.readFully(payload);
		gotData = true;
		switch (type) {
		case 0x00: // Unencrypted forwarded packet
			owner.listener.handlePacket(payload, payload.length);
			break;
		// The cipher returns how many bytes it processed each step. The last decrypted byte is the
		// pad count: 32 bytes ending in 5 hand 27 bytes to the listener.
		case 0x01: // Encrypted forwarded packet, last byte holds the padding length
			byte[] decrypted = new byte[payload.length];
			synchronized (owner.cipher) {
				owner.cipher.init(false, owner.key);
				for (int i = 0; i < payload.length;)
					i += owner.cipher.encrypt(payload, i, decrypted, i);
			}
			owner.listener.handlePacket(decrypted, decrypted.length - decrypted[decrypted.length - 1]);
			break;
		// The payload is read as the server's RSA modulus, with public exponent 65537.
		case 0x20: // Reset, request key exchange
			// Initialize encryption
			owner.rsa.init(true, new DualSlot(false, new BigInteger(payload), BigInteger.valueOf(65537L)));
			// Generate 128-bit key and store in object
			byte[] key = new byte[16];
			Random r = new SecureRandom();
			for (int i = 0; i < key.length; i++) key[i] = (byte) r.nextInt(0x100);
			// The key is stored and its RSA-encrypted copy is queued as frame 0x25 under the
			// owner's lock; threads waiting there are woken once the key exists.
			synchronized (owner.lock) {
				owner.key = new ByteData(key);
				owner.sendFrame(0x25, owner.rsa.encrypt(key, 0, key.length));
				owner.lock.notifyAll();
			}
			break;
		case 0xFD: // Update connection identifier
			// Later requests append this id to the URL path.
			sessionId = new String(payload, 0, size);
			break;
		case 0xFF: // Disconnect
			// After a local close, connected is already false, so the farewell is ignored and
			// reading goes on until the stream ends.
			if (owner.connected) {
				state = 3;
				break;
			}
		}
	}
	
	public final void run() {
		// The loop keeps going after close until the queued bytes, including the farewell frame,
		// have been uploaded.
		while (owner.connected || owner.outgoing.size() > 0) try {
			// Prepare request
			connection = (HttpConnection) Connector.open("http://" + owner.host + "/" + (sessionId != null ? sessionId : ""),
				Connector.READ_WRITE);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "close");
			gotData = false;
			
			output = connection.openOutputStream();
			synchronized (owner.outgoing) {
				try {
					if (owner.outgoing.size() > 0) {
						output.write(owner.outgoing.toByteArray());
						gotData = true;
					}
					// The poll command is frame type 0xFE with a zero length.
					output.write(0xFE); // Poll command
					output.write(0x00);
					output.write(0x00);
					output.write(0x00);
					output.write(0x00);
				} catch (Exception error) {
					error.printStackTrace();
				}
				// Cleared inside the same lock as the upload, so no frame can be queued between
				// writing and clearing and then be lost.
				owner.outgoing.reset();
			}
			// Send request
			output.close();
			synchronized (owner.outgoing) {
				// Once closed and flushed, the thread leaves without reading a reply.
				if (!owner.connected && owner.outgoing.size() == 0) {
					closeStreams();
					break;
				}
			}
			// A request that got through restores the full retry budget and releases connect.
			owner.retries = 3;
			state = 2;
			synchronized (this) {
				notifyAll();
			}
			input = connection.openDataInputStream();
			try {
				do {
					readMessage();
				} while (state != 3);
			} catch (Exception error) { }
			closeStreams();
			// Any data sent or received resets the delay to 2000 ms. Empty rounds up to 10 keep
			// it; after that each adds 1000 ms, so failCount 15 waits 7000 ms, capped at 22000 ms
			// when failCount reaches 30.
			if (state != 3) {
				if (gotData) {
					retryDelay = 2000;
					failCount = 0;
				} else if (failCount < 30) {
					failCount++;
					if (failCount > 10) retryDelay = 2000 + (failCount - 10) * 1000;
				}
				try {
					synchronized (this) {
						// Senders call notifyAll on this thread, so new outgoing data cuts the
						// wait short.
						wait(retryDelay);
					}
				} catch (Exception error) { }
			} else {
				if (owner.connected) {
					owner.connected = false;
					if (owner.listener != null) owner.listener.onDisconnected();
				}
				break;
			}
		} catch (Exception error) {
			error.printStackTrace();
			closeStreams();
			if (owner.retries > 0) {
				synchronized (this) {
					// Retry delays grow as 2000, 4000 and 6000 ms for retries 3, 2 and 1; at 0 the
					// connection is dropped.
					try { this.wait(2000 * (3 - owner.retries + 1)); } catch (Exception e) { };
				}
				--owner.retries;
			} else {
				if (owner.connected) {
					owner.connected = false;
					state = 3;
					owner.listener.onDisconnected();
				}
				break;
			}
		}
		// Wakes anyone waiting for the key or for connect so they do not block after the thread
		// ends.
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
		synchronized (this) {
			this.notifyAll();
		}
	}
}
