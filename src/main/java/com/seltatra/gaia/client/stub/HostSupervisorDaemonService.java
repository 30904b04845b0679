/*
 * Runs the host's long-lived foreground daemon service and builds the notifications it shows.
 * startDaemon starts the service through GaiaActivityManager. onCreate marks it running and picks
 * a notification through startForegroundNotification. Each start command re-registers a package
 * change receiver and makes sure one process-wide timer calls onPeriodicCheck every minute. Both
 * notification builders call createChannel first, which creates the shared silent channel once on
 * Android O and later. The nested InnerService briefly goes foreground under the same notification
 * id and then stops itself.
 */
package com.seltatra.gaia.client.stub;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.seltatra.commons.utils.Logger;
import com.seltatra.commons.utils.PendingIntentUtils;
import com.seltatra.commons.utils.VersionUtils;
import com.seltatra.gaia.LogTag;
import com.seltatra.gaia.R;
import com.seltatra.gaia.client.GaiaClient;
import com.seltatra.gaia.client.ipc.CrashReporter;
import com.seltatra.gaia.client.ipc.GaiaActivityManager;
import com.seltatra.gaia.client.ipc.SupervisorState;
import com.seltatra.gaia.server.am.GaiaActivityManagerService;
import com.seltatra.gaia.server.notification.NotificationHelper;
import com.seltatra.gaia.server.pm.PackageChangeReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class HostSupervisorDaemonService extends Service {

    private static final String logTag = LogTag.of(HostSupervisorDaemonService.class);

    public static final String CHANNEL_ID = "gaia_daemon_service_channel_id.no.sound";

    public static final String CHANNEL_NAME = "gaia_daemon_service_channel_name.no.sound";

    public static final int FOREGROUND_NOTIFICATION_ID = 1001;

    public static final int OBSERVE_NOTIFICATION_ID = 1002;
    /**
     * The cached channel shared by every builder. It stays null below Android O, or when no
     * NotificationManager was available, so createChannel tries again next time.
     */
    private static volatile NotificationChannel channel = null;


    /**
     * Static, so one timer is kept per process across service instances; only onStartCommand
     * creates it.
     */
    private static volatile Timer timer = null;


    /**
     * Builds the notification shown while observation is needed and the supervisor is not ready.
     * Tapping it opens PermissionActivity in observe mode, which sends the user to the
     * notification access settings.
     */
    public static Notification buildObserveNotification() {
        HostSupervisorDaemonService.createChannel();
        Context context = GaiaClient.get().getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        NotificationHelper.prepare(builder);
        builder.setSmallIcon(R.drawable.stat_sys_third_app_notify);
        builder.setContentTitle(GaiaClient.get().getString(R.string.daemon_notification_title));
        builder.setContentText(GaiaClient.get().getString(R.string.daemon_notification_text));
        Intent intent = PermissionActivity.createObserveNotificationIntent();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntentUtils.Flags.adapt(PendingIntent.FLAG_UPDATE_CURRENT), null));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSound(null);
        builder.setVibrate(new long[]{0, 300});
        return builder.build();
    }

    public static synchronized void createChannel() {
        // Notification channels exist only from Android O; older versions use the builders without
        // one.
        if (!VersionUtils.isAtLeastO()) {
            return;
        }
        if (channel == null) {
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager =
                    ((NotificationManager) GaiaClient.get().getContext().getSystemService(NOTIFICATION_SERVICE));
            if (manager != null) {
                channel.enableLights(false);
                // A non-empty pattern turns vibration on, so it is turned off after it.
                channel.setVibrationPattern(new long[]{0, 300});
                channel.enableVibration(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            } else {
                // Resetting the cached field lets a later call retry, instead of treating a
                // channel that was never registered as created.
                channel = null;
            }
        }
    }

    public static Notification buildForegroundNotification() {
        HostSupervisorDaemonService.createChannel();
        Notification.Builder builder;
        if (VersionUtils.isAtLeastO()) {
            builder = new Notification.Builder(GaiaClient.get().getAppContext(), CHANNEL_ID);
        } else {
            builder = new Notification.Builder(GaiaClient.get().getAppContext());
        }
        // A transparent icon and minimum priority keep the entry unobtrusive. The body is a custom
        // layout loaded from the host package.
        builder.setSmallIcon(android.R.color.transparent);
        if (VersionUtils.isAtLeastO()) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
            builder.setCustomContentView(new RemoteViews("com.app.hider.master.locker", R.layout.small_notification));
            builder.setOngoing(false);
            builder.setAutoCancel(true);
        } else {
            builder.setContent(new RemoteViews("com.app.hider.master.locker", R.layout.small_notification_1));
        }
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setSound(null);
        builder.setVibrate(new long[]{0, 300});
        // From Android S, FOREGROUND_SERVICE_IMMEDIATE asks the system to show the notification
        // without the usual delay.
        if (VersionUtils.isAtLeastS()) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        return builder.build();
    }

    /**
     * Chooses the notification by Android version and supervisor state. On O and later there are
     * three cases. If observation is needed and the supervisor is not ready, it uses id 1002 with
     * the observe notification. If the supervisor is ready, it uses id 1001 alone. Otherwise it
     * uses id 1001 and also starts InnerService. Below O the last case always applies.
     */
    public static void startForegroundNotification(Service setupService) {
        HostSupervisorDaemonService.createChannel();

        if (VersionUtils.isAtLeastO()) {
            if (GaiaClient.get().needsObserveNotification() && !SupervisorState.get().isReady()) {
                setupService.startForeground(OBSERVE_NOTIFICATION_ID, HostSupervisorDaemonService.buildObserveNotification());
            } else if (SupervisorState.get().isReady()) {
                setupService.startForeground(FOREGROUND_NOTIFICATION_ID, HostSupervisorDaemonService.buildForegroundNotification());
            } else {
                setupService.startForeground(FOREGROUND_NOTIFICATION_ID, HostSupervisorDaemonService.buildForegroundNotification());
                InnerService.startInner(setupService);
            }
        } else {
            setupService.startForeground(FOREGROUND_NOTIFICATION_ID, HostSupervisorDaemonService.buildForegroundNotification());
            InnerService.startInner(setupService);
        }
    }

    public static void stopForegroundNotification(Service selfService) {
        selfService.stopForeground(true);
    }

    /**
     * Set by onCreate and cleared by onDestroy, not by startDaemon, so two startDaemon calls made
     * before the service is created both reach startService.
     */
    private static volatile boolean running = false;

    /** The package receiver of the last start command, unregistered in onDestroy. */
    private PackageChangeReceiver packageMonitor;

    public static synchronized void startDaemon(Context context) {
        if (running) {
            return;
        }

        // On Android 13 and later, when the app targets 13 or higher, the service is not started
        // until notification permission is granted; the call returns silently. A later call made
        // after the grant can start it.
        if (VersionUtils.isAtLeastT()) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    //permission not allowed yet ...
                    return;
                }
            }
        }

        try {
            GaiaActivityManager.get().startService(context, new Intent(context, HostSupervisorDaemonService.class));
        } catch (Throwable th) {
            CrashReporter.get().report(th, GaiaClient.get().getProcessName(),
                    "supervisor", "SUPERVISOR_DAEMON_SERVICE", null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        try {
            // Any failure to go foreground is swallowed, and the service keeps running as a plain
            // started service.
            startForegroundNotification(this);
        } catch (Throwable th) {
            //ignore
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from the latest start command before the service goes away, so
        // the context does not keep holding it.
        if (packageMonitor != null) {
            unregisterReceiver(packageMonitor);
            packageMonitor = null;
        }
        stopForeground(true);
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One receiver at a time: an earlier start command's receiver is replaced.
        if (packageMonitor != null) {
            unregisterReceiver(packageMonitor);
        }
        packageMonitor = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme or none of the
        // actions would match.
        filter.addDataScheme("package");
        registerReceiver(packageMonitor, filter);

        if (timer == null) {
            // Double-checked creation under the class lock, so concurrent start commands still
            // schedule only one timer.
            synchronized (HostSupervisorDaemonService.class) {
                if (timer == null) {
                    final Timer newTimer = new Timer();
                    newTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            Logger.log(logTag, "foreground service timer triggered");
                            GaiaActivityManagerService.get().onPeriodicCheck();
                        }
                    }, 0, DateUtils.MINUTE_IN_MILLIS);
                    timer = newTimer;
                }
            }
        }
        // Asks the system to recreate the service after it is killed. The intent argument is not
        // read, so a null intent on restart is harmless.
        return Service.START_STICKY;
    }

    public static final class InnerService extends Service {
        static void startInner(Context context) {
            launchInner(context);
        }

        private static void launchInner(Context context) {
            Intent innerIntent = new Intent();
            innerIntent.setComponent(
                    new ComponentName(
                            "com.app.hider.master.locker",
                            "com.seltatra.gaia.client.stub.HostSupervisorDaemonService$InnerService"));
            GaiaActivityManager.get().startService(context, innerIntent);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Uses id 1001, the same id the outer service posts under, and stops itself right
            // after going foreground; its onDestroy then removes its notification.
            startForeground(FOREGROUND_NOTIFICATION_ID, HostSupervisorDaemonService.buildForegroundNotification());
            stopSelf();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

    }
}
