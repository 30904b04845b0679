/*
 * On each package broadcast, fetches the package service from the server provider and has it
 * refresh the package named in the intent's data.
 */
package com.seltatra.gaia.server.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seltatra.gaia.server.GaiaServerProvider;
import com.seltatra.gaia.server.PackageManager;

/**
 * Hands each package added, replaced, changed or removed to the package service, which this
 * process holds (the daemon runs beside the server).
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looked up on every broadcast rather than kept, because a manifest receiver instance
        // lives for only one onReceive.
        Bundle service = context.getContentResolver().call(GaiaServerProvider.URI,
                GaiaServerProvider.METHOD_GET_SERVICE, GaiaServerProvider.SERVICE_PACKAGE, null);
        // The cast needs the service object itself rather than a proxy, so this must run in the
        // provider's process. For a package: URI, the scheme-specific part is the package name.
        PackageManager pm = PackageManager.PackageManagerStub.asInterface(service.getBinder(GaiaServerProvider.KEY_BINDER));
        ((PackageManagerService) pm).refreshPackage(intent.getData().getSchemeSpecificPart());
    }
}
