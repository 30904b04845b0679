package com.seltatra.gaia.client;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * What this process knows of itself. The program's start (GaiaServerProvider.onCreate, which
 * Android runs before the application's components) attaches the application context.
 */
public class GaiaClient {

    private static final GaiaClient INSTANCE = new GaiaClient();

    private volatile Context appContext;

    public static GaiaClient get() {
        return INSTANCE;
    }

    public void attach(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    public String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return appContext.getPackageName();
    }
}
