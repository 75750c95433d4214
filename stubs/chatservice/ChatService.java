/*
 * Stand-in for the shMessenger chat service (auth.chat-service.example, its session hosts,
 * the uploads and lang.chatapp.example), which can't be had. It listens on 127.0.0.1 only:
 * port 6652 for direct sockets, and one HTTP port for polling, uploads, CONNECT tunnels,
 * uploaded files and language packs. Users, IM accounts and rosters come from users.txt.
 *
 *   java -cp target/classes chatservice.ChatService [dataDir [httpPort]]
 *
 * Lines typed on its console send what only the server starts:
 *   alert <login|*> <text>      info alert (FE)
 *   kick <login> <reason>       drops the session (F5)
 *   logout <network> <name>     signs an IM account out (1F)
 */
package chatservice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import chatservice.Wire.Conn;

public final class ChatService {
    static final int SOCKET_PORT = 6652;

    final File dataDir;
    final int httpPort;
    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();

    // from users.txt: login -> password, "network:name" -> password, "network:name" -> group -> buddies
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, Map<String, List<String>>> rosters = new HashMap<String, Map<String, List<String>>>();
    private final Map<String, String> aliases = new HashMap<String, String>();

    // live state
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Session> signedIn = new HashMap<String, Session>();
    private final Map<String, List<byte[]>> offline = new HashMap<String, List<byte[]>>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private final List<String[]> addRequests = new ArrayList<String[]>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public ChatService(File dataDir, int httpPort) throws IOException {
        this.dataDir = dataDir;
        this.httpPort = httpPort;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dataDir, "users.txt")), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) {
                users.put(f[1], f[2]);
            } else if (f[0].equals("account")) {
                accounts.put(f[1] + ":" + f[2], f[3]);
            } else if (f[0].equals("buddy")) {
                roster(f[1] + ":" + f[2], f[3]).add(f[4]);
                if (f.length > 5) {
                    aliases.put(f[1] + ":" + f[4], f[5]);
                }
            }
        }
        in.close();
    }

    public static void main(String[] args) throws IOException {
        ChatService service = new ChatService(new File(args.length > 0 ? args[0] : "stubs/chatservice"),
                args.length > 1 ? Integer.parseInt(args[1]) : 6680);
        service.start();
        System.out.println("chat service: sockets on 127.0.0.1:" + SOCKET_PORT + ", HTTP on 127.0.0.1:" + service.httpPort);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null;) {
            String[] f = line.trim().split("\\s+", 3);
            if (f.length < 2) {
                System.out.println("alert <login|*> <text> | kick <login> <reason> | logout <network> <name>");
            } else if (f[0].equals("alert")) {
                service.alert(f[1], f.length > 2 ? f[2] : "");
            } else if (f[0].equals("kick")) {
                service.kick(f[1], f.length > 2 ? f[2] : "");
            } else if (f[0].equals("logout") && f.length > 2) {
                service.logout(Integer.parseInt(f[1]), f[2]);
            }
        }
    }

    public void start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        final ServerSocket direct = new ServerSocket(SOCKET_PORT, 50, local);
        final ServerSocket http = new ServerSocket(httpPort, 50, local);
        listeners.add(direct);
        listeners.add(http);
        accept(direct, false);
        accept(http, true);
        HttpFront.startReaper(this);
    }

    public void stop() {
        for (ServerSocket listener : listeners) {
            try {
                listener.close();
            } catch (IOException e) {
            }
        }
        synchronized (this) {
            for (Session session : new ArrayList<Session>(sessions.values())) {
                session.conn.outlet.close();
            }
        }
    }

    private void accept(final ServerSocket listener, final boolean viaHttp) {
        Thread thread = new Thread("accept " + listener.getLocalPort()) {
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Socket socket = listener.accept();
                        new Thread("client") {
                            public void run() {
                                try {
                                    if (viaHttp) {
                                        HttpFront.serve(ChatService.this, socket);
                                    } else {
                                        serveSocket(socket, socket.getInputStream());
                                    }
                                } catch (IOException e) {
                                    // the client went away
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    // a direct socket or a CONNECT tunnel: the key offer first, then frames until the client closes
    void serveSocket(Socket socket, InputStream input) throws IOException {
        Conn conn = new Conn(this, new Wire.StreamOutlet(socket.getOutputStream(), socket), false);
        try {
            conn.outlet.write(Wire.keyOffer());
            DataInputStream in = new DataInputStream(input);
            for (int type; (type = in.read()) != -1;) {
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (!conn.frame(type, payload)) {
                    break;
                }
            }
        } finally {
            closed(conn);
        }
    }

    // ---- packets --------------------------------------------------------------------

    void packet(Conn conn, byte[] p, boolean encrypted) {
        int type = p[0] & 0xFF, param = p[1] & 0xFF;
        if (conn.session == null || conn.upload != null) {
            connectionPacket(conn, type, p, encrypted);
        } else {
            try {
                sessionPacket(conn.session, type, param, p);
            } catch (RuntimeException e) {
                System.out.println("bad packet " + Integer.toHexString(type) + ": " + e);
            }
        }
    }

    // login, session attach and uploads
    private void connectionPacket(Conn conn, int type, byte[] p, boolean encrypted) {
        String[] f = Wire.split(p);
        switch (type) {
        case 0xF0:
            System.out.println("device " + Wire.rest(p));
            break;
        case 0xF1:
            System.out.println("client version " + Wire.rest(p));
            break;
        case 0xF2:
            synchronized (this) {
                if (f.length < 2 || !f[1].equals(users.get(f[0]))) {
                    conn.send(0xF2, 0, Wire.utf8("Wrong user name or password."));
                    return;
                }
                Session session = new Session(f[0], UUID.randomUUID().toString());
                sessions.put(session.id, session);
                // the session host: a literal, reachable in every mode
                String host = conn.viaHttp ? "127.0.0.1:" + httpPort : "127.0.0.1";
                conn.send(0xF2, 0, Wire.fields(session.id, host));
                System.out.println(f[0] + " logged in");
            }
            break;
        case 0xF4:
            synchronized (this) {
                Session session = sessions.get(Wire.rest(p));
                if (!encrypted) { // an upload starts with a plain F4
                    conn.session = session;
                    conn.upload = new ByteArrayOutputStream();
                } else if (session == null) {
                    conn.send(0xF4, 0, Wire.utf8("Unknown session."));
                } else {
                    if (session.conn != null) {
                        session.conn.outlet.close();
                    }
                    session.conn = conn;
                    conn.session = session;
                    conn.send(0xF4, 0, new byte[0]);
                }
            }
            break;
        case 0x20:
            conn.uploadName = Wire.rest(p);
            break;
        case 0x21:
            conn.upload.write(p, 2, p.length - 2);
            break;
        case 0x22:
            String url = "";
            if (conn.session != null) {
                String path = "/files/" + UUID.randomUUID() + "/" + encode(conn.uploadName);
                synchronized (files) {
                    files.put(path, conn.upload.toByteArray());
                }
                url = "http://127.0.0.1:" + httpPort + path;
                System.out.println(conn.session.login + " uploaded " + conn.uploadName + " (" + conn.upload.size() + " bytes)");
            }
            conn.send(0x23, 0, Wire.utf8(url));
            break;
        }
    }

    private synchronized void sessionPacket(Session session, int type, int acct, byte[] p) {
        String[] f = Wire.split(p);
        String own = session.accounts.get(acct);
        System.out.println(session.login + " sends " + Integer.toHexString(type) + (own == null ? "" : " as " + own));
        switch (type) {
        case 0x00:
        case 0x01:
            signIn(session, acct, f[0], f[1]);
            break;
        case 0x03:
            message(own, f[0], f[1]);
            break;
        case 0x05: // group\0text\0: to each buddy of that group, from each account
            for (Map.Entry<Integer, String> account : session.accounts.entrySet()) {
                List<String> group = roster(account.getValue(), f[0]);
                for (String buddy : group) {
                    message(account.getValue(), buddy, f[1]);
                }
            }
            break;
        case 0x06:
            Session target = signedIn.get(net(own) + Wire.rest(p));
            if (target != null) {
                target.send(0x06, net(own) + Wire.rest(p), Wire.utf8(name(own)));
            }
            break;
        case 0x07:
            Session buddy = signedIn.get(net(own) + Wire.rest(p));
            String statusText = buddy == null ? "offline"
                    : buddy.statusText.length() > 0 ? buddy.statusText : buddy.busy ? "busy" : "online";
            session.send(0x07, own, Wire.fields(Wire.rest(p), statusText));
            break;
        case 0x08: // text\0busy\0
            session.statusText = f[0];
            session.busy = f[1].equals("1");
            for (String account : session.accounts.values()) {
                presence(account, session.busy ? 2 : 0);
            }
            break;
        case 0x0A: // group\0contact\0
            String requested = net(own) + f[1];
            addRequests.add(new String[] {own, f[0], requested});
            Session other = signedIn.get(requested);
            if (other != null) {
                other.send(0x0A, requested, Wire.fields(name(own), ""));
            }
            break;
        case 0x0B: // requester\0answer\0
            answer(own, net(own) + f[0], f[1].equals("0"));
            break;
        case 0x0C: // contact\0group\0
            roster(own, f[1]).remove(f[0]);
            break;
        case 0x0D:
            boolean online = signedIn.containsKey(net(own) + Wire.rest(p));
            session.send(0x0D, own, Wire.fields(Wire.rest(p), online ? "online" : "offline"));
            break;
        case 0x0E: // contact\0png\0W\0H\0
            byte[] avatar = avatars.get(net(own) + f[0]);
            if (avatar != null) {
                byte[] png = HttpFront.scale(avatar, Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                if (png != null) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] name = Wire.fields(f[0]);
                    data.write(name, 0, name.length);
                    data.write(png, 0, png.length);
                    session.send(0x0E, own, data.toByteArray());
                }
            }
            break;
        case 0x0F: // the raw image file
            byte[] image = new byte[p.length - 2];
            System.arraycopy(p, 2, image, 0, image.length);
            for (String account : session.accounts.values()) {
                avatars.put(account, image);
                for (Map.Entry<String, Session> watcher : watchers(account).entrySet()) {
                    watcher.getValue().send(0x10, watcher.getKey(), Wire.utf8(name(account)));
                }
            }
            break;
        case 0x1F:
            signOut(session, acct);
            break;
        case 0xFF:
            System.out.println(session.login + " disconnected");
            closed(session.conn);
            break;
        }
    }

    private void signIn(Session session, int acct, String name, String password) {
        String account = (acct >> 4) + ":" + name;
        String error = null;
        if (!password.equals(accounts.get(account))) {
            error = "Sign-in failed: wrong " + (acct >> 4 == 0 ? "Yahoo!" : acct >> 4 == 1 ? "MSN" : "GTalk") + " ID or password.";
        } else if (signedIn.containsKey(account) && signedIn.get(account) != session) {
            // signed in elsewhere: that one is logged out
            logout(acct >> 4, name);
        }
        if (error != null) {
            session.conn.send(0x00, acct, Wire.utf8(error));
            return;
        }
        session.accounts.put(acct, account);
        signedIn.put(account, session);
        session.conn.send(0x00, acct, new byte[0]);
        System.out.println(session.login + " signed in " + account);
        Map<String, List<String>> groups = rosters.get(account);
        if (groups != null) {
            for (Map.Entry<String, List<String>> group : groups.entrySet()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] head = Wire.fields(group.getKey(), "" + group.getValue().size());
                data.write(head, 0, head.length);
                for (String buddy : group.getValue()) {
                    byte[] row = Wire.fields(buddy, alias(net(account) + buddy), "" + status(net(account) + buddy));
                    data.write(row, 0, row.length);
                }
                session.conn.send(0x02, acct, data.toByteArray());
            }
        }
        presence(account, session.busy ? 2 : 0);
        List<byte[]> waiting = offline.remove(account);
        if (waiting != null) {
            for (byte[] data : waiting) {
                session.conn.send(0x04, acct, data);
            }
        }
        for (String[] request : addRequests) {
            if (request[2].equals(account)) {
                session.conn.send(0x0A, acct, Wire.fields(name(request[0]), ""));
            }
        }
    }

    private void signOut(Session session, int acct) {
        String account = session.accounts.remove(acct);
        if (account != null) {
            signedIn.remove(account);
            presence(account, 1);
            System.out.println(session.login + " signed out " + account);
        }
    }

    // an instant message, or a stored one when the buddy is not signed in
    private void message(String from, String to, String text) {
        String target = net(from) + to;
        Session session = signedIn.get(target);
        if (session != null) {
            session.send(0x03, target, Wire.fields(name(from), text));
        } else if (accounts.containsKey(target)) {
            List<byte[]> waiting = offline.get(target);
            if (waiting == null) {
                offline.put(target, waiting = new ArrayList<byte[]>());
            }
            waiting.add(Wire.fields(name(from), "" + System.currentTimeMillis(), text));
        }
    }

    private void answer(String own, String requester, boolean accepted) {
        for (Iterator<String[]> i = addRequests.iterator(); i.hasNext();) {
            String[] request = i.next();
            if (request[0].equals(requester) && request[2].equals(own)) {
                i.remove();
                Session session = signedIn.get(requester);
                if (accepted) {
                    roster(requester, request[1]).add(name(own));
                    if (session != null) {
                        session.send(0x0B, requester, Wire.fields("0", request[1], name(own), "" + status(own)));
                    }
                } else if (session != null) {
                    session.send(0x0B, requester, Wire.fields("1", name(own)));
                }
            }
        }
    }

    // tells every signed-in account that has this one as a buddy
    private void presence(String account, int status) {
        for (Map.Entry<String, Session> watcher : watchers(account).entrySet()) {
            watcher.getValue().send(0x09, watcher.getKey(), Wire.fields(name(account), "" + status));
        }
    }

    private Map<String, Session> watchers(String account) {
        Map<String, Session> result = new HashMap<String, Session>();
        for (Map.Entry<String, Session> entry : signedIn.entrySet()) {
            Map<String, List<String>> groups = rosters.get(entry.getKey());
            if (groups != null && net(entry.getKey()).equals(net(account))) {
                for (List<String> group : groups.values()) {
                    if (group.contains(name(account))) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return result;
    }

    private int status(String account) {
        Session session = signedIn.get(account);
        return session == null ? 1 : session.busy ? 2 : 0;
    }

    private List<String> roster(String account, String group) {
        Map<String, List<String>> groups = rosters.get(account);
        if (groups == null) {
            rosters.put(account, groups = new LinkedHashMap<String, List<String>>());
        }
        List<String> buddies = groups.get(group);
        if (buddies == null) {
            groups.put(group, buddies = new ArrayList<String>());
        }
        return buddies;
    }

    private String alias(String account) {
        String alias = aliases.get(account);
        return alias != null ? alias : name(account);
    }

    private static String net(String account) {
        return account.substring(0, account.indexOf(':') + 1);
    }

    private static String name(String account) {
        return account.substring(account.indexOf(':') + 1);
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // the session's connection is gone: sign its accounts out
    synchronized void closed(Conn conn) {
        Session session = conn.session;
        if (session != null && session.conn == conn) {
            for (Integer acct : new ArrayList<Integer>(session.accounts.keySet())) {
                signOut(session, acct);
            }
            sessions.remove(session.id);
        }
        conn.outlet.close();
    }

    // ---- what only the server starts ---------------------------------------------------

    public synchronized void alert(String login, String text) {
        for (Session session : sessions.values()) {
            if (session.conn != null && (login.equals("*") || login.equals(session.login))) {
                session.conn.send(0xFE, 0, Wire.utf8(text));
            }
        }
    }

    public synchronized void kick(String login, String reason) {
        for (Session session : new ArrayList<Session>(sessions.values())) {
            if (session.conn != null && login.equals(session.login)) {
                session.conn.send(0xF5, 0, Wire.utf8(reason));
                session.conn.outlet.close();
            }
        }
    }

    public synchronized void logout(int network, String name) {
        String account = network + ":" + name;
        Session session = signedIn.get(account);
        if (session != null) {
            for (Map.Entry<Integer, String> entry : session.accounts.entrySet()) {
                if (entry.getValue().equals(account)) {
                    session.conn.send(0x1F, entry.getKey(), new byte[0]);
                    signOut(session, entry.getKey());
                    return;
                }
            }
        }
    }

    /*
     * A logged-in service user: its session connection and signed-in IM accounts.
     */
    static final class Session {
        final String login;
        final String id;
        Conn conn;
        // the client's account id (network << 4 | slot) -> "network:name"
        final Map<Integer, String> accounts = new LinkedHashMap<Integer, String>();
        String statusText = "";
        boolean busy;

        Session(String login, String id) {
            this.login = login;
            this.id = id;
        }

        // to the client, about one of its own accounts
        void send(int type, String account, byte[] data) {
            for (Map.Entry<Integer, String> entry : accounts.entrySet()) {
                if (entry.getValue().equals(account)) {
                    conn.send(type, entry.getKey(), data);
                }
            }
        }
    }
}
