/*
 * Writes a crash to the Android log at error level, with its process, category, tag, extras and
 * stack trace; all callers share one instance.
 */
package com.seltatra.gaia.client.ipc;

import android.os.Bundle;
import android.util.Log;

import com.seltatra.gaia.LogTag;

/** Reports a crash to the Android log, in full. No crash-reporting server is rebuilt. */
public class CrashReporter {

    private static final String TAG = LogTag.of(CrashReporter.class);
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter get() {
        return INSTANCE;
    }

    public void report(Throwable error, String processName, String category, String tag, Bundle extras) {
        Log.e(TAG, "crash in process " + processName + " [" + category + "/" + tag + "] extras=" + extras, error);
    }
}
