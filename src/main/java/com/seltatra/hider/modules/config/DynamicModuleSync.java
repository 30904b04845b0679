/*
 * Reads module definitions from a raw JSON resource, turns each one into a UrlModule by
 * reflection, and keeps the launcher workspace's shortcuts in step with that list. loadModules
 * produces the DynamicModuleInfo list. applyModules registers each module with ModuleRegistry.
 * Then, holding the background data model's lock, it collects the shortcuts tagged with this
 * loader's id, deletes those no longer listed, refreshes those still listed and posts new ones to
 * the UI thread. registerActivityModules separately rebuilds ActivityModule entries from encoded
 * shortcuts already on the workspace, and subclasses can narrow the list through filterModules and
 * change the tag through getLoaderId.
 */
package com.seltatra.hider.modules.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.util.ItemInfoMatcher;
import com.google.gson.Gson;
import com.seltatra.commons.utils.LogUtils;
import com.seltatra.gaia.client.ClientCore;
import com.seltatra.gaia.client.ipc.ErrorReporter;
import com.seltatra.hider.BaseModuleLoader;
import com.seltatra.hider.extension.ItemPlacer;
import com.seltatra.hider.extension.ModelExtensions;
import com.seltatra.hider.module.commons.UrlModule;
import com.seltatra.hider.modules.ActivityModule;
import com.seltatra.hider.modules.config.model.DynamicConfigList;
import com.seltatra.hider.modules.config.model.DynamicModuleConfig;
import com.seltatra.hider.modules.config.model.DynamicModuleInfo;
import com.seltatra.hider.utils.PackageEncoder;
import com.seltatra.hider.utils.ShortcutUtils;
import com.seltatra.hider.variant.VariantPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DynamicModuleSync extends BaseModuleLoader<List<DynamicModuleInfo>> {
    private static final String TAG = LogUtils.makeTag(DynamicModuleSync.class);

    /**
     * Deletes every model item of the current user whose package is in the set; applyModules
     * passes the encoded package names of this loader's stale shortcuts.
     */
    private void removePackages(Launcher launcher, HashSet<String> packagesToRemove) {
        ModelExtensions.deleteItems(launcher.getModel(), ItemInfoMatcher.ofPackages(packagesToRemove, Process.myUserHandle()));
    }

    /**
     * Puts a 1x1 shortcut into the first free cell the placer finds, using the placer's default
     * container and screen. If no cell is free, nothing is stored and the module stays without a
     * shortcut. It creates and adds a view, so it is reached through addShortcutOnUiThread.
     */
    private void addModuleShortcut(DynamicModuleInfo dynamicModuleInfo, Launcher launcher) {
        ItemPlacer placer = new ItemPlacer(launcher);
        int[] pos = new int[2];

        if (placer.findCell(pos, 1, 1)) {
            long target = placer.getContainer();
            long screen = placer.getScreenId();

            CellLayout cellLayout = placer.getCellLayout();
            ShortcutInfo info = ShortcutUtils.createShortcut(launcher, dynamicModuleInfo.getModule(), getLoaderId());
            // The row is written first, then the same container and cell are copied onto the item
            // so the view built next is placed where the stored row says.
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
        // Runs as the updater for ModelExtensions.updateShortcuts; only the first bound shortcut
        // is compared, so itemInfos must hold at least one item.
        ArrayList<ShortcutInfo> result = new ArrayList<>();
        // For existing target package, reload the shortcut

        ShortcutInfo target = itemInfos.get(0);

        int oldRank = ShortcutUtils.getRank(target);
        int newRank = ShortcutUtils.getRank(shortcutInfo);

        // Refresh when the stored title or intent is missing, the title differs, the intents
        // differ under filterEquals (which ignores extras), or the new rank is higher; e.g. old
        // rank 2 and new rank 3 refresh, while new rank 1 with the same title and intent returns
        // an empty list.
        if (target.title == null || target.intent == null ||
                !target.title.equals(shortcutInfo.title) ||
                !target.intent.filterEquals(shortcutInfo.intent)
                || newRank > oldRank
        ) {

            // The icon is copied only as part of a refresh, so a changed icon alone does not
            // trigger one.
            target.title = shortcutInfo.title;
            target.iconBitmap = shortcutInfo.iconBitmap;
            target.intent = shortcutInfo.intent;

            result.add(target);
        }

        return result;
    }

    private void addShortcutOnUiThread(Launcher launcher, DynamicModuleInfo moduleInfo) {
        // From a background thread the add is queued and runs after applyModules has released the
        // model lock; on the UI thread it runs at once.
        launcher.runOnUiThread(() -> this.addModuleShortcut(moduleInfo, launcher));
    }

    private void updateModuleShortcut(Launcher launcher, DynamicModuleInfo moduleInfo) {
        String encodedPkg = moduleInfo.getEncodedPkg();
        // Bound shortcuts are looked up by the decoded package name, while a fresh ShortcutInfo
        // built from the module is what they are compared against.
        String decodeName = PackageEncoder.decode(encodedPkg);

        ShortcutInfo info = ShortcutUtils.createShortcut(launcher, moduleInfo.getModule(), getLoaderId());

        updateBoundShortcut(
                launcher, decodeName,
                (itemList) -> updateShortcut(info, itemList));

    }

    private void updateBoundShortcut(Launcher launcher, String packageName, ModelExtensions.ShortcutUpdater updater) {
        // PackageEncoder turns the package name into the model's key; the updater receives the
        // matching shortcuts and returns those to rewrite.
        ModelExtensions.updateShortcuts(launcher.getModel(), PackageEncoder.toPackageKey(packageName), updater);
    }

    @Override
    protected void registerActivityModules(Launcher launcher) {
        // A shortcut counts only if its component package is encoded and decodes to an activity
        // module id; unlike applyModules, its loader id is not checked.
        for (ItemInfo item : LauncherModel.sBgDataModel.itemsIdMap) {
            if (item instanceof ShortcutInfo) {
                ShortcutInfo workspaceItemInfo = (ShortcutInfo) item;
                if (!PackageEncoder.isEncoded(workspaceItemInfo.getPackageNameInComponent())) {
                    continue;
                }
                String childPkg = PackageEncoder.decode(workspaceItemInfo.getPackageNameInComponent());
                if (!ActivityModule.isActivityModuleId(childPkg)) {
                    continue;
                }
                ActivityModule module = ActivityModule.fromShortcut(launcher, workspaceItemInfo);

                ModuleRegistry.getInstance().register(module);

            }
        }
    }

    @Override
    protected void applyModules(List<DynamicModuleInfo> modules, Launcher launcher) {

        // Modules removed by filterModules are neither registered nor kept, so any shortcut they
        // already have is deleted below.
        List<DynamicModuleInfo> realModules = filterModules(launcher, modules);
        ModuleRegistry modulesManager = ModuleRegistry.getInstance();

        for (DynamicModuleInfo moduleInfo : realModules) {
            // Registration happens before the lock and covers every kept module, whether its
            // shortcut is later added or refreshed.
            modulesManager.register(moduleInfo.getModule());
        }

        String id = getLoaderId();
        // The lock keeps itemsIdMap stable while it is scanned and the removal set is worked out.
        synchronized (LauncherModel.sBgDataModel) {
            // Existing shortcuts of this loader, keyed by their encoded package
            HashMap<String, ShortcutInfo> existingEntities = new HashMap<String, ShortcutInfo>();
            for (ItemInfo item : LauncherModel.sBgDataModel.itemsIdMap) {
                if (item instanceof ShortcutInfo) {
                    ShortcutInfo workspaceItemInfo = (ShortcutInfo) item;
                    String encodedPkg = workspaceItemInfo.getPackageNameInComponent();
                    if (!PackageEncoder.isEncoded(encodedPkg)) {
                        continue;
                    }
                    if (!id.equals(ShortcutUtils.getLoaderId(workspaceItemInfo))) {
                        continue;
                    }
                    // If two shortcuts share an encoded package, the one seen later replaces the
                    // earlier one in the map.
                    existingEntities.put(encodedPkg, workspaceItemInfo);
                }
            }

            HashSet<String> modulePkgIds = new HashSet<>();
            for (DynamicModuleInfo moduleInfo : realModules) {
                String encodedPkg = moduleInfo.getEncodedPkg();
                modulePkgIds.add(encodedPkg);
            }

            // Example: existing {A, B} and listed {B, C} give removal {A}; B is refreshed and C is
            // added below.
            HashSet<String> moduleIdToRemove = new HashSet<>();
            for (String existingId : existingEntities.keySet()) {

                if (!modulePkgIds.contains(existingId)) {

                    moduleIdToRemove.add(existingId);
                }
            }
            Log.d(TAG, "delete " + moduleIdToRemove.size() + " from:" + this.getClass());
            // Stale shortcuts are removed before any add or refresh is started.
            removePackages(launcher, moduleIdToRemove);

            Log.d(TAG, "add or update:" + realModules.size());

            for (DynamicModuleInfo moduleInfo : realModules) {
                String encodedPkg = moduleInfo.getEncodedPkg();
                // Membership in the existing map decides between refreshing a bound shortcut and
                // placing a new one.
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
     * Subclass hook; the default keeps the whole list.
     */
    protected List<DynamicModuleInfo> filterModules(Launcher launcher, List<DynamicModuleInfo> modules) {

        return modules;
    }

    @Override
    protected List<DynamicModuleInfo> loadModules(Context context) {
        List<DynamicModuleInfo> modules = new ArrayList<>();
        // The resource stream is closed by the try-with-resources below.
        InputStream fis = context.getResources().openRawResource(
                com.seltatra.dw.R.raw.config_module_game);
        Gson gson = new Gson();
        Log.d(TAG, "loadModules ");
        DynamicConfigList gameConfigList = null;
        try (InputStream in = fis) {
            gameConfigList = gson.fromJson(new InputStreamReader(in), DynamicConfigList.class);
        } catch (IOException e) {
            // Only closing throws it, after the config is read.
        }
        // A config whose modules array is null yields an empty list.
        DynamicModuleConfig[] gameConfigs = gameConfigList.getModules();
        if (gameConfigs == null) {
            Log.d(TAG, "gameConfigs is null");
            return modules;
        }
        // Each entry is built on its own: a failure anywhere in it is caught and reported, and the
        // entry is dropped, while later entries still load.
        for (DynamicModuleConfig config : gameConfigs) {
            try {
                // Entries excluded by VariantPolicy for this context are skipped before any
                // resource or class lookup.
                if (VariantPolicy.isModuleExcluded(context, config.moduleClass)) {
                    continue;
                }

                // Icon and name are resolved by resource name in this app's package; an unknown
                // name gives id 0, so the lookup that follows throws and the catch below handles
                // it.
                Drawable icon = context.getDrawable(context.getResources().getIdentifier(config.getIcon(), "drawable", context.getPackageName()));
                String name = context.getString(context.getResources().getIdentifier(config.getName(), "string", context.getPackageName()));

                Class<?> module = Class.forName(config.moduleClass);

                // The class must have a public (String, Drawable, String) constructor taking name,
                // icon and URL, and must be a UrlModule, or the cast fails.
                Constructor<?> cons = module.getConstructor(String.class, Drawable.class, String.class);
                UrlModule gameModule = (UrlModule) cons.newInstance(name, icon, config.getUrl());

                gameModule.setModuleId(config.getModuleId());
                DynamicModuleInfo moduleInfo = new DynamicModuleInfo(config, gameModule);
                modules.add(moduleInfo);
            } catch (Throwable t) {
                // If building the message itself throws, the report is sent with a null message
                // and that second error is rethrown, ending the whole load.
                String msg = null;
                try {
                    msg = "module initialize error id:" + config.getModuleId() + " class:" + config.getModuleClass();
                } catch (Throwable err) {
                    Log.e(TAG, msg, t);
                    Bundle bundle = new Bundle();
                    bundle.putString("PROCESS_TYPE", ClientCore.get().getProcessType().name());
                    bundle.putString("MSG", msg);
                    bundle.putString("MODULE_ID", config.getModuleId());
                    ErrorReporter.getInstance().reportError(t, "MODULE_INIT_ERROR", bundle);
                    throw err;
                }
                Log.e(TAG, msg, t);
                Bundle bundle = new Bundle();
                bundle.putString("PROCESS_TYPE", ClientCore.get().getProcessType().name());
                bundle.putString("MSG", msg);
                bundle.putString("MODULE_ID", config.getModuleId());
                ErrorReporter.getInstance().reportError(t, "MODULE_INIT_ERROR", bundle);
            }

        }
        Log.e(TAG, "loaded module.size: " + modules.size());
        return modules;
    }

    /**
     * The id tags each created shortcut, and applyModules only touches shortcuts carrying it.
     */
    protected String getLoaderId() {
        return ModuleLoaderId.BUILD_IN_GAME.toString();
    }
}
