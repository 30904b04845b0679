/*
 * Writes a message to the Android log at debug level under a tag.
 */
package com.seltatra.commons.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
