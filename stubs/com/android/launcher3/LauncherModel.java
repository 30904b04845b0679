/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3;

import java.util.Iterator;
import java.util.LinkedHashMap;

/** The workspace's items in memory (sBgDataModel), loaded from the launcher's database. */
public class LauncherModel {

    public static final BgDataModel sBgDataModel = new BgDataModel();

    private final Launcher launcher;
    private final ModelWriter writer;

    LauncherModel(Launcher launcher) {
        this.launcher = launcher;
        this.writer = new ModelWriter(launcher);
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public ModelWriter getWriter() {
        return writer;
    }

    /** Replaces what sBgDataModel holds by the database's items. */
    void loadWorkspace() {
        synchronized (sBgDataModel) {
            sBgDataModel.itemsIdMap.clear();
            for (ShortcutInfo info : writer.loadAll()) {
                sBgDataModel.itemsIdMap.put(info.id, info);
            }
        }
    }

    public static class BgDataModel {
        public final ItemsIdMap itemsIdMap = new ItemsIdMap();
    }

    /** Items by id; iterating it gives the items. */
    public static class ItemsIdMap extends LinkedHashMap<Long, ItemInfo> implements Iterable<ItemInfo> {
        @Override
        public Iterator<ItemInfo> iterator() {
            return values().iterator();
        }
    }
}
