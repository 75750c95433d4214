/*
 * Part of the stand-in for the shMessenger chat service (see ChatService): its HTTP port.
 * POST for the polling sessions and uploads, CONNECT for tunnels, GET for the uploaded
 * files and the language packs. Requests may come through the JVM's HTTP proxy setting,
 * with an absolute URI, or straight to the port.
 */
package chatservice;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

import chatservice.Wire.Conn;

final class HttpFront {
    // a poll session with no request for this long is dropped
    static final long POLL_EXPIRY = 60000;

    private static final Map<String, Poll> polls = new HashMap<String, Poll>();

    private HttpFront() {
    }

    static void serve(ChatService service, Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = line(in).split(" ");
        int length = 0;
        for (String header; (header = line(in)).length() > 0;) {
            if (header.toLowerCase().startsWith("content-length:")) {
                // The body length comes only from Content-Length; a request sent with chunked
                // Transfer-Encoding, which HTTP/1.1 defines for request bodies, is read here as
                // having an empty body.
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        OutputStream out = socket.getOutputStream();
        if (request[0].equals("CONNECT")) {
            out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            out.flush();
            service.serveSocket(socket, in);
            return;
        }
        String path = request[1].startsWith("http://") ? request[1].substring(request[1].indexOf('/', 7)) : request[1];
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        byte[] reply = request[0].equals("POST") ? post(service, path, body) : get(service, path);
        // Each connection carries one request and the reply says Connection: close, whereas
        // HTTP/1.1 otherwise keeps a connection open for further requests.
        out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + (reply == null ? 0 : reply.length)
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        if (reply != null) {
            out.write(reply);
        }
        out.flush();
    }

    private static byte[] post(ChatService service, String path, byte[] body) throws IOException {
        String id = path.substring(1);
        Poll poll;
        if (id.length() == 0) {
            if (body.length > 5 && body[0] == 0 && body[5] == (byte) 0xF4) {
                // an upload: its frames, answered at once
                poll = new Poll();
                poll.conn = new Conn(service, poll, true);
                frames(poll.conn, body);
                return poll.drain();
            }
            poll = new Poll();
            poll.conn = new Conn(service, poll, true);
            id = UUID.randomUUID().toString().replace("-", "");
            synchronized (polls) {
                polls.put(id, poll);
            }
            poll.write(Wire.frame(0xFD, Wire.utf8(id)));
            poll.write(Wire.keyOffer());
        } else {
            synchronized (polls) {
                poll = polls.get(id);
            }
            if (poll == null) {
                return Wire.frame(0xFF, new byte[0]);
            }
            poll.lastSeen = System.currentTimeMillis();
            if (!frames(poll.conn, body)) {
                service.closed(poll.conn);
            }
        }
        return poll.drain();
    }

    // false when the client said it closes
    private static boolean frames(Conn conn, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        for (int type; (type = in.read()) != -1;) {
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (!conn.frame(type, payload)) {
                return false;
            }
        }
        return true;
    }

    private static byte[] get(ChatService service, String path) throws IOException {
        synchronized (service.files) {
            if (service.files.containsKey(path)) {
                return service.files.get(path);
            }
        }
        // /files/langPacks/v<version>/labels_<code>.pak
        String prefix = "/files/langPacks/v";
        int slash = path.indexOf("/labels_");
        if (!path.startsWith(prefix) || slash == -1 || !path.endsWith(".pak")) {
            return null;
        }
        String code = path.substring(slash + 8, path.length() - 4);
        File texts = new File(service.dataDir, "labels_" + code + ".properties");
        Properties labels = new Properties();
        if (texts.exists()) {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(texts), "UTF-8");
            labels.load(reader);
            reader.close();
        } else if (code.equals("EN")) {
            // the pack the client bundles
            DataInputStream pak = new DataInputStream(HttpFront.class.getResourceAsStream("/res/l10n/labels_EN.pak"));
            while (pak.available() != 0) {
                labels.setProperty(pak.readUTF(), pak.readUTF());
            }
        } else {
            return null;
        }
        labels.setProperty("version", path.substring(prefix.length(), slash));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String key : labels.stringPropertyNames()) {
            out.writeUTF(key);
            out.writeUTF(labels.getProperty(key));
        }
        return bytes.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n';) {
            if (c == -1) {
                throw new IOException("end of request");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    // the image at the size asked, as PNG
    static byte[] scale(byte[] image, int width, int height) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
            if (source == null) {
                return null;
            }
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // drops the poll sessions that stopped polling
    static void startReaper(final ChatService service) {
        Thread reaper = new Thread("poll reaper") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    List<Poll> expired = new ArrayList<Poll>();
                    synchronized (polls) {
                        for (Iterator<Poll> i = polls.values().iterator(); i.hasNext();) {
                            Poll poll = i.next();
                            if (poll.conn.service == service && System.currentTimeMillis() - poll.lastSeen > POLL_EXPIRY) {
                                i.remove();
                                expired.add(poll);
                            }
                        }
                    }
                    for (Poll poll : expired) {
                        service.closed(poll.conn);
                    }
                }
            }
        };
        reaper.setDaemon(true);
        reaper.start();
    }

    /*
     * The frames waiting for the next request of a polling client.
     */
    static final class Poll implements Wire.Outlet {
        Conn conn;
        long lastSeen = System.currentTimeMillis();
        private final ByteArrayOutputStream queued = new ByteArrayOutputStream();
        private boolean closing;

        public synchronized void write(byte[] frame) {
            if (!closing) {
                queued.write(frame, 0, frame.length);
            }
        }

        // the next reply tells the client to stop
        public synchronized void close() {
            if (!closing) {
                queued.write(0xFF);
                queued.write(new byte[4], 0, 4);
                closing = true;
            }
        }

        synchronized byte[] drain() {
            byte[] frames = queued.toByteArray();
            queued.reset();
            if (closing) {
                synchronized (polls) {
                    polls.values().remove(this);
                }
            }
            return frames;
        }
    }
}
