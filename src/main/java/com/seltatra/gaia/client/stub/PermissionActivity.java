/*
 * Hosts a short-lived screen that performs one task, chosen by the mode in its launch intent, and
 * then finishes with a result. The create methods encode the mode as its enum ordinal, and onStart
 * decodes it once. The three tasks are: start up the guest process, open the notification access
 * settings, or request the permissions not yet granted. Permission answers come back through
 * onRequestPermissionsResult under a fixed request code. The activity then finishes with the
 * denied permissions, if any, in its result data.
 */
package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.seltatra.commons.utils.ArrayUtils;
import com.seltatra.gaia.LogTag;
import com.seltatra.gaia.R;
import com.seltatra.gaia.client.GaiaClient;
import com.seltatra.gaia.helper.compat.PermissionCompat;
import com.seltatra.gaia.remote.PermissionGroup;
import com.seltatra.gaia.server.GuestProcessTaskManagerProvider;

import java.util.LinkedList;

/**
 * Activity to perform the permission request
 */
public class PermissionActivity extends Activity {

    /**
     * Passed between processes as an ordinal int, so reordering the constants changes what
     * existing intents mean.
     */
    public enum Mode {
        TRANSLUCENT_PERMS,
        INIT_PROCESS,
        OBSERVE_NOTIFICATION,

    }

    private static final String logTag = LogTag.of(PermissionActivity.class);
    private static final String MODE_KEY = "modeInt";

    private static final String REQUEST_PERMISSION_KEY = "need_request_permission";

    /**
     * onStart runs again when the activity returns from the permission dialog or from settings;
     * this flag keeps the mode from being dispatched twice.
     */
    private boolean started = false;

    public static Intent createInitProcessIntent(String pkg) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, PermissionActivity.class.getCanonicalName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MODE_KEY, Mode.INIT_PROCESS.ordinal());
        return intent;
    }

    public static Intent createObserveNotificationIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.app.hider.master.locker", PermissionActivity.class.getCanonicalName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MODE_KEY, Mode.OBSERVE_NOTIFICATION.ordinal());
        return intent;
    }

    /**
     * Returns null when the group has no permissions. Otherwise the intent targets the group's
     * package and carries the permission list under REQUEST_PERMISSION_KEY.
     */
    @Nullable
    public static Intent createPermissionIntent(PermissionGroup group) {
        if (ArrayUtils.isEmpty(group.permissions)) {
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(group.pkgName, PermissionActivity.class.getCanonicalName()));
        intent.putExtra(MODE_KEY, Mode.TRANSLUCENT_PERMS.ordinal());
        intent.putExtra(REQUEST_PERMISSION_KEY, group.permissions);
        return intent;
    }

    private void requestPermissionsOrFinish(String[] toRequestPermissions) {
        if (toRequestPermissions == null || toRequestPermissions.length == 0) {
            finishOk();
            return;
        }
        try {
            // 743 is the request code that onRequestPermissionsResult checks. If the dialog cannot
            // be shown, the activity finishes with RESULT_OK as if nothing was needed.
            ActivityCompat.requestPermissions(this, toRequestPermissions, 743);
        } catch (Throwable error) {
            finishOk();
        }
    }
    /**
     * Tries the notification listener settings action first, then an explicit Settings component.
     * If both fail, it shows a toast and returns false. handleObserveNotification ignores the
     * result and finishes either way.
     */
    private boolean openNotificationSettings() {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException notFound) {
            // fall back to the settings component below
        }

        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$NotificationAccessSettingsActivity");
            intent.setComponent(comp);
            intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,
                    "Sorry! Your device is not supporting Notification-Manager!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void handlePermissionRequest(Intent intent) {
        String[] allNeedPermissions = intent.getStringArrayExtra(REQUEST_PERMISSION_KEY);

        if (ArrayUtils.isEmpty(allNeedPermissions)) {
            finishOk();
            return;
        }
        // Only permissions not yet granted are requested: for example, with three needed and two
        // already granted, only one is asked for.
        String[] toRequestPermissions = PermissionCompat.filterNotGranted(null, allNeedPermissions);
        if (ArrayUtils.isEmpty(toRequestPermissions)) {
            //allNeedPermission not empty
            finishOk();//no need to request this time
            return;
        }
        requestPermissionsOrFinish(toRequestPermissions);
    }

    private void handleInitProcess(Intent intent) {
        // Starts up the task manager for this process's name, then finishes without showing any
        // UI.
        GuestProcessTaskManagerProvider.initProcess(GaiaClient.get().getProcessName());
        finishOk();
    }

    private void handleObserveNotification(Intent intent) {
        openNotificationSettings();
        finishOk();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishOk() {
        setResult(RESULT_OK);
        finish();
    }

    private void finishWithDenied(String[] deniedPermissions) {
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            finishOk();
        }
        Intent intent = new Intent();
        // Callers read the denied permission names from this extra; the result code stays
        // RESULT_OK even when some were refused.
        intent.putExtra("rlt_permissions_denied", deniedPermissions);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed()");
        cancelAndFinish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate builds the window.
        setTheme(R.style.PermissionActivityTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != 743) {
            return;
        }

        LinkedList<String> permissionDenied = new LinkedList<>();
        // Walks permissions and grantResults in pairs, as the framework supplies them. An empty
        // answer leaves the list empty and counts as all granted.
        for (int idx = 0; idx < permissions.length; idx++) {
            if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                permissionDenied.add(permissions[idx]);
            }
        }

        String[] permissionDeniedArray = permissionDenied.toArray(new String[0]);
        if (permissionDeniedArray.length == 0) {
            finishOk();
            return;
        } else {
            finishWithDenied(permissionDeniedArray);
            return;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, "onStart()");
        if (this.started) {
            return;
        }
        this.started = true;

        Intent intent = getIntent();
        // Without a launch intent the activity cancels instead of reporting success.
        if (intent == null) {
            cancelAndFinish();
            return;
        }
        int modeOrdinal = intent.getIntExtra(MODE_KEY, -1);
        // A missing extra gives -1, and an unknown ordinal is also out of range; both finish with
        // RESULT_OK without doing anything.
        if (modeOrdinal < 0 || modeOrdinal >= Mode.values().length) {
            finishOk();
            return;
        }

        Mode mode = Mode.values()[modeOrdinal];
        switch (mode) {
            case INIT_PROCESS:
                handleInitProcess(intent);
                break;
            case OBSERVE_NOTIFICATION:
                handleObserveNotification(intent);
                break;
            // TRANSLUCENT_PERMS, the remaining mode, lands here.
            default:
                handlePermissionRequest(intent);
                break;
        }

    }

    @Override
    protected void onStop() {
        Log.d(logTag, "onStop()");
        super.onStop();
    }

}
