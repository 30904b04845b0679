/*
 * Writes a debug log line built with String.format from a format and its arguments.
 */
package com.seltatra.commons.utils;

import android.util.Log;

public final class FormattedLog {

    private FormattedLog() {
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
