/*
 * Starts PermissionActivity in each of its modes and checks what it requests, starts and returns.
 * Runtime permissions are requested only for those still missing, and the answer carries a list of
 * denied ones. An init-process request records the process. Notification listener access opens
 * settings through an action, then a fixed component, or else shows a toast. Missing modes or a
 * back press finish with a result.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.seltatra.gaia.client.GaiaClient;
import com.seltatra.gaia.remote.PermissionGroup;
import com.seltatra.gaia.server.am.GaiaActivityManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String SETTINGS_ACTION = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * The settings activity that is tried when the action has no match.
     */
    private static final ComponentName SETTINGS_COMPONENT = new ComponentName("com.android.settings",
            "com.android.settings.Settings$NotificationAccessSettingsActivity");

    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionActivity start(Intent intent) {
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    @Test
    public void requestsOnlyTheMissingPermissionsAndReportsTheDenied() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is already granted, so only RECORD_AUDIO is left to request.
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        Intent intent = PermissionActivity.createPermissionIntent(new PermissionGroup(app.getPackageName(), both));

        PermissionActivity granted = start(intent);
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        // The request goes out with code 743 and only the missing permission.
        assertEquals(743, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        granted.onRequestPermissionsResult(743, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
        // When all are granted, the result is RESULT_OK with no result intent.
        assertNull(shadowOf(granted).getResultIntent());

        // A fresh activity from the same intent, this time answered with a denial.
        PermissionActivity denied = start(intent);
        denied.onRequestPermissionsResult(743, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_OK, shadowOf(denied).getResultCode());
        // Denied permissions come back in the "rlt_permissions_denied" array, still with
        // RESULT_OK.
        assertArrayEquals(request.requestedPermissions,
                shadowOf(denied).getResultIntent().getStringArrayExtra("rlt_permissions_denied"));

        // An empty permission list yields no intent at all.
        assertNull(PermissionActivity.createPermissionIntent(new PermissionGroup(app.getPackageName(), new String[0])));
    }

    @Test
    public void initProcessRecordsThisProcess() {
        PermissionActivity activity = start(PermissionActivity.createInitProcessIntent(app.getPackageName()));
        // The process is recorded under the client's process name.
        assertTrue(GaiaActivityManagerService.get().getProcesses().containsKey(GaiaClient.get().getProcessName()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void observeNotificationOpensListenerSettingsThenFallsBack() {
        // Starting an activity that no installed component resolves now throws instead of passing
        // silently.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(SETTINGS_COMPONENT);
        Intent observe = PermissionActivity.createObserveNotificationIntent();
        PermissionActivity activity = start(observe);
        // The component exists but nothing answers the action yet, so the explicit component is
        // started.
        assertEquals(SETTINGS_COMPONENT, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        IntentFilter filter = new IntentFilter(SETTINGS_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // CATEGORY_DEFAULT is needed for the implicit action to resolve to the component.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(SETTINGS_COMPONENT, filter);
        activity = start(observe);
        // Now the action itself is started.
        assertEquals(SETTINGS_ACTION, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeActivity(SETTINGS_COMPONENT);
        activity = start(observe);
        // With neither route available, nothing starts, a toast is shown and the activity
        // finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noOrBadModeFinishesOkAndBackCancels() {
        Intent noMode = new Intent(app, PermissionActivity.class);
        // No mode extra finishes with RESULT_OK, and so does a modeInt of 3.
        assertEquals(Activity.RESULT_OK, shadowOf(start(noMode)).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(start(new Intent(noMode).putExtra("modeInt", 3))).getResultCode());

        PermissionActivity waiting = start(PermissionActivity.createPermissionIntent(new PermissionGroup(
                app.getPackageName(), new String[]{Manifest.permission.CAMERA})));
        // CAMERA is not granted in this test, so the activity is still waiting for an answer when
        // back is pressed.
        waiting.onBackPressed();
        assertTrue(waiting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(waiting).getResultCode());
    }
}
