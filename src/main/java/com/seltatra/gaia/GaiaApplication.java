/*
 * Sets up each process as it starts: it attaches the application context first, then starts the
 * supervisor daemon.
 */
package com.seltatra.gaia;

import android.app.Application;

import com.seltatra.gaia.client.GaiaClient;
import com.seltatra.gaia.client.stub.HostSupervisorDaemonService;

/** The program's start: Android creates it first in each of the app's processes. */
public class GaiaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because anything that reads GaiaClient's context gets null until attach
        // has run.
        GaiaClient.get().attach(this);
        HostSupervisorDaemonService.startDaemon(this);
    }
}
