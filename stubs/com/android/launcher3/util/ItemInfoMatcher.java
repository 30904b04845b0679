/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3.util;

import android.os.UserHandle;

import com.android.launcher3.ItemInfo;

import java.util.Set;

/** Selects workspace items. */
public abstract class ItemInfoMatcher {

    public abstract boolean matches(ItemInfo info);

    /** The items of the given user whose component lies in one of the packages. */
    public static ItemInfoMatcher ofPackages(Set<String> packageNames, UserHandle user) {
        return new ItemInfoMatcher() {
            @Override
            public boolean matches(ItemInfo info) {
                return user.equals(info.user) && packageNames.contains(info.getPackageNameInComponent());
            }
        };
    }
}
