/*
 * Sends this process's name and pid to the server provider so the task manager can record the
 * process.
 */
package com.seltatra.gaia.server;

import android.os.Bundle;
import android.os.Process;

import com.seltatra.gaia.client.GaiaClient;

/**
 * Reaches the server's guest-process task manager (GaiaActivityManagerService) from any process of
 * the app, through GaiaServerProvider.
 */
public final class GuestProcessTaskManagerProvider {

    private GuestProcessTaskManagerProvider() {
    }

    /** Records the calling process, under the given name, with its pid. */
    public static void initProcess(String processName) {
        Bundle extras = new Bundle();
        // The pid travels in extras because call carries only one string argument besides the
        // method.
        extras.putInt(GaiaServerProvider.KEY_PID, Process.myPid());
        // Needs GaiaClient attached; the call blocks until the provider answers.
        GaiaClient.get().getContext().getContentResolver().call(
                GaiaServerProvider.URI, GaiaServerProvider.METHOD_INIT_PROCESS, processName, extras);
    }
}
