/*
 * Talks to a chat server in packets sent through a SecureChannel, which is picked by mode:
 * SocketLink for modes 0 and 2 and PollConnection for mode 1. login and signIn send a request and
 * then block in awaitReply until handlePacket stores a reply in status and calls notifyWaiters.
 * Incoming packets hold a type byte, a one-byte account parameter and then UTF-8 text fields ended
 * by NUL bytes, and are passed on to Main. The state field follows the login phases, and
 * onDisconnected reads it to decide how to report a drop.
 */
package shm.mobile.shMessenger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import unnamed.Screen;
import unnamed.LabelStore;
import unnamed.PollConnection;
import unnamed.ProgressBar;
import unnamed.SecureChannel;
import unnamed.SocketLink;

public final class ServerConnection implements Network {
	private Main mainRef = Main.instance;

	/**
	 * Any mode other than 0, 1 or 2 leaves transport null; mode 2 also makes login use port 443
	 * instead of 6652.
	 */
	int mode;
	private SecureChannel transport;
	private String status;
	private String host;
	private String sessionId;
	private Hashtable pendingTransfers = new Hashtable();

	/**
	 * Phases set by the code: 0 idle, 1 waiting for the auth reply, 2 auth reply received, 3
	 * waiting for the session reply, 4 session open.
	 */
	private int state;

	public ServerConnection(int connMode) {
		mode = connMode;
		if (mode == 0 || mode == 2)
			transport = new SocketLink();
		else if (mode == 1)
			transport = new PollConnection();
		state = 0;
	}

