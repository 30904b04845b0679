/*
 * Static helpers that change launcher items in three places in turn. They collect the affected
 * items from the background data model while locked on it, write the change to the database
 * through the model's writer, then update the workspace. Only the collection runs inside the lock,
 * so the database and workspace calls never hold the model lock.
 */
package com.seltatra.hider.extension;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.util.ItemInfoMatcher;

import java.util.ArrayList;
import java.util.List;

/** Changes to the launcher's model that reach its database and its workspace too. */
public final class ModelExtensions {

    /** Gets the bound shortcuts of one package and returns those it changed. */
    public interface ShortcutUpdater {
        ArrayList<ShortcutInfo> update(ArrayList<ShortcutInfo> shortcuts);
    }

    private ModelExtensions() {
    }

    /** Removes the matching items from the model, the database and the workspace. */
    public static void deleteItems(LauncherModel model, ItemInfoMatcher matcher) {
        // Matches are copied out under the lock, so the later steps work on a fixed list.
        List<ItemInfo> matched = new ArrayList<>();
        synchronized (LauncherModel.sBgDataModel) {
            for (ItemInfo item : LauncherModel.sBgDataModel.itemsIdMap) {
                if (matcher.matches(item)) {
                    matched.add(item);
                }
            }
        }
        model.getWriter().deleteItemsFromDatabase(matched);
        model.getLauncher().getWorkspace().removeItems(matched);
    }

    /**
     * Hands the bound shortcuts whose component lies in packageKey to the updater, if there are
     * any, then writes back and rebinds those it returns.
     */
    public static void updateShortcuts(LauncherModel model, String packageKey, ShortcutUpdater updater) {
        ArrayList<ShortcutInfo> bound = new ArrayList<>();
        synchronized (LauncherModel.sBgDataModel) {
            for (ItemInfo item : LauncherModel.sBgDataModel.itemsIdMap) {
                if (item instanceof ShortcutInfo && packageKey.equals(item.getPackageNameInComponent())) {
                    bound.add((ShortcutInfo) item);
                }
            }
        }
        // With no bound shortcut the updater is never called and nothing is written.
        if (bound.isEmpty()) {
            return;
        }
        ArrayList<ShortcutInfo> updated = updater.update(bound);
        // Only the shortcuts the updater returns are written and rebound. An empty return writes
        // nothing, and shortcuts it leaves out keep their current rows.
        for (ShortcutInfo info : updated) {
            model.getWriter().updateItemInDatabase(info);
        }
        model.getLauncher().getWorkspace().updateShortcuts(updated);
    }
}
