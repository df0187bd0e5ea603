// Stand-in for Firebase Analytics' FirebaseAnalytics: the app only creates the instance and logs
// no events, so there is nothing to record.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
