// Stand-in for Firebase Realtime Database's DatabaseError: why a transaction did not go through
// (the stand-in server could not be reached, or it kept changing).
package com.google.firebase.database;

public class DatabaseError {

    final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
