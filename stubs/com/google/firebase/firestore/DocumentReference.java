// Stand-in for Firebase Firestore's DocumentReference: one document ("collection/id") on the
// stand-in server, read (always from the server, so it fails while the server can't be reached)
// or replaced with an object's public fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.firebase.standin.Values;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

public class DocumentReference {

    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.SERVER);
    }

    public Task<DocumentSnapshot> get(Source source) {
        return Backend.run(new Callable<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot call() throws Exception {
                return fetch();
            }
        });
    }

    /** Reads the document now; only on the network thread. */
    DocumentSnapshot fetch() throws IOException {
        Object[] answer = (Object[]) Backend.call("doc", path);
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), (Map<String, Object>) answer[0], (Long) answer[1]);
    }

    public Task<Void> set(Object data) {
        final Object fields = Values.toData(data);
        return Backend.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Backend.call("setdoc", path, fields);
                return null;
            }
        });
    }
}
