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
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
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
    private KeepAliveThread writer;
    private String proxyHost;
    private int port;
    private int proxyPort;

    public final void onIncoming(String host, int port, ServerConnection listener, String proxyHost, int proxyPort) throws IOException {
        if (this.encrypted) {
            throw new RuntimeException("Already connected.");
        }
        if (port == 443) {
            this.secure = true;
        }

        this.encrypted = true;
        this.listener = listener;
        this.label = host;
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
            this.input = ((InputConnection) this.socket).openDataInputStream();
            this.output = ((OutputConnection) this.socket).openDataOutputStream();

            if (this.secure) {
                sendConnectRequest(this.input, this.output, host);
            }
            readPacket();
        } catch (IOException e) {
            // not connected: the next attempt may connect again
            disconnect();
            throw e;
        }

        this.reader = new ReaderThread(this);
        this.writer = new KeepAliveThread(this);

        this.reader.start();
        this.writer.start();
    }

    private static void sendConnectRequest(final InputStream fis, final OutputStream fos, final String host) throws IOException {
        fos.write(("CONNECT " + host + ":443 HTTP/1.1\r\n"
                + "Proxy-Connection: keep-alive\r\n"
                + "Host: " + host + "\r\n"
                + "\r\n").getBytes());
        fos.flush();
        final StringBuffer sb = new StringBuffer();
        boolean firstLine = true;
        for (;;) {
            int i = fis.read();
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

    private void sendPacket(final int type, final byte[] data) throws IOException {
        synchronized (this.output) {
            this.output.write(type);
            this.output.writeInt((data == null) ? 0 : data.length);
            if (data != null) {
                this.output.write(data);
            }
            this.output.flush();
        }
    }

    public final void onPacket(final int conversation, int packet, final byte[] data) {
        try {
            writeFrame(this.output, conversation, packet, data, 0, (data == null) ? 0 : data.length);
            this.output.flush();
        } catch (Exception e) {
            disconnect();
        }
    }

    public final void sendPacket(final int type, final int id, final byte[] data) {
        try {
            writeEncrypted(this.output, type, id, data);
            this.output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    public final void open() {
        if (this.encrypted) {
            disconnect();
            if (Thread.currentThread() != this.reader) {
                try {
                    this.reader.join();
                } catch (Exception e) {
                }
                try {
                    this.writer.join();
                } catch (Exception e) {
                }
            }
        }
    }

    private void readPacket() throws IOException {

        final int conversation = this.input.read();

        final int size = this.input.readInt(); // packet size
        final byte[] packet = new byte[size];
        this.input.readFully(packet);

        switch (conversation) {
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
                buffer.init(true, new DualSlot(false, new BigInteger(packet), BigInteger.valueOf(65537L)));
                final byte[] aesKey = new byte[16];
                final Random r = new SecureRandom();
                for (int i = 0; i < aesKey.length; i++) {
                    aesKey[i] = (byte) r.nextInt(256);
                }
                synchronized (lock) {
                    this.key = new ByteData(aesKey);
                    this.sendPacket(37, buffer.encrypt(aesKey, 0, aesKey.length));
                    lock.notifyAll();
                }

        }
    }

    private void disconnect() {
        this.encrypted = false;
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
        if (this.writer != null) {
            this.writer.requestStop();
            this.reader.stopReading();
        }
    }

    public final StreamConnection openConnection() throws IOException {
        SocketConnection sock;

        if (this.secure) {
            sock = (SocketConnection) Connector.open("socket://" + this.proxyHost + ":" + this.proxyPort, Connector.READ_WRITE);
        } else {
            sock = (SocketConnection) Connector.open("socket://" + this.label + ":" + this.port, Connector.READ_WRITE);
        }
        final OutputStream dos = ((OutputConnection) sock).openOutputStream();
        final InputStream dis = ((InputConnection) sock).openInputStream();

        sock.setSocketOption(SocketConnection.KEEPALIVE, 1);
        sock.setSocketOption(SocketConnection.DELAY, 0);

        if (this.secure) {
            try {
                sendConnectRequest(dis, dos, this.label);
            } catch (IOException e) {
                new SocketStreamConnection(this, dos, dis, sock).close();
                throw e;
            }
        }

        return new SocketStreamConnection(this, dos, dis, sock);
    }

    static boolean isSecure(SocketLink link) {
        return link.secure;
    }

    // always sends an empty packet of type 240, whatever is passed
    static void sendKeepAlive(SocketLink link, int type, byte[] data) throws IOException {
        link.sendPacket(240, null);
    }

    static ServerConnection getListener(SocketLink link) {
        return link.listener;
    }

    static void close(SocketLink link) {
        link.disconnect();
    }

    static void readNext(SocketLink link) throws IOException {
        link.readPacket();
    }
}