	/**
	 * notifyAll needs the monitor of this; it wakes the thread blocked in awaitReply.
	 */
	private void notifyWaiters() {
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * Called while login or signIn hold the monitor; wait releases it so notifyWaiters can get in.
	 * An interrupt just returns, leaving status as it is.
	 */
	private void awaitReply() {
		synchronized (this) {
			try {
				wait();
			} catch (Exception e) {
			}
		}
	}

	private static byte[] toUtf8(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static String decodeUtf8(byte[] buf, int offset, int len) {
		try {
			return new String(buf, offset, len, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the index of the first zero byte at or after start, or -1 if there is none.
	 */
	private static int findNull(byte[] buf, int start) {
		for (int i = start; i < buf.length; i++)
			if (buf[i] == '\0') return i;
		return -1;
	}

	/**
	 * Fields start at offset 2, after the type and parameter bytes, and each ends at a NUL; for
	 * example 07 03 'a' 00 'b' 'c' 00 with fields=2 gives {"a","bc"}.
	 */
	private static String[] splitFields(byte[] buf, int fields) {
		String[] parts = new String[fields];
		int pos = 2;
		for (int i = 0; i < fields; i++) {
			int end = findNull(buf, pos);
			try {
				parts[i] = new String(buf, pos, end - pos, "UTF-8");
			} catch (Exception e) {
			}
			pos = end + 1;
		}
		return parts;
	}

	public final void handlePacket(byte[] data, int len) {
		// Both header bytes are read unsigned, so 0xF2 matches as 242 rather than -14; param is
		// passed on as the account id.
		int type = data[0] & 0xFF;
		int param = data[1] & 0xFF;

		switch (type) {
			// With no payload, status keeps the null that login or signIn set before waiting,
			// which means success.
			case 0x00:
				if (len > 2)
					status = decodeUtf8(data, 2, len - 2);
				notifyWaiters();
				return;

			case 0x02: {
				String[] fields = splitFields(data, 2);
				// The second field holds an entry count, and the packet is split again into 2 +
				// count*3 fields; a count of 2 gives Main.addContacts 8 strings, and the first two
				// are the header fields.
				int count = Integer.parseInt(fields[1]);
				Main.addContacts(param, fields[0], splitFields(data, 2 + count * 3));
				return;
			}

			case 0x03: {
				String[] fields = splitFields(data, 2);
				mainRef.receiveMessage(param, fields[0], fields[1], -1L);
				return;
			}

			// Same as 0x03 but with a timestamp field between sender and text; 0x03 passes -1
			// instead.
			case 0x04: {
				String[] fields = splitFields(data, 3);
				mainRef.receiveMessage(param, fields[0], fields[2], Long.parseLong(fields[1]));
				return;
			}

			case 0x06:
				mainRef.receiveBuzz(param, decodeUtf8(data, 2, len - 2));
				return;

			case 0x07: {
				String[] fields = splitFields(data, 2);
				Main.setStatusMessage(param, fields[0], fields[1]);
				return;
			}

			case 0x09:
				if (Main.findAccount(param).online) {
					String[] fields = splitFields(data, 2);
					mainRef.updatePresence(param, fields[0], Integer.parseInt(fields[1]));
				}
				return;

			case 0x0A: {
				String[] fields = splitFields(data, 2);
				mainRef.onAddRequest(param, fields[0], fields[1]);
				return;
			}

			case 0x0B: {
				// The first payload byte is an ASCII result digit, and it is also the first field;
				// so on '0' the buddy data is fields 1 to 3, and the first character of field 3
				// goes to Main.addBuddy as a digit.
				int result = (data[2] & 0xFF) - '0';
				if (result == 0) {
					String[] fields = splitFields(data, 4);
					Main.addBuddy(param, fields[1], fields[2], fields[3].charAt(0) - '0');
				} else {
					String[] fields = splitFields(data, 2);
					Main.rejectAddRequest(param, fields[1]);
				}
				return;
			}

			case 0x0D: {
				String[] fields = splitFields(data, 2);
				Main.setAwayMessage(param, fields[0], fields[1]);
				return;
			}

			case 0x0E: {
				try {
					// The payload is a name ended by NUL, followed by the raw image bytes up to
					// len; a failed decode is printed and dropped.
					int nullPos = findNull(data, 2);
					Image img = Image.createImage(data, nullPos + 1, len - (nullPos + 1));
					Main.setAvatar(param, decodeUtf8(data, 2, nullPos - 2), img);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			case 0x10:
				Main.refreshAvatar(param, decodeUtf8(data, 2, len - 2));
				return;

			case 0x1F:
				Main.handleLoggedOut(param);
				break;

			case 0xF2:
				// If the last byte is not NUL, the payload is an error text; otherwise it holds
				// the session id and session host, and a null status tells login to go on.
				if (data[len - 1] != '\0') {
					status = decodeUtf8(data, 2, len - 2);
				} else {
					status = null;
					String[] fields = splitFields(data, 2);
					sessionId = fields[0];
					host = fields[1];
				}
				state = 2;
				notifyWaiters();
				return;

			case 0xF4:
				if (len > 2)
					status = decodeUtf8(data, 2, len - 2);
				// A reply with no text means the session is open (state 4); a reply with text
				// resets the state to 0.
				state = (status == null) ? 4 : 0;
				notifyWaiters();
				return;

			case 0xF5:
				state = 0;
				Main.instance.onConnectionLost(decodeUtf8(data, 2, len - 2));
				return;

			case 0xFE:
				Main.showAlert(decodeUtf8(data, 2, len - 2));
				return;
		}
	}

	public final void onDisconnected() {
		// A drop during login (phase 1 or 3) fills status and wakes login so it returns an error;
		// a drop in an open session goes to Main; phases 0 and 2 are ignored.
		if (state == 1 || state == 3) {
			state = 0;
			status = "Disconnected.";
			notifyWaiters();
		} else if (state == 4) {
			state = 0;
			Main.instance.onConnectionLost(LabelStore.get("mainDisconnectedErr"));
		}
	}

	/**
	 * Logs in in two steps: it sends device id, app version and encrypted credentials to the auth
	 * host, closes that link, connects to the host named in the 0xF2 reply and sends the session
	 * id. It returns null on success or a message text.
	 */
	public final synchronized String login(String user, String pass) {
		state = 1;
		status = null;
		try {
			int port = 6652;
			if (mode == 2)
				port = 443;

			int proxyPort = 0;
			// A missing or non-numeric proxy port leaves 0.
			try { proxyPort = Integer.parseInt(Main.settings.get("proxyPort").toString()); } catch (Exception ignored) {}

			Screen.logMessage(LabelStore.get("msgConnecting"));
			transport.connect("auth.chat-service.example", port, this, (String)Main.settings.get("proxyHost"), proxyPort);

			Screen.logMessage(LabelStore.get("msgAuthenticating"));
			transport.sendPacket(240, 0, toUtf8(Main.deviceId));
			transport.sendPacket(241, 0, toUtf8(Main.appVersion));
			transport.sendEncrypted(242, 0, toUtf8(user + '\0' + pass + '\0'));

			awaitReply();
			transport.close();

			// On an auth error the text is returned and no second connection is made.
			if (status == null) {
				state = 3;
				transport.connect(host, port, this, (String)Main.settings.get("proxyHost"), proxyPort);
				transport.sendEncrypted(0xF4, 0, toUtf8(sessionId));

				awaitReply();
			} 
		} catch (Exception ex) {
			// Any exception during either step ends in state 0 with the generic failure text.
			state = 0;
			status = LabelStore.get("msgConnectionFailed");
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * Blocks until a 0x00 reply; the flag picks packet type 1 or 0, and both are sent with
	 * sendEncrypted.
	 */
	public final synchronized String signIn(int accountId, String name, String password, boolean encrypted) {
		status = null;
		if (encrypted)
			transport.sendEncrypted(1, accountId, toUtf8(name + '\0' + password + '\0'));
		else
			transport.sendEncrypted(0, accountId, toUtf8(name + '\0' + password + '\0'));
		awaitReply();
		return status;
	}

	public final void signOut(int accountId) {
		if (transport == null)
			return;
		transport.sendPacket(31, accountId, null);
	}

	public final void disconnect() {
		// The state is reset first, so a later onDisconnected call finds 0 and reports nothing.
		state = 0;
		if (transport != null) {
			transport.sendPacket(255, 0, null);
			transport.close();
		}
	}

	public final void sendMessage(int accountId, String contact, String text) {
		transport.sendPacket(3, accountId, toUtf8(contact + '\0' + text + '\0'));
	}

	public final void sendBuzz(int accountId, String contact) {
		transport.sendPacket(6, accountId, toUtf8(contact));
	}

	public final void sendStatus(String message, boolean busy) {
		transport.sendPacket(8, 0, toUtf8(message + '\0' + (busy ? "1" : "0") + '\0'));
	}

	public final void requestStatusMessage(int accountId, String contact) {
		transport.sendPacket(7, accountId, toUtf8(contact));
	}

	public final void addBuddy(int accountId, String group, String contact) {
		transport.sendPacket(10, accountId, toUtf8(group + '\0' + contact + '\0'));
	}

	public final void sendGroupMessage(String text, String group) {
		transport.sendPacket(5, 0, toUtf8(group + '\0' + text + '\0'));
	}

	public final void removeBuddy(int accountId, String contact, String group) {
		transport.sendPacket(12, accountId, toUtf8(contact + '\0' + group + '\0'));
	}

	public final void requestVisibility(int accountId, String contact) {
		transport.sendPacket(13, accountId, toUtf8(contact));
	}

	public final void sendImageRequest(int accountId, String contact, int width, int height) {
		transport.sendPacket(14, accountId, toUtf8(contact + '\0' + "png" + '\0' + width + '\0' + height + '\0'));
	}

	/**
	 * After sending the image as type 15, asks for a 32x32 image of each online account's own
	 * name; replies come back as 0x0E.
	 */
	public final void sendAvatars(byte[] imageData) {
		transport.sendPacket(15, 0, imageData);
		for (int i = 0; i < Main.accounts.size(); i++) {
			Contact c = (Contact)Main.accounts.elementAt(i);
			if (c.online)
				sendImageRequest(c.id, c.name, 32, 32);
		}
	}

	public final void answerAddRequest(int accountId, String requester, int answer) {
		transport.sendPacket(11, accountId, toUtf8(requester + '\0' + answer + '\0'));
	}

	/**
	 * Opens a separate connection authenticated by the session id, sends the path, the data as
	 * type-33 frames of up to 16384 bytes and a type-34 end frame, then returns the text of reply
	 * 35. While it runs, bar maps to the connection so that closeTransfer can close it from
	 * another thread.
	 */
	public final String uploadStream(ProgressBar bar, String remotePath, InputStream inStream, int totalSize) throws IOException {
		String result = null;
		StreamConnection conn = transport.openConnection();
		byte[] pathBytes = toUtf8(remotePath);
		try {
			OutputStream out = conn.openOutputStream();
			transport.writePacket(out, 0xF4, 0, sessionId.getBytes());
			transport.writePacket(out, 32, 0, pathBytes);

			pendingTransfers.put(bar, conn);

			byte[] buf = new byte[16384];
			while (totalSize > 0) {
				int n = inStream.read(buf);
				SecureChannel.writeFrame(out, 33, 0, buf, 0, n);
				totalSize -= n;
				bar.setValue(bar.getValue() + n);
			}

			transport.writePacket(out, 34, 0, pathBytes);
			out.flush();

			// Reply frames: type byte, 32-bit big-endian length, payload; wait for packet 35
			InputStream in = conn.openInputStream();
			while (true) {
				byte[] data = null;
				int type = in.read();
				if (type == -1)
					throw new EOFException();
				// Four reads form a big-endian length; for example 00 00 01 02 gives 258.
				int len = (in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read();
				if (type == 0) {
					data = new byte[len];
					int offset = 0;
					while (offset < len) {
						int n = in.read(data, offset, len - offset);
						if (n == -1)
							throw new EOFException();
						offset += n;
					}
				} else {
					in.skip(len);
				}
				if (type == 0) {
					// Only type-0 frames are kept; byte 0 of their payload is the packet type, and
					// the text starts after two header bytes.
					if (data[0] == 35) {
						result = decodeUtf8(data, 2, data.length - 2);
						break;
					}
				}
			}

		} finally {
			try { conn.close(); } catch (Exception ign) {}
			pendingTransfers.remove(bar);
		}

		return result;
	}

	/**
	 * Closes the connection that uploadStream registered for bar; if no connection is registered,
	 * the exception is printed.
	 */
	public final void closeTransfer(ProgressBar bar) {
		try {
			((Connection)pendingTransfers.get(bar)).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getState() {
		return state;
	}
}
