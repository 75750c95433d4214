package chatservice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * A proxy for the connection type 2 in front of the service's HTTP port, which answers the
 * CONNECT itself. It carries every connection whole but the n-th: of that one it passes the
 * answer to the CONNECT and some frames, then hangs up as the service sends more. With frames
 * -1 it hangs up at once.
 */
public final class CuttingProxy extends Thread {
    /**
     * Port 0 takes any free port, reported by port(). The socket listens on loopback only, with a
     * backlog of 50.
     */
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private final int servicePort;
    private final int cut;
    private final int frames;

    public CuttingProxy(ChatService service, int cut, int frames) throws IOException {
        servicePort = service.httpPort;
        this.cut = cut;
        this.frames = frames;
        // As a daemon thread, a proxy blocked in accept does not keep the JVM alive after the
        // tests end.
        setDaemon(true);
        start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        try {
            // n counts accepted connections from 1, so cut = 1 means the first connection.
            for (int n = 1;; n++) {
                Socket client = socket.accept();
                // With negative frames, the client is dropped before the service is ever
                // contacted.
                if (n == cut && frames < 0) {
                    client.close();
                    continue;
                }
                Socket service = new Socket("127.0.0.1", servicePort);
                // Client-to-service bytes always flow freely. On the cut connection, the other
                // direction is copied by hand below.
                pipe(client.getInputStream(), service.getOutputStream());
                if (n == cut) {
                    cut(new DataInputStream(service.getInputStream()), new DataOutputStream(client.getOutputStream()));
                    client.close();
                    service.close();
                } else {
                    pipe(service.getInputStream(), client.getOutputStream());
                }
            }
        } catch (IOException closed) {
            // the test is over
        }
    }

    // passes the answer to the CONNECT and the frames, then waits for the service to send more
    private void cut(DataInputStream in, DataOutputStream out) throws IOException {
        String header = "";
        while (!header.endsWith("\r\n\r\n")) {
            header += (char) in.read();
        }
        out.writeBytes(header);
        for (int i = 0; i < frames; i++) {
            // Each frame is a type byte, a 4-byte big-endian length and then the payload. For
            // example, a length of 5 makes 10 bytes.
            out.write(in.read());
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            out.writeInt(payload.length);
            out.write(payload);
        }
        out.flush();
        // This blocks until the service sends one more byte or closes. The caller then hangs up
        // both sockets.
        in.read();
    }

    private static void pipe(final InputStream in, final OutputStream out) {
        new Thread() {
            public void run() {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, n);
                    }
                    // Closing the output passes the end of input on to the other side.
                    out.close();
                } catch (IOException closed) {
                    // the other side hung up
                }
            }
        }.start();
    }
}
