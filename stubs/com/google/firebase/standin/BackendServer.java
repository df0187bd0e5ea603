// Stand-in for the Firebase servers and the game's cloud function: one small server on loopback
// holding the Realtime Database tree and the Firestore documents in memory, which every app
// process (every "device") reaches through the stand-in client classes. It also does the game
// server's pairing: two waitinglist entries with the same value get one new game id.
// Plain Java only, so it runs outside Android too:  java ... com.google.firebase.standin.BackendServer
package com.google.firebase.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class BackendServer {

    /** Host and port of the server: system property, else environment, else this machine. */
    public static String hostSetting() {
        return setting("backend.host", "BACKEND_HOST", "localhost");
    }

    public static int portSetting() {
        return Integer.parseInt(setting("backend.port", "BACKEND_PORT", "8734"));
    }

    static String setting(String property, String env, String otherwise) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) value = System.getenv(env);
        if (value == null || value.isEmpty()) value = otherwise;
        return value;
    }

    final ServerSocket serverSocket;
    Thread acceptThread;
    final ArrayList<Client> clients = new ArrayList<>();

    /** The Realtime Database: nested maps, see Tree. */
    Object data;
    /** Firestore: "collection/id" -> fields, and a version per document for transactions. */
    final TreeMap<String, HashMap<String, Object>> documents = new TreeMap<>();
    final HashMap<String, Long> versions = new HashMap<>();
    /** Values written into waitinglist by the pairing, so they are never paired again. */
    final HashSet<String> gameIds = new HashSet<>();

    class Client {
        Socket socket;
        ObjectOutputStream out;
        /** watch id -> path, and the value last sent for it */
        HashMap<Long, String> watches = new HashMap<>();
        HashMap<Long, Object> sent = new HashMap<>();

        void send(Object[] message) {
            try {
                out.writeObject(message);
                out.reset();
                out.flush();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    BackendServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        long fakePlayers = Long.parseLong(setting("backend.fakePlayers", "BACKEND_FAKEPLAYERS", "0"));
        data = Tree.set(data, "data/fakePlayers", fakePlayers);
    }

    public static BackendServer start(int port) throws IOException {
        final BackendServer server = new BackendServer(port);
        server.acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.accept();
            }
        }, "backend-accept");
        server.acceptThread.setDaemon(true);
        server.acceptThread.start();
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Closes the server and every connection: the apps then find it unreachable. */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Client c : clients) {
                try {
                    c.socket.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    /** True when a server answers at the configured host and port. */
    public static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(hostSetting(), portSetting()), 1000);
            socket.setSoTimeout(2000);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            out.writeObject(new Object[]{0L, "ping"});
            out.flush();
            return "pong".equals(((Object[]) in.readObject())[2]);
        } catch (Exception e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(portSetting());
        System.out.println("Backend stand-in listening on " + hostSetting() + ":" + server.port());
        server.acceptThread.join();
    }

    void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Client c = new Client();
                c.socket = serverSocket.accept();
                c.socket.setTcpNoDelay(true);
                c.out = new ObjectOutputStream(new BufferedOutputStream(c.socket.getOutputStream()));
                c.out.flush();
                synchronized (this) {
                    // stop() may have come while this one was accepted
                    if (serverSocket.isClosed()) {
                        c.socket.close();
                        return;
                    }
                    clients.add(c);
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(c);
                    }
                }, "backend-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void serve(Client c) {
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(c.socket.getInputStream()));
            while (true) {
                Object[] request = (Object[]) in.readObject();
                synchronized (this) {
                    Object result = null;
                    String error = null;
                    try {
                        result = handle(c, request);
                    } catch (Exception e) {
                        error = e.toString();
                    }
                    c.send(new Object[]{"re", request[0], result, error});
                }
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            synchronized (this) {
                clients.remove(c);
            }
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    Object handle(Client c, Object[] r) throws Exception {
        String op = (String) r[1];
        switch (op) {
            case "ping":
                return "pong";
            case "signin":
                return Tree.pushId();

            // Realtime Database
            case "read":
                return Tree.copy(Tree.get(data, (String) r[2]));
            case "set":
                data = Tree.set(data, (String) r[2], Tree.toTree(r[3]));
                changed();
                return null;
            case "cas": {
                // The transaction's write goes in only if nobody changed the node since it was read.
                Object current = Tree.get(data, (String) r[2]);
                if (!Objects.equals(current, r[3])) return new Object[]{false, Tree.copy(current)};
                data = Tree.set(data, (String) r[2], Tree.toTree(r[4]));
                changed();
                return new Object[]{true, Tree.copy(Tree.get(data, (String) r[2]))};
            }
            case "watch": {
                Long id = (Long) r[2];
                Object value = Tree.copy(Tree.get(data, (String) r[3]));
                c.watches.put(id, (String) r[3]);
                c.sent.put(id, value);
                c.send(new Object[]{"ev", id, value});
                return null;
            }
            case "unwatch":
                c.watches.remove(r[2]);
                c.sent.remove(r[2]);
                return null;

            // Firestore
            case "doc":
                return new Object[]{documents.get(r[2]), version((String) r[2])};
            case "setdoc":
                putDocument((String) r[2], (HashMap<String, Object>) r[3]);
                return null;
            case "query":
                return query((String) r[2], (String) r[3], r[4], (String) r[5], (Boolean) r[6], (Long) r[7]);
            case "commit":
                return commit((ArrayList<Object[]>) r[2], (ArrayList<Object[]>) r[3]);
        }
        throw new IllegalArgumentException("unknown request " + op);
    }

    /** After every change of the tree: pair waiting players, then tell the watchers what changed. */
    void changed() {
        pair();
        for (Client c : clients) {
            for (Map.Entry<Long, String> w : c.watches.entrySet()) {
                Object value = Tree.copy(Tree.get(data, w.getValue()));
                if (!Objects.equals(value, c.sent.get(w.getKey()))) {
                    c.sent.put(w.getKey(), value);
                    c.send(new Object[]{"ev", w.getKey(), value});
                }
            }
        }
    }

    /**
     * The game server: two waitinglist entries holding the same value ("placeholder" for a random
     * match, a room code for friends) get one new game id, and games/<id>/turn names one of the two
     * keys, whose device becomes Team 1.
     */
    void pair() {
        Object waiting = Tree.get(data, "waitinglist");
        if (!(waiting instanceof Map)) return;
        HashMap<Object, String> first = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) waiting).entrySet()) {
            Object value = e.getValue();
            if (!(value instanceof String) || gameIds.contains(value)) continue;
            String other = first.remove(value);
            if (other == null) {
                first.put(value, e.getKey());
                continue;
            }
            String gameId = Tree.pushId();
            gameIds.add(gameId);
            String turn = Math.random() < 0.5 ? other : e.getKey();
            data = Tree.set(data, "games/" + gameId + "/turn", turn);
            data = Tree.set(data, "waitinglist/" + other, gameId);
            data = Tree.set(data, "waitinglist/" + e.getKey(), gameId);
            pair();
            return;
        }
    }

    long version(String path) {
        Long v = versions.get(path);
        return v == null ? 0 : v;
    }

    void putDocument(String path, HashMap<String, Object> fields) {
        if (fields == null) documents.remove(path);
        else documents.put(path, fields);
        versions.put(path, version(path) + 1);
    }

    ArrayList<Object[]> query(String collection, String whereField, Object whereValue,
                              final String orderField, final boolean descending, Long limit) {
        ArrayList<Object[]> found = new ArrayList<>();
        for (Map.Entry<String, HashMap<String, Object>> e : documents.entrySet()) {
            String path = e.getKey();
            if (!path.startsWith(collection + "/") || path.indexOf('/', collection.length() + 1) >= 0) continue;
            HashMap<String, Object> fields = e.getValue();
            if (whereField != null && !Objects.equals(fields.get(whereField), whereValue)) continue;
            if (orderField != null && fields.get(orderField) == null) continue;
            found.add(new Object[]{path.substring(collection.length() + 1), fields});
        }
        if (orderField != null) {
            found.sort(new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    int order = BackendServer.compare(((Map) a[1]).get(orderField), ((Map) b[1]).get(orderField));
                    return descending ? -order : order;
                }
            });
        }
        while (limit != null && found.size() > limit) found.remove(found.size() - 1);
        return found;
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /**
     * A Firestore transaction: reads are {path, version read}; writes are {path, null, fields} for
     * set and {path, field, value} for update. Nothing is written if any read document changed.
     */
    Boolean commit(ArrayList<Object[]> reads, ArrayList<Object[]> writes) throws Exception {
        for (Object[] read : reads) {
            if (version((String) read[0]) != (Long) read[1]) return false;
        }
        for (Object[] w : writes) {
            if (w[1] != null && documents.get(w[0]) == null) throw new Exception("NOT_FOUND: no document to update " + w[0]);
        }
        for (Object[] w : writes) {
            if (w[1] == null) {
                putDocument((String) w[0], (HashMap<String, Object>) w[2]);
            } else {
                HashMap<String, Object> fields = new HashMap<>(documents.get(w[0]));
                fields.put((String) w[1], w[2]);
                putDocument((String) w[0], fields);
            }
        }
        return true;
    }
}
