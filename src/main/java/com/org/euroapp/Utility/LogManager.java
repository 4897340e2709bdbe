/*
 * Passes the message to Android's error log under the given tag.
 */
package com.org.euroapp.Utility;

import android.util.Log;

public class LogManager {

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
