// Stand-in for Firebase Auth's FirebaseAuth: anonymous sign-in answered by the stand-in server
// (so it fails while the server can't be reached); the signed-in user is kept in the app's shared
// preferences, as Firebase keeps it on the device.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;

import java.util.concurrent.Callable;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    public static FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String uid = store().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public Task<AuthResult> signInAnonymously() {
        return Backend.run(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                String uid = (String) Backend.call("signin");
                store().edit().putString("uid", uid).commit();
                return new AuthResult() {
                };
            }
        });
    }
}
