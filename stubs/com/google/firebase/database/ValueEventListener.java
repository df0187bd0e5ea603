// Stand-in for Firebase Realtime Database's ValueEventListener: told the value at a path, at once
// and after every change (on the main thread).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
