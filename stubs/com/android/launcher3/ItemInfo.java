/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3;

import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/** An item on the workspace: where it stands and what it shows. */
public class ItemInfo {

    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    public long id = -1;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;
    public UserHandle user = Process.myUserHandle();

    public Intent getIntent() {
        return null;
    }

    /** The package of the component that the item's intent starts, or null. */
    public String getPackageNameInComponent() {
        Intent intent = getIntent();
        return intent != null && intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
    }
}
