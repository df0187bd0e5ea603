// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the stand-in server's
// tree, written with setValue (objects by their public fields; null deletes), removeValue, push
// and runTransaction (rerun while another write got in between). Writes fail while the server
// can't be reached.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.firebase.standin.Tree;
import com.google.firebase.standin.Values;

import java.io.IOException;
import java.util.concurrent.Callable;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    public DatabaseReference push() {
        return child(Tree.pushId());
    }

    public Task<Void> setValue(Object value) {
        final Object data = Values.toData(value);
        return Backend.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Backend.call("set", path, data);
                return null;
            }
        });
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(final Transaction.Handler handler) {
        Backend.run(new Callable<Void>() {
            @Override
            public Void call() {
                DatabaseError error = new DatabaseError("Transaction gave up after 25 tries");
                boolean committed = false;
                Object done = null;
                try {
                    // Unlike Firebase, which first runs doTransaction on its locally cached value
                    // (often null) and reruns it once the server disagrees, the first run here
                    // already gets the value read from the server.
                    Object current = Backend.call("read", path);
                    for (int i = 0; i < 25; i++) {
                        Transaction.Result result = handler.doTransaction(new MutableData(new Object[]{Tree.toTree(current)}, ""));
                        if (!result.success) {
                            error = null;
                            done = current;
                            break;
                        }
                        Object[] answer = (Object[]) Backend.call("cas", path, current, Tree.copy(result.data.root[0]));
                        if ((Boolean) answer[0]) {
                            error = null;
                            committed = true;
                            done = answer[1];
                            break;
                        }
                        current = answer[1];
                    }
                } catch (IOException e) {
                    error = new DatabaseError(e.toString());
                }
                final DatabaseError finalError = error;
                final boolean finalCommitted = committed;
                final DataSnapshot snapshot = error == null ? new DataSnapshot(key(), done) : null;
                Backend.onMain(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(finalError, finalCommitted, snapshot);
                    }
                });
                return null;
            }
        });
    }
}
