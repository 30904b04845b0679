/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The workspace's pages, by screen id, each a CellLayout, and the hotseat: one row of cells. */
public class Workspace extends LinearLayout {

    private final Map<Long, CellLayout> screens = new LinkedHashMap<>();
    private final CellLayout hotseat;

    /**
     * This stub fixes the pages at construction, with ids 0 to screenCount-1, and keeps a one-row
     * hotseat inside itself; the real launcher's workspace is a paged view that adds screens as
     * needed, and its hotseat is a separate view.
     */
    Workspace(Context context, int screenCount, int countX, int countY) {
        super(context);
        setOrientation(VERTICAL);
        for (long id = 0; id < screenCount; id++) {
            CellLayout screen = new CellLayout(context, countX, countY);
            screens.put(id, screen);
            addView(screen);
        }
        hotseat = new CellLayout(context, countX, 1);
        addView(hotseat);
    }

    public CellLayout getHotseat() {
        return hotseat;
    }

    public List<Long> getScreenOrder() {
        return new ArrayList<>(screens.keySet());
    }

    public CellLayout getScreenWithId(long screenId) {
        return screens.get(screenId);
    }

    private CellLayout getParentCellLayout(ItemInfo info) {
        return info.container == ItemInfo.CONTAINER_HOTSEAT ? hotseat : getScreenWithId(info.screenId);
    }

    /** Puts the item's view in the cell its container, screen and cell fields name. */
    public void addInScreen(View child, ItemInfo info) {
        getParentCellLayout(info).addViewToCell(child, info);
    }

    public void removeItems(Collection<? extends ItemInfo> items) {
        for (ItemInfo info : items) {
            View view = findViewWithTag(info);
            if (view != null) {
                getParentCellLayout(info).removeView(view);
            }
        }
    }

    /** Shows the shortcuts' current title and icon. */
    public void updateShortcuts(Collection<ShortcutInfo> shortcuts) {
        for (ShortcutInfo info : shortcuts) {
            View view = findViewWithTag(info);
            if (view != null) {
                Launcher.applyShortcut((TextView) view, info);
            }
        }
    }
}
