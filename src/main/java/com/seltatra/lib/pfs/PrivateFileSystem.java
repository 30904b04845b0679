/*
 * Wraps one root folder, which is obtained through getExternalDCIM. changeMountPath checks that
 * the folder can be read and reports through the callback, and root gives a PrivateFile for the
 * folder itself.
 */
package com.seltatra.lib.pfs;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.seltatra.lib.pfs.compat.PfsCompatType;
import com.seltatra.lib.pfs.file.PrivateFile;

import java.io.File;

/** A file system over the files under one folder of the external storage. */
public class PrivateFileSystem {

    private final File rootDir;

    private PrivateFileSystem(File rootDir) {
        this.rootDir = rootDir;
    }

    /** The file system of the external storage's DCIM folder. */
    public static PrivateFileSystem getExternalDCIM() {
        return new PrivateFileSystem(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    }

    public PfsCompatType getCompatType() {
        // Android 10 (Q) and later report SAF, and earlier versions report FILE. changeMountPath
        // passes this value to the callback's hint.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PfsCompatType.SAF : PfsCompatType.FILE;
    }

    /**
     * Mounts the root folder: success when it can be read (the external storage is mounted and the
     * folder readable), else the callback's hint and failure.
     */
    public void changeMountPath(Activity activity, MountPathCallback callback) {
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts as mounted, since only reading is checked.
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        if (mounted && rootDir.isDirectory() && rootDir.canRead()) {
            callback.onSuccess();
        } else {
            // The hint names the folder's path, for example "Cannot read
            // /storage/emulated/0/DCIM".
            callback.fail(getCompatType(), "Cannot read " + rootDir);
        }
    }

    public PrivateFile root() {
        return new PrivateFile(rootDir, rootDir);
    }
}
