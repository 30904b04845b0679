/*
 * Receives the result of a mount attempt. On success onSuccess runs; on failure a long toast shows
 * the hint, and then onFailure runs. Subclasses may override getMountHint to reword the hint using
 * the file system's compat type.
 */
package com.seltatra.lib.pfs;

import android.app.Activity;
import android.widget.Toast;

import com.seltatra.commons.utils.ToastUtils;
import com.seltatra.lib.pfs.compat.PfsCompatType;

/** The outcome of PrivateFileSystem.changeMountPath. */
public abstract class MountPathCallback {

    private final Activity activity;

    public MountPathCallback(PrivateFileSystem fileSystem, Activity activity) {
        this.activity = activity;
    }

    /** What the user is told when mounting fails; suggest is the file system's own hint. */
    protected String getMountHint(PfsCompatType currentLayerType, String suggest) {
        return suggest;
    }

    public abstract void onSuccess();

    public abstract void onFailure();

    /**
     * Called by PrivateFileSystem when mounting fails; the toast is shown before onFailure runs.
     */
    void fail(PfsCompatType currentLayerType, String suggest) {
        ToastUtils.show(activity, getMountHint(currentLayerType, suggest), Toast.LENGTH_LONG);
        onFailure();
    }
}
