/*
 * Reports the supervisor as ready when the user has enabled this package as a notification
 * listener. The context comes from GaiaClient, so attach must have run first.
 */
package com.seltatra.gaia.client.ipc;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.seltatra.gaia.client.GaiaClient;

/**
 * The supervisor is ready once this package holds notification-listener access, so that it can
 * observe notifications.
 */
public class SupervisorState {

    private static final SupervisorState INSTANCE = new SupervisorState();

    public static SupervisorState get() {
        return INSTANCE;
    }

    public boolean isReady() {
        Context context = GaiaClient.get().getContext();
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
