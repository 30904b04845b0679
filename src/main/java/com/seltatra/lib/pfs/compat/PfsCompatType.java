package com.seltatra.lib.pfs.compat;

/** How the private file system reaches its files on this Android version. */
public enum PfsCompatType {
    /** Plain file access. */
    FILE,
    /** Scoped storage (Android 10 and later): the user grants access through the Storage Access Framework. */
    SAF,
}
