// Stand-in for the Firebase client's connection (used by the stand-in Auth, Firestore and Realtime
// Database classes): one socket from this app process to the stand-in server (BackendServer, at
// the host and port it names), requests sent in order from one network thread, answers and
// watched values read on a reader thread, listeners called on the main thread.
package com.google.firebase.standin;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Backend {

    /** A value watched at a path of the Realtime Database; onValue runs on the main thread. */
    public abstract static class Watch {
        final String path;
        final Object listener;
        /** The server it was made for: a watch is not carried over to another server. */
        final String server = BackendServer.hostSetting() + ":" + BackendServer.portSetting();
        long id;
        boolean active = true;

        public Watch(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }

        public abstract void onValue(Object value);
    }

    static final Executor network = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend-network");
            t.setDaemon(true);
            return t;
        }
    });

    static Socket socket;
    static ObjectOutputStream out;
    static String connectedTo;
    static long nextId = 1;
    static final HashMap<Long, ArrayBlockingQueue<Object[]>> waiting = new HashMap<>();
    static final HashMap<Long, Watch> watches = new HashMap<>();

    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs work on the network thread; the task fails with its exception. */
    public static <T> Task<T> run(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** Sends one request and waits for its answer; only on the network thread. */
    public static Object call(Object... request) throws IOException {
        ArrayBlockingQueue<Object[]> answer = new ArrayBlockingQueue<>(1);
        long id;
        synchronized (Backend.class) {
            connect();
            id = nextId++;
            waiting.put(id, answer);
            Object[] message = new Object[request.length + 1];
            message[0] = id;
            System.arraycopy(request, 0, message, 1, request.length);
            send(message);
        }
        Object[] reply;
        try {
            reply = answer.poll(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        synchronized (Backend.class) {
            waiting.remove(id);
        }
        if (reply == null) throw new IOException("No answer from the backend");
        if (reply[3] != null) throw new IOException((String) reply[3]);
        return reply[2];
    }

    public static void watch(final Watch w) {
        synchronized (Backend.class) {
            w.id = nextId++;
            watches.put(w.id, w);
        }
        network.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (Backend.class) {
                    try {
                        // A new connection watches everything registered.
                        if (watches.containsKey(w.id) && !connect()) send(new Object[]{nextId++, "watch", w.id, w.path});
                    } catch (IOException e) {
                        // unreachable now: watched once a connection is made
                    }
                }
            }
        });
    }

    public static void unwatch(String path, Object listener) {
        synchronized (Backend.class) {
            for (final Watch w : new ArrayList<>(watches.values())) {
                if (!w.path.equals(path) || w.listener != listener) continue;
                w.active = false;
                watches.remove(w.id);
                network.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Backend.class) {
                            try {
                                if (socket != null) send(new Object[]{nextId++, "unwatch", w.id});
                            } catch (IOException ignored) {
                            }
                        }
                    }
                });
            }
        }
    }

    /** Connects if not connected (settings read each time); true when a new connection was made. */
    static boolean connect() throws IOException {
        String host = BackendServer.hostSetting();
        int port = BackendServer.portSetting();
        if (socket != null && connectedTo.equals(host + ":" + port)) return false;
        disconnect();
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 1500);
            s.setTcpNoDelay(true);
            out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.flush();
            final ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s, in);
                }
            }, "backend-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            s.close();
            out = null;
            throw e;
        }
        socket = s;
        connectedTo = host + ":" + port;
        for (Watch w : new ArrayList<>(watches.values())) {
            if (w.server.equals(connectedTo)) send(new Object[]{nextId++, "watch", w.id, w.path});
            else watches.remove(w.id);
        }
        return true;
    }

    static void send(Object[] message) throws IOException {
        try {
            out.writeObject(message);
            out.reset();
            out.flush();
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    static void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
        connectedTo = null;
        for (Map.Entry<Long, ArrayBlockingQueue<Object[]>> e : waiting.entrySet()) {
            // Requests still waiting when the connection drops fail with "Backend unreachable" and
            // are not sent again, whereas the Firebase Realtime Database client keeps writes the
            // server has not confirmed and resends them after it reconnects.
            e.getValue().offer(new Object[]{"re", e.getKey(), null, "Backend unreachable"});
        }
        waiting.clear();
    }

    static void read(Socket s, ObjectInputStream in) {
        try {
            while (true) {
                final Object[] message = (Object[]) in.readObject();
                synchronized (Backend.class) {
                    if (message[0].equals("re")) {
                        ArrayBlockingQueue<Object[]> answer = waiting.get(message[1]);
                        if (answer != null) answer.offer(message);
                    } else {
                        final Watch w = watches.get(message[1]);
                        if (w != null) {
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (w.active) w.onValue(message[2]);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            synchronized (Backend.class) {
                // Nothing reconnects by itself after a lost connection: watches resume only when a
                // later call or watch connects again, whereas the Firebase clients reconnect on
                // their own.
                if (socket == s) disconnect();
            }
        }
    }
}
