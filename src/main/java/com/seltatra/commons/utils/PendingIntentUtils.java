/*
 * Adjusts PendingIntent flags to suit the running Android version.
 */
package com.seltatra.commons.utils;

import android.app.PendingIntent;

public final class PendingIntentUtils {

    private PendingIntentUtils() {
    }

    public static final class Flags {

        private Flags() {
        }

        /** Android S and later refuse a PendingIntent that is neither mutable nor immutable. */
        public static int adapt(int flags) {
            // Example: FLAG_UPDATE_CURRENT alone gains FLAG_IMMUTABLE on S and later; flags that
            // already hold FLAG_MUTABLE, and any flags before S, come back unchanged.
            if (VersionUtils.isAtLeastS() && (flags & PendingIntent.FLAG_MUTABLE) == 0) {
                return flags | PendingIntent.FLAG_IMMUTABLE;
            }
            return flags;
        }
    }
}
