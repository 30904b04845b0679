/*
 * Exercises the supervisor daemon service and the static startDaemon that launches it. The tests
 * cover the notification permission gate on starting, and which foreground notification a created
 * service shows and whether it starts InnerService. They also cover the package broadcasts and
 * periodic process check set up by a start command, and the logging of an exception thrown while
 * starting. Started services are read from the application's queue one at a time, so the order of
 * the reads matters.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import com.seltatra.gaia.LogTag;
import com.seltatra.gaia.R;
import com.seltatra.gaia.client.ipc.CrashReporter;
import com.seltatra.gaia.server.GaiaServerProvider;
import com.seltatra.gaia.server.PackageManager;
import com.seltatra.gaia.server.am.GaiaActivityManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostSupervisorDaemonServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<HostSupervisorDaemonService> daemon;

    @After
    public void tearDown() {
        // Destroys any service a test created so that it does not carry over into the next test.
        if (daemon != null) {
            daemon.destroy();
        }
    }

    private Intent startDaemon() {
        HostSupervisorDaemonService.startDaemon(app);
        // Null when startDaemon started nothing.
        return shadowOf(app).getNextStartedService();
    }

    private HostSupervisorDaemonService createDaemon() {
        // Only create runs; onStartCommand waits for startCommand in the tests that need it.
        daemon = Robolectric.buildService(HostSupervisorDaemonService.class).create();
        return daemon.get();
    }

    @Test
    public void startsOnceNotificationsAreAllowedAndGoesForeground() {
        // Without POST_NOTIFICATIONS, startDaemon starts nothing.
        assertNull(startDaemon());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.onCreate(); // the program's start
        // Once the permission is granted, the application's onCreate starts the daemon.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HostSupervisorDaemonService.class.getName(), started.getComponent().getClassName());

        HostSupervisorDaemonService service = createDaemon();
        // The created service goes foreground with FOREGROUND_NOTIFICATION_ID and a notification
        // built on the small_notification layout.
        assertEquals(HostSupervisorDaemonService.FOREGROUND_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.small_notification, notification.contentView.getLayoutId());

        // neither observing nor ready: InnerService takes the notification and stops itself
        Intent inner = shadowOf(app).getNextStartedService();
        // With the daemon already created, another startDaemon starts nothing.
        assertNull(startDaemon());
        assertEquals(HostSupervisorDaemonService.InnerService.class.getName(), inner.getComponent().getClassName());
        HostSupervisorDaemonService.InnerService innerService =
                Robolectric.buildService(HostSupervisorDaemonService.InnerService.class, inner).create().get();
        // InnerService goes foreground under the same id as the daemon, then stops itself.
        assertEquals(HostSupervisorDaemonService.FOREGROUND_NOTIFICATION_ID, shadowOf(innerService).getLastForegroundNotificationId());
        assertTrue(shadowOf(innerService).isStoppedBySelf());
    }

    @Test
    public void observeNotificationUntilListenerAccessIsGranted() {
        // A listener component is installed that answers the notification listener interface, but
        // it is not yet enabled in settings.
        ComponentName listener = new ComponentName(app, "com.app.hider.master.locker.Listener");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(listener);
        shadowOf(app.getPackageManager()).addIntentFilterForService(listener,
                new IntentFilter(NotificationListenerService.SERVICE_INTERFACE));

        HostSupervisorDaemonService service = createDaemon();
        // Without listener access, the daemon shows OBSERVE_NOTIFICATION_ID instead.
        assertEquals(HostSupervisorDaemonService.OBSERVE_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        PendingIntent tap = shadowOf(service).getLastForegroundNotification().contentIntent;
        Intent[] opened = shadowOf(tap).getSavedIntents();
        // The last intent behind the notification's tap is PermissionActivity in
        // OBSERVE_NOTIFICATION mode, passed as the ordinal in "modeInt".
        Intent permission = opened[opened.length - 1];
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(PermissionActivity.Mode.OBSERVE_NOTIFICATION.ordinal(), permission.getIntExtra("modeInt", -1));
        daemon.destroy();

        // Listing the flattened component name in enabled_notification_listeners grants access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        // Cleared so that the last check sees only starts made by the new service.
        shadowOf(app).clearStartedServices();
        service = createDaemon();
        assertEquals(HostSupervisorDaemonService.FOREGROUND_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        // With access granted, the daemon returns to FOREGROUND_NOTIFICATION_ID and starts no
        // other service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startCommandWatchesPackagesAndRunsThePeriodicCheck() throws Exception {
        String guest = "com.example.guest";
        PackageInfo info = new PackageInfo();
        info.packageName = guest;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package service is reached through a provider call that returns a binder, which
        // asInterface wraps.
        PackageManager packages = PackageManager.PackageManagerStub.asInterface(app.getContentResolver()
                .call(GaiaServerProvider.URI, GaiaServerProvider.METHOD_GET_SERVICE, GaiaServerProvider.SERVICE_PACKAGE, null)
                .getBinder(GaiaServerProvider.KEY_BINDER));
        // One process is recorded with a pid other than this process's, and the other with this
        // process's own pid.
        GaiaActivityManagerService.get().initProcess("com.example.gone", 99999);
        GaiaActivityManagerService.get().initProcess("com.example.alive", Process.myPid());

        createDaemon();
        // Flags 0 and start id 1; the start command sets up the package receivers and the periodic
        // check.
        daemon.startCommand(0, 1);

        shadowOf(app.getPackageManager()).removePackage(guest);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", guest, null)));
        // Idling delivers the broadcast, and after the removal getGuestAppInfo returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(packages.getGuestAppInfo(guest));
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", guest, null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guest, packages.getGuestAppInfo(guest).packageName);

        // Polls up to 250 times at 20 ms, about five seconds, for the periodic check to drop
        // "com.example.gone" while the record with this process's pid stays.
        for (int i = 0; i < 250 && GaiaActivityManagerService.get().getProcesses().containsKey("com.example.gone"); i++) {
            Thread.sleep(20);
        }
        assertFalse(GaiaActivityManagerService.get().getProcesses().containsKey("com.example.gone"));
        assertTrue(GaiaActivityManagerService.get().getProcesses().containsKey("com.example.alive"));
    }

    @Test
    public void aStartThatThrowsIsReported() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // startForegroundService on this context throws, and startDaemon must not pass the
        // exception on.
        HostSupervisorDaemonService.startDaemon(new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("not allowed");
            }
        });
        // The exception is logged under CrashReporter's tag together with its message and a text.
        ShadowLog.LogItem report = ShadowLog.getLogsForTag(LogTag.of(CrashReporter.class)).get(0);
        assertEquals("not allowed", report.throwable.getMessage());
        assertNotNull(report.msg);
    }
}
