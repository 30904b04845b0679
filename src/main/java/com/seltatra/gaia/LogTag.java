/*
 * Builds log tags from a fixed prefix and the class's simple name.
 */
package com.seltatra.gaia;

/** Log tags of the gaia part. */
public final class LogTag {

    private LogTag() {
    }

    public static String of(Class<?> cls) {
        return "gaia." + cls.getSimpleName();
    }
}
