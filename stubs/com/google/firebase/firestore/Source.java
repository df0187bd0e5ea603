// Stand-in for Firebase Firestore's Source: where a read is answered from. The stand-in has no
// local cache, so every read goes to the server.
package com.google.firebase.firestore;

public enum Source {
    SERVER
}
