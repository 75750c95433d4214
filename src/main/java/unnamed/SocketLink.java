/*
 * Runs the client side of a framed socket protocol. connect opens the socket, directly or through
 * an HTTP CONNECT tunnel when the port is 443, reads the first packet on the calling thread, and
 * only then starts a reader thread and a keep-alive thread. Each frame is one type byte, a 4-byte
 * length and that many payload bytes; readPacket hands plain and encrypted payloads to the
 * ServerConnection listener and answers a key frame by sending a fresh session key. The static
 * helpers at the end give package code access to the private reading, sending and shutdown steps.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

import shm.mobile.shMessenger.ServerConnection;

public final class SocketLink extends SecureChannel {

    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private boolean secure;
    private ServerConnection listener;
    private ReaderThread reader;
    private KeepAliveThread keepAlive;
    private String proxyHost;
    private int port;
    private int proxyPort;

    public final void connect(String host, int port, ServerConnection listener, String proxyHost, int proxyPort) throws IOException {
        if (this.connected) {
            throw new RuntimeException("Already connected.");
        }
        // Port 443 switches to tunnel mode: the socket goes to the proxy and the real host is
        // reached through a CONNECT request.
        if (port == 443) {
            this.secure = true;
        }

        // connected is set before any I/O, so a second connect call fails straight away; the catch
        // block resets it through disconnect.
        this.connected = true;
        this.listener = listener;
        this.host = host;
        this.port = port;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;

        try {
            if (this.secure) {
                this.socket = (SocketConnection) Connector.open("socket://" + proxyHost + ":" + proxyPort, Connector.READ_WRITE);
            } else {
                this.socket = (SocketConnection) Connector.open("socket://" + host + ":" + port, Connector.READ_WRITE);
            }
            this.socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            this.socket.setSocketOption(SocketConnection.DELAY, 0);
            this.input = this.socket.openDataInputStream();
            this.output = this.socket.openDataOutputStream();

            if (this.secure) {
                sendConnectRequest(this.input, this.output, host);
            }
            // The first packet is read synchronously, so connect returns only after the server's
            // first frame has been handled, and the threads start only after that.
            readPacket();
        } catch (IOException e) {
            // not connected: the next attempt may connect again
            disconnect();
            throw e;
        }

        this.reader = new ReaderThread(this);
        this.keepAlive = new KeepAliveThread(this);

        this.reader.start();
        this.keepAlive.start();
    }

    /**
     * Sends a CONNECT request for host port 443 and reads the reply byte by byte. Any byte other
     * than CR or LF sets firstLine back to true, so an LF that arrives while it is false closes an
     * empty line, the end of the headers; only then is the buffered reply checked for a 200
     * status. E.g. "HTTP/1.1 200 OK\r\n\r\n" succeeds on the second LF; end of stream or any other
     * status throws.
     */
    private static void sendConnectRequest(final InputStream in, final OutputStream out, final String host) throws IOException {
        out.write(("CONNECT " + host + ":443 HTTP/1.1\r\n"
                + "Proxy-Connection: keep-alive\r\n"
                + "Host: " + host + "\r\n"
                + "\r\n").getBytes());
        out.flush();
        final StringBuffer sb = new StringBuffer();
        boolean firstLine = true;
        for (;;) {
            int i = in.read();
            if (i < 0) {
                throw new IOException("Connection failed.");
            }
            sb.append((char) i);
            if (i == '\n') {
                if (firstLine) {
                    firstLine = false;           // the response header ends with an empty line
                } else if (sb.toString().startsWith("HTTP/1.1 200") || sb.toString().startsWith("HTTP/1.0 200")) {
                    break;
                } else {
                    throw new IOException("Connection failed.");
                }
            } else if (i != '\r') {
                firstLine = true;
            }
        }
    }

    private void sendFrame(final int type, final byte[] data) throws IOException {
        // Locking on the output stream keeps frames written by different threads from
        // interleaving.
        synchronized (this.output) {
            this.output.write(type);
            this.output.writeInt((data == null) ? 0 : data.length);
            if (data != null) {
                this.output.write(data);
            }
            this.output.flush();
        }
    }

    public final void sendPacket(final int type, final int param, final byte[] data) {
        try {
            // A failed write closes the link without printing anything.
            writeFrame(this.output, type, param, data, 0, (data == null) ? 0 : data.length);
            this.output.flush();
        } catch (Exception e) {
            disconnect();
        }
    }

    public final void sendEncrypted(final int type, final int param, final byte[] data) {
        try {
            writeEncrypted(this.output, type, param, data);
            this.output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    public final void close() {
        if (this.connected) {
            disconnect();
            // The reader thread cannot join itself, which would wait forever, so it skips the
            // joins when it calls close.
            if (Thread.currentThread() != this.reader) {
                try {
                    this.reader.join();
                } catch (Exception e) {
                }
                try {
                    this.keepAlive.join();
                } catch (Exception e) {
                }
            }
        }
    }

    private void readPacket() throws IOException {

        final int type = this.input.read();

        final int size = this.input.readInt(); // packet size
        final byte[] packet = new byte[size];
        this.input.readFully(packet);

        // Type 0 is passed on as is. Type 1 is run block by block through the shared cipher,
        // initialised with false and the session key, and the last output byte gives how many
        // trailing bytes to drop; e.g. a 32-byte packet whose last byte is 5 reaches the listener
        // with length 27. Type 32 carries an RSA modulus; other types are read and discarded.
        switch (type) {
            case 0:
                this.listener.handlePacket(packet, packet.length);
                break;
            case 1:

                System.out.println("Encrypted.");
                final byte[] decrypted = new byte[packet.length];
                synchronized (cipher) {
                    cipher.init(false, key);
                    int o = 0;
                    while (o < packet.length) {
                        o += cipher.encrypt(packet, o, decrypted, o);
                    }
                    this.listener.handlePacket(decrypted, decrypted.length - decrypted[decrypted.length - 1]);
                }
                break;
            case 32:
                // The packet bytes become the public modulus, used with exponent 65537.
                rsa.init(true, new DualSlot(false, new BigInteger(packet), BigInteger.valueOf(65537L)));
                final byte[] aesKey = new byte[16];
                final Random r = new SecureRandom();
                for (int i = 0; i < aesKey.length; i++) {
                    aesKey[i] = (byte) r.nextInt(256);
                }
                // The key is set and the type 37 frame sent while holding lock, and notifyAll then
                // wakes any thread waiting on lock.
                synchronized (lock) {
                    this.key = new ByteData(aesKey);
                    this.sendFrame(37, rsa.encrypt(aesKey, 0, aesKey.length));
                    lock.notifyAll();
                }

        }
    }

    /**
     * Closes the input, output and socket, ignoring any error from each, so it can run more than
     * once or after a partial connect.
     */
    private void disconnect() {
        this.connected = false;
        try {
            this.input.close();
        } catch (Exception e) {
        }
        try {
            this.output.close();
        } catch (Exception e) {
        }
        try {
            this.socket.close();
        } catch (Exception e) {
        }
        // The threads exist only after a successful connect, so they are stopped only when
        // keepAlive is set.
        if (this.keepAlive != null) {
            this.keepAlive.requestStop();
            this.reader.stopReading();
        }
    }

    /**
     * Opens a second socket along the same route as the main link, proxy tunnel included, and
     * wraps it as a stream connection.
     */
    public final StreamConnection openConnection() throws IOException {
        SocketConnection sock;

        if (this.secure) {
            sock = (SocketConnection) Connector.open("socket://" + this.proxyHost + ":" + this.proxyPort, Connector.READ_WRITE);
        } else {
            sock = (SocketConnection) Connector.open("socket://" + this.host + ":" + this.port, Connector.READ_WRITE);
        }
        final OutputStream out = sock.openOutputStream();
        final InputStream in = sock.openInputStream();

        sock.setSocketOption(SocketConnection.KEEPALIVE, 1);
        sock.setSocketOption(SocketConnection.DELAY, 0);

        if (this.secure) {
            try {
                sendConnectRequest(in, out, this.host);
            } catch (IOException e) {
                // On a failed tunnel the socket and its streams are closed through the wrapper
                // before the error is rethrown.
                new SocketStreamConnection(this, out, in, sock).close();
                throw e;
            }
        }

        return new SocketStreamConnection(this, out, in, sock);
    }

    static boolean isSecure(SocketLink link) {
        return link.secure;
    }

    // always sends an empty packet of type 240, whatever is passed
    static void sendKeepAlive(SocketLink link, int type, byte[] data) throws IOException {
        link.sendFrame(240, null);
    }

    static ServerConnection getListener(SocketLink link) {
        return link.listener;
    }

    static void disconnect(SocketLink link) {
        link.disconnect();
    }

    static void readNext(SocketLink link) throws IOException {
        link.readPacket();
    }
}
