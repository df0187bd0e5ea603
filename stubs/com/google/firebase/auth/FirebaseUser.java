// Stand-in for Firebase Auth's FirebaseUser: the signed-in (anonymous) user, known by the id the
// stand-in server gave it.
package com.google.firebase.auth;

public class FirebaseUser {
    final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
