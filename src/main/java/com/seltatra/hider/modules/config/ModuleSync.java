/*
 * Abstract base that keeps launcher workspace shortcuts in step with a list of ModuleInfo read by
 * a subclass. loadModules delegates to readModules. applyModules registers each module kept by
 * filterModules with ModuleRegistry. Then, holding the background data model's lock, it collects
 * the shortcuts tagged with getLoaderId, deletes those whose encoded package is no longer listed,
 * refreshes those still listed and posts new ones to the UI thread, where they are placed
 * according to each module's configured location.
 */
package com.seltatra.hider.modules.config;

import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.util.ItemInfoMatcher;
import com.seltatra.commons.utils.LogUtils;
import com.seltatra.hider.BaseModuleLoader;
import com.seltatra.hider.extension.ItemPlacer;
import com.seltatra.hider.extension.ModelExtensions;
import com.seltatra.hider.modules.config.model.LocationStrategy;
import com.seltatra.hider.modules.config.model.ModuleInfo;
import com.seltatra.hider.modules.config.model.ModuleLocation;
import com.seltatra.hider.utils.PackageEncoder;
import com.seltatra.hider.utils.ShortcutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class ModuleSync extends BaseModuleLoader<List<ModuleInfo>> {
    private static final String TAG = LogUtils.makeTag(ModuleSync.class);

    private void removePackages(Launcher launcher, HashSet<String> packagesToRemove) {
        ModelExtensions.deleteItems(launcher.getModel(), ItemInfoMatcher.ofPackages(packagesToRemove, Process.myUserHandle()));
    }

    /**
     * The container always comes from the module's location, and the screen is pinned only when
     * the primary strategy is FIX. setScreen's second argument is false only when the fallback is
     * DESKTOP, and other primary strategies leave the screen to the placer.
     */
    private void addModuleShortcut(ModuleInfo dynamicModuleInfo, Launcher launcher) {
        ModuleLocation location = dynamicModuleInfo.getModuleConfig().getLocation();
        boolean needFixedPage = location.primary == LocationStrategy.FIX;
        boolean needTryDesktopFromSameScreen = location.fallback == LocationStrategy.DESKTOP;
        ItemPlacer placer = new ItemPlacer(launcher);
        placer.setContainer(location.container);
        if (needFixedPage) {
            placer.setScreen(location.screen, !needTryDesktopFromSameScreen);
        }
        int[] pos = new int[2];

        // Without a free 1x1 cell nothing is stored and the module stays without a shortcut.
        if (placer.findCell(pos, 1, 1)) {
            long target = placer.getContainer();
            long screen = placer.getScreenId();

            CellLayout cellLayout = placer.getCellLayout();
            ShortcutInfo info = ShortcutUtils.createShortcutFromInfo(launcher, dynamicModuleInfo, getLoaderId());
            // The row is written first, then container and cell are copied onto the item so the
            // new view matches it.
            launcher.getModelWriter().addOrMoveItemInDatabase(info, target, screen, pos[0], pos[1]);
            info.container = target;
            info.cellX = pos[0];
            info.cellY = pos[1];

            View shortcut = launcher.createShortcut(cellLayout, info);
            launcher.getWorkspace().addInScreen(shortcut, info);

        }
    }

    // Returns the bound shortcut only if its title, intent or rank has to be refreshed.
    private static ArrayList<ShortcutInfo> updateShortcut(ShortcutInfo shortcutInfo, ArrayList<ShortcutInfo> itemInfos) {
        // Updater for ModelExtensions.updateShortcuts; only the first bound shortcut is compared,
        // so itemInfos must not be empty.
        ArrayList<ShortcutInfo> result = new ArrayList<>();
        // For existing target package, reload the shortcut

        ShortcutInfo target = itemInfos.get(0);

        int oldRank = ShortcutUtils.getRank(target);
        int newRank = ShortcutUtils.getRank(shortcutInfo);

        // Refresh on a missing or different title, an intent that differs under filterEquals, or a
        // higher rank; e.g. with equal title and intent, old rank 4 and new rank 5 refresh, while
        // new rank 4 does not.
        if (target.title == null || target.intent == null ||
                !target.title.equals(shortcutInfo.title) ||
                !target.intent.filterEquals(shortcutInfo.intent)
                || newRank > oldRank
        ) {

            target.title = shortcutInfo.title;
            target.iconBitmap = shortcutInfo.iconBitmap;
            target.intent = shortcutInfo.intent;

            result.add(target);
        }

        return result;
    }

    private void addShortcutOnUiThread(Launcher launcher, ModuleInfo moduleInfo) {
        // The add is posted because addModuleShortcut builds and adds a view.
        launcher.runOnUiThread(() -> this.addModuleShortcut(moduleInfo, launcher));
    }

    private void updateModuleShortcut(Launcher launcher, ModuleInfo moduleInfo) {
        String encodedPkg = moduleInfo.getEncodedPkg();
        // Shortcuts are looked up by the decoded package, and a fresh ShortcutInfo built from the
        // module is the source the updater compares and copies from.
        String decodeName = PackageEncoder.decode(encodedPkg);

        ShortcutInfo info = ShortcutUtils.createShortcutFromInfo(launcher, moduleInfo, getLoaderId());

        updateBoundShortcut(
                launcher, decodeName,
                (itemList) -> updateShortcut(info, itemList));

    }

    private void updateBoundShortcut(Launcher launcher, String packageName, ModelExtensions.ShortcutUpdater updater) {
        ModelExtensions.updateShortcuts(launcher.getModel(), PackageEncoder.toPackageKey(packageName), updater);
    }

    @Override
    protected void applyModules(List<ModuleInfo> modules, Launcher launcher) {

        // Modules dropped by filterModules are not registered and lose any existing shortcut,
        // since they are absent from the kept set below.
        List<ModuleInfo> realModules = filterModules(launcher, modules);
        ModuleRegistry modulesManager = ModuleRegistry.getInstance();

        for (ModuleInfo moduleInfo : realModules) {
            modulesManager.register(moduleInfo.getModule());
        }

        String id = getLoaderId();
        // The lock keeps itemsIdMap stable while it is scanned and the removal set is built.
        synchronized (LauncherModel.sBgDataModel) {
            // Existing shortcuts of this loader, keyed by their encoded package
            HashMap<String, ShortcutInfo> existingEntities = new HashMap<String, ShortcutInfo>();
            for (ItemInfo item : LauncherModel.sBgDataModel.itemsIdMap) {
                if (!(item instanceof ShortcutInfo)) {
                    continue;
                }
                ShortcutInfo workspaceItemInfo = (ShortcutInfo) item;
                String encodedPkg = workspaceItemInfo.getPackageNameInComponent();
                if (!PackageEncoder.isEncoded(encodedPkg)) {
                    continue;
                }
                if (!id.equals(ShortcutUtils.getLoaderId(workspaceItemInfo))) {
                    continue;
                }
                existingEntities.put(encodedPkg, workspaceItemInfo);
            }

            HashSet<String> modulePkgIds = new HashSet<>();
            for (ModuleInfo moduleInfo : realModules) {
                String encodedPkg = moduleInfo.getEncodedPkg();
                modulePkgIds.add(encodedPkg);
            }

            // Example: existing {A, B} and listed {B, C} give removal {A}; B is refreshed and C is
            // added.
            HashSet<String> moduleIdToRemove = new HashSet<>();
            for (String existingId : existingEntities.keySet()) {
                if (!modulePkgIds.contains(existingId)) {
                    moduleIdToRemove.add(existingId);
                }
            }
            Log.d(TAG, "delete " + moduleIdToRemove.size() + " from:" + this.getClass());
            removePackages(launcher, moduleIdToRemove);

            Log.d(TAG, "add or update:" + realModules.size());

            for (ModuleInfo moduleInfo : realModules) {
                String encodedPkg = moduleInfo.getEncodedPkg();
                // An existing shortcut is refreshed in place; otherwise a new one is placed on the
                // UI thread.
                if (existingEntities.containsKey(encodedPkg)) {
                    Log.d(TAG, "update:" + encodedPkg);
                    updateModuleShortcut(launcher, moduleInfo);
                } else {
                    Log.d(TAG, "add:" + encodedPkg);

                    addShortcutOnUiThread(launcher, moduleInfo);
                }
            }
        }
    }

    /**
     * Returns the modules to keep; the result decides both registration and which shortcuts
     * survive.
     */
    protected abstract List<ModuleInfo> filterModules(Launcher launcher, List<ModuleInfo> modules);

    @Override
    protected List<ModuleInfo> loadModules(Context context) {
        return readModules(context);
    }

    /**
     * Supplies the module list that loadModules returns.
     */
    protected abstract List<ModuleInfo> readModules(Context context);

    /**
     * Tag written on created shortcuts; the sync only refreshes or deletes shortcuts with this id,
     * so two loaders sharing one id would delete each other's shortcuts.
     */
    protected abstract String getLoaderId();
}
