/*
 * Answers two calls made through ContentResolver.call, so any process of the app can reach the
 * server's objects in the provider's own process. Any other method or argument gets null, and
 * query, insert, update and delete do nothing.
 */
package com.seltatra.gaia.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.seltatra.gaia.server.am.GaiaActivityManagerService;
import com.seltatra.gaia.server.pm.PackageManagerService;

/**
 * The server side, for all of the app's processes. {@code call(URI, METHOD_GET_SERVICE,
 * SERVICE_PACKAGE, null)} answers a Bundle that holds the package service's binder under
 * KEY_BINDER, ready for PackageManager.PackageManagerStub.asInterface; METHOD_INIT_PROCESS records
 * the process named by arg, with the pid under KEY_PID, in GaiaActivityManagerService.
 */
public class GaiaServerProvider extends ContentProvider {

    public static final Uri URI = Uri.parse("content://com.app.hider.master.locker.gaia.server");
    public static final String METHOD_GET_SERVICE = "getService";
    public static final String SERVICE_PACKAGE = "package";
    public static final String KEY_BINDER = "binder";
    public static final String METHOD_INIT_PROCESS = "initProcess";
    public static final String KEY_PID = "pid";

    /**
     * Created on the first package-service request and reused after that, so every caller gets the
     * same binder.
     */
    private PackageManagerService packageService;

    @Override
    public boolean onCreate() {
        // Does no work at startup; the package service waits for its first request.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_INIT_PROCESS.equals(method)) {
            // The pid comes from extras under KEY_PID; Bundle.getInt gives 0 when the key is
            // missing.
            GaiaActivityManagerService.get().initProcess(arg, extras.getInt(KEY_PID));
            return null;
        }
        if (!METHOD_GET_SERVICE.equals(method) || !SERVICE_PACKAGE.equals(arg)) {
            return null;
        }
        // call can run on several binder threads at once; the lock stops two of them from each
        // creating a service.
        synchronized (this) {
            if (packageService == null) {
                packageService = new PackageManagerService(getContext());
            }
        }
        Bundle result = new Bundle();
        // The Bundle carries the binder object itself; a caller in another process receives a
        // proxy to it.
        result.putBinder(KEY_BINDER, packageService);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
