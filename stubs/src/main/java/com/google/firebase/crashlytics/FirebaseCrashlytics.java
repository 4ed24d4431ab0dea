// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (library not served by any registry):
// there is no crash-report service behind it, so setUserId logs the id crash reports would carry
// (tag "FirebaseCrashlytics").
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "Crash reports carry user id " + identifier);
    }
}
