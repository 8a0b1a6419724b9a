package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (the crash-report service), which this build cannot reach:
 * only the members the app calls. It keeps nothing and writes each call to the system log.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean mEnabled = false;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
        android.util.Log.i(TAG, "collection " + (enabled ? "on" : "off"));
    }

    public void setUserId(String id) {
        if (mEnabled) android.util.Log.i(TAG, "user " + id);
    }

    public void log(String message) {
        if (mEnabled) android.util.Log.i(TAG, String.valueOf(message));
    }
}
