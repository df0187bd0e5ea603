// Stand-in for Firebase Firestore's Transaction: reads go to the stand-in server at once; sets and
// updates are collected and written together, only if nothing read has changed meanwhile.
package com.google.firebase.firestore;

import com.google.firebase.standin.Values;

import java.io.IOException;
import java.util.ArrayList;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    /** {path, version read} */
    final ArrayList<Object[]> reads = new ArrayList<>();
    /** {path, null, fields} for a set, {path, field, value} for an update */
    final ArrayList<Object[]> writes = new ArrayList<>();

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        try {
            DocumentSnapshot snapshot = documentRef.fetch();
            reads.add(new Object[]{documentRef.path, snapshot.version});
            return snapshot;
        } catch (IOException e) {
            throw new FirebaseFirestoreException("UNAVAILABLE: " + e.getMessage());
        }
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(new Object[]{documentRef.path, null, Values.toData(data)});
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        writes.add(new Object[]{documentRef.path, field, Values.toData(value)});
        return this;
    }
}
