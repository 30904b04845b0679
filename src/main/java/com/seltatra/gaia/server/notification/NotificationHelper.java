/*
 * Applies what all server notifications share: the service category, and an alert only on first
 * show rather than on each update.
 */
package com.seltatra.gaia.server.notification;

import androidx.core.app.NotificationCompat;

public final class NotificationHelper {

    private NotificationHelper() {
    }

    /** What every notification of the server shares: a service notification that alerts once. */
    public static void prepare(NotificationCompat.Builder builder) {
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setOnlyAlertOnce(true);
    }
}
