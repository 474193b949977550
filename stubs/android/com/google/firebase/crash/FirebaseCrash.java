/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase.crash), a discontinued service that
 * no registry serves: the app's crash log lines go to the device log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    /**
     * Ignores level and always logs at error, unlike Firebase, which uses the given priority.
     */
    public static void logcat(int level, String tag, String message) {
        Log.e(tag, message);
    }
}
