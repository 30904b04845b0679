/*
 * Rebuilds an activity module from a shortcut made by ShortcutUtils. It takes back the shortcut's
 * title, its icon bitmap, its url extra and its module id.
 */
package com.seltatra.hider.modules;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher3.ShortcutInfo;
import com.seltatra.hider.module.commons.UrlModule;
import com.seltatra.hider.utils.PackageEncoder;
import com.seltatra.hider.utils.ShortcutUtils;

/** A module that opens an activity; its url is the activity's intent: url. */
public class ActivityModule extends UrlModule {

    /**
     * Ids with this prefix mark activity modules. isActivityModuleId is a plain prefix test, so
     * the id must not be null.
     */
    private static final String ID_PREFIX = "activity.";

    public ActivityModule(String name, Drawable icon, String url) {
        super(name, icon, url);
    }

    public static boolean isActivityModuleId(String moduleId) {
        return moduleId.startsWith(ID_PREFIX);
    }

    /** The module of an encoded shortcut: its title, icon, url and decoded module id. */
    public static ActivityModule fromShortcut(Context context, ShortcutInfo shortcut) {
        ActivityModule module = new ActivityModule(String.valueOf(shortcut.title),
                new BitmapDrawable(context.getResources(), shortcut.iconBitmap),
                shortcut.intent.getStringExtra(ShortcutUtils.EXTRA_URL));
        // The component's package is the encoded package name, and decoding strips the prefix back
        // off. For example, com.seltatra.hider.module.activity.x gives activity.x.
        module.setModuleId(PackageEncoder.decode(shortcut.getPackageNameInComponent()));
        return module;
    }
}
