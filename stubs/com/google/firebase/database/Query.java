// Stand-in for Firebase Realtime Database's Query: listeners on one path of the stand-in server's
// tree. Value listeners get the current value, then every change below the path; child listeners
// get the children there, then those added, changed and removed later. Children come in key order.
package com.google.firebase.database;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.standin.Backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class Query {

    final String path;

    Query(String path) {
        this.path = path;
    }

    String key() {
        return path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;
    }

    public Query orderByKey() {
        return new Query(path);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Backend.watch(new Backend.Watch(path, listener) {
            @Override
            public void onValue(Object value) {
                listener.onDataChange(new DataSnapshot(key(), value));
            }
        });
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        // If the read fails or gets no answer, the listener is never called, not even onCancelled,
        // whereas Firebase waits until the server can be reached.
        Backend.run(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Backend.call("read", path);
            }
        }).addOnSuccessListener(new OnSuccessListener<Object>() {
            @Override
            public void onSuccess(Object value) {
                listener.onDataChange(new DataSnapshot(key(), value));
            }
        });
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        Backend.watch(new Backend.Watch(path, listener) {
            Map<String, Object> before = new LinkedHashMap<>();

            @Override
            public void onValue(Object value) {
                // Only added, changed and removed children are reported: onChildMoved is never
                // called here, while Firebase calls it when a child's place in the query's order
                // changes.
                Map<String, Object> now = value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
                for (Map.Entry<String, Object> e : before.entrySet()) {
                    if (!now.containsKey(e.getKey())) listener.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                }
                String previous = null;
                for (Map.Entry<String, Object> e : now.entrySet()) {
                    if (!before.containsKey(e.getKey())) {
                        listener.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
                    } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                        listener.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), previous);
                    }
                    previous = e.getKey();
                }
                before = now;
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Backend.unwatch(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Backend.unwatch(path, listener);
    }
}
