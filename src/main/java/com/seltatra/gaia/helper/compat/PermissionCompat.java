/*
 * Filters a list of permissions down to those the app does not yet hold, keeping their order.
 */
package com.seltatra.gaia.helper.compat;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.seltatra.gaia.client.GaiaClient;

import java.util.ArrayList;
import java.util.List;

public final class PermissionCompat {

    private PermissionCompat() {
    }

    /**
     * The given permissions that the app does not hold yet, in their order. A null context means
     * this process's application context.
     */
    public static String[] filterNotGranted(Context context, String[] permissions) {
        // The fallback needs GaiaClient attached.
        Context ctx = context != null ? context : GaiaClient.get().getContext();
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            // Example: with CAMERA granted and RECORD_AUDIO not, the result is just RECORD_AUDIO;
            // when all are granted the result is an empty array, never null.
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted.toArray(new String[0]);
    }
}
