package chatservice;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * The other side of a chat in the tests: a client of the chat service that speaks the wire
 * protocol over a direct socket.
 */
public final class Peer {
    private Socket socket;
    private byte[] key;
    private final List<byte[]> received = new ArrayList<byte[]>();

    // logs in as the service user and attaches to its session
    private Thread reader;

    /**
     * Two connections in turn: the first sends F2 with login and password and takes the reply's
     * first field as the session; the second sends that session in F4 and waits for the answer. A
     * failed step throws IOException.
     */
    public Peer(String login, String password) throws IOException {
        connect();
        send(0xF2, 0, Wire.fields(login, password));
        byte[] reply = await(0xF2);
        String[] session = Wire.split(reply);
        // Closing the login socket makes its reader's blocked read throw, which ends that thread;
        // packets it already queued stay in the shared list.
        socket.close();
        connect();
        send(0xF4, 0, Wire.utf8(session[0]));
        await(0xF4);
    }

    /**
     * Each connect opens a fresh socket, reader and 16-byte key. The service speaks first: one
     * ignored type byte, a 4-byte big-endian length, then the modulus bytes.
     */
    private void connect() throws IOException {
        socket = new Socket("127.0.0.1", ChatService.SOCKET_PORT);
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        in.read();
        byte[] modulus = new byte[in.readInt()];
        in.readFully(modulus);
        key = new byte[16];
        new Random().nextBytes(key);
        // With the top bit clear the key's value is below 2^127, so its toByteArray form never
        // needs a sign byte and is 16 bytes at most.
        key[0] &= 0x7F;
        // The key is raised to Wire.EXPONENT mod the modulus. toByteArray may add a leading zero
        // byte or come out shorter than the modulus.
        byte[] wrapped = new BigInteger(1, key).modPow(Wire.EXPONENT, new BigInteger(modulus)).toByteArray();
        socket.getOutputStream().write(Wire.frame(0x25, wrapped));
        // Frames are a type byte, a 4-byte length and the payload. End of stream or an IOException
        // ends the loop quietly.
        reader = new Thread() {
            public void run() {
                try {
                    for (int type; (type = in.read()) != -1;) {
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        synchronized (received) {
                            // Type 1 frames are decrypted, so await sees the packet's own type
                            // byte first. Other frame types are queued raw and match on their
                            // first payload byte.
                            received.add(type == 1 ? Wire.decrypt(key, payload) : payload);
                            received.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        reader.start();
    }

    public void send(int type, int param, byte[] data) throws IOException {
        // Every packet goes out encrypted in a type 0x01 frame, with the key of the latest
        // connect.
        socket.getOutputStream().write(Wire.frame(0x01, Wire.encrypt(key, Wire.packet(type, param, data))));
    }

    public void send(int type, int param, String... fields) throws IOException {
        send(type, param, Wire.fields(fields));
    }

    // signs an IM account in; the service's answer must be empty
    public void signIn(int account, String name, String password) throws IOException {
        send(0x00, account, name, password);
        byte[] reply = await(0x00);
        // A reply of up to two bytes counts as success. A longer one is thrown with the text
        // Wire.rest takes from it.
        if (reply.length > 2) {
            throw new IOException(Wire.rest(reply));
        }
    }

    // the next packet of that type, removed from what came in
    public byte[] await(int type) throws IOException {
        // One 10-second deadline covers the whole wait; each wake-up only shortens what is left.
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                // Packets of other types stay queued in arrival order for later calls.
                for (int i = 0; i < received.size(); i++) {
                    if ((received.get(i)[0] & 0xFF) == type) {
                        return received.remove(i);
                    }
                }
                // Wakes on every notifyAll and on spurious wake-ups; the list is scanned again
                // each time.
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IOException("no packet " + Integer.toHexString(type) + " came");
                }
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    throw new IOException(e.toString());
                }
            }
        }
    }

    // the fields of the next packet of that type
    public String[] fields(int type) throws IOException {
        return Wire.split(await(type));
    }

    /**
     * Drops every queued packet, whichever connection it came from.
     */
    public void forget() {
        synchronized (received) {
            received.clear();
        }
    }

    // disconnects, and returns once the service has signed the accounts out and closed
    public void close() throws IOException {
        // FF asks the service to end the session. The reader stops when the service closes the
        // stream; after 10 s the socket is closed anyway.
        send(0xFF, 0, new byte[0]);
        try {
            reader.join(10000);
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        }
        socket.close();
    }
}
