/*
 * Turns a module id into a package name by adding a fixed prefix, and turns it back by cutting the
 * prefix off.
 */
package com.seltatra.hider.utils;

/**
 * A module's shortcut stands under a package name made from the module id, so that the launcher
 * can keep, find and remove it like an app's.
 */
public final class PackageEncoder {

    private static final String PREFIX = "com.seltatra.hider.module.";

    private PackageEncoder() {
    }

    /** The package name of the module's shortcuts. */
    public static String toPackageKey(String moduleId) {
        return PREFIX + moduleId;
    }

    public static boolean isEncoded(String packageName) {
        return packageName != null && packageName.startsWith(PREFIX);
    }

    /** The module id of an encoded package name. */
    public static String decode(String packageName) {
        // Cuts PREFIX.length() characters from any input without checking the prefix, so test
        // isEncoded first. For example, com.seltatra.hider.module.game gives game.
        return packageName.substring(PREFIX.length());
    }
}
