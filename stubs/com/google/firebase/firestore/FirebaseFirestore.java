// Stand-in for Firebase Firestore's FirebaseFirestore: collections of documents held by the stand-in
// server, and transactions that are rerun when a document they read changed before they were
// written (the function runs off the main thread, as in Firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;

import java.util.concurrent.Callable;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    public static FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> updateFunction) {
        return Backend.run(new Callable<TResult>() {
            @Override
            public TResult call() throws Exception {
                for (int i = 0; i < 5; i++) {
                    Transaction transaction = new Transaction();
                    TResult result = updateFunction.apply(transaction);
                    if ((Boolean) Backend.call("commit", transaction.reads, transaction.writes)) return result;
                }
                throw new FirebaseFirestoreException("ABORTED: the documents kept changing");
            }
        });
    }
}
