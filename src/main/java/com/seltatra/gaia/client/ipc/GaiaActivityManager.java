/*
 * Starts services for the app through one shared instance.
 */
package com.seltatra.gaia.client.ipc;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class GaiaActivityManager {

    private static final GaiaActivityManager INSTANCE = new GaiaActivityManager();

    public static GaiaActivityManager get() {
        return INSTANCE;
    }

    /** Starts the service, as a foreground service from Android O on. */
    public void startService(Context context, Intent intent) {
        // From O on, the started service must call startForeground soon after it starts.
        ContextCompat.startForegroundService(context, intent);
    }
}
