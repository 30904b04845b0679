/*
 * Builds log tags from a fixed prefix and the class's simple name.
 */
package com.seltatra.commons.utils;

public final class LogUtils {

    private LogUtils() {
    }

    public static String makeTag(Class<?> cls) {
        return "hider." + cls.getSimpleName();
    }
}
