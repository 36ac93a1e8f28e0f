/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not on Maven Central).
 * The real library sends recorded exceptions to the Crashlytics server; this one writes them to the
 * Android log instead.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Non-fatal exception recorded", throwable);
    }
}
