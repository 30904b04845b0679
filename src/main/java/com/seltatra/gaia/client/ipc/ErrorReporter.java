/*
 * Logs an error at error level with its type, extras and stack trace; callers share the one
 * instance from getInstance.
 */
package com.seltatra.gaia.client.ipc;

import android.os.Bundle;
import android.util.Log;

import com.seltatra.gaia.LogTag;

/** Reports an error to the Android log, in full. No error-reporting server is rebuilt. */
public class ErrorReporter {

    private static final String TAG = LogTag.of(ErrorReporter.class);
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void reportError(Throwable error, String type, Bundle extras) {
        Log.e(TAG, type + " " + extras, error);
    }
}
