// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: there are no crash reports to attach
// custom keys to, so a key is only written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.d("Crashlytics", "setCustomKey: " + key + " = " + value);
    }
}
