// Stand-in for Firebase Firestore's FirebaseFirestoreException: a Firestore call that failed
// (server unreachable, a transaction that kept conflicting).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    FirebaseFirestoreException(String message) {
        super(message);
    }
}
