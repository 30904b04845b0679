/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3;

import android.content.Intent;
import android.graphics.Bitmap;

/** A shortcut: an intent with a title and an icon. */
public class ShortcutInfo extends ItemInfo {

    public Intent intent;
    public Bitmap iconBitmap;

    @Override
    public Intent getIntent() {
        return intent;
    }
}
