/*
 * Keeps one process-wide application context and answers questions about this process from it: its
 * name, its strings, and whether the package declares a notification listener. Every method except
 * get and attach reads the context, so attach must run first, as the application's onCreate does.
 * The field is volatile so that threads other than the attaching one see the context.
 */
package com.seltatra.gaia.client;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.service.notification.NotificationListenerService;

/**
 * What this process knows of itself. The program's start (GaiaApplication) attaches the
 * application context.
 */
public class GaiaClient {

    private static final GaiaClient INSTANCE = new GaiaClient();

    private volatile Context appContext;

    public static GaiaClient get() {
        return INSTANCE;
    }

    public void attach(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held for the life of the process.
        appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getString(int resId) {
        return appContext.getString(resId);
    }

    /** True when this package has a notification-listener service, which needs the user's grant. */
    public boolean needsObserveNotification() {
        // Asks for services of this package that answer the notification-listener action; any
        // match means one is declared.
        Intent listener = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(appContext.getPackageName());
        return !appContext.getPackageManager().queryIntentServices(listener, 0).isEmpty();
    }

    public String getProcessName() {
        // From Android P the platform names the process directly; before that the running
        // processes are searched for this pid, and the package name is the fallback.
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
