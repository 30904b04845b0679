/*
 * Searches a launcher's hotseat or desktop screens for a free block of cells. A caller sets the
 * container and, if it wants, a pinned screen, then calls findCell. When findCell returns true,
 * the caller reads getContainer, getScreenId and getCellLayout to place the item. The getters
 * report the last search, so they should be read right after a findCell that returned true.
 */
package com.seltatra.hider.extension;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;

import java.util.Collections;
import java.util.List;

/** Finds a free cell for a new item on a launcher's workspace and says where it is. */
public class ItemPlacer {

    private final Launcher launcher;
    private long container = ItemInfo.CONTAINER_DESKTOP;
    /**
     * Stays -1 until a desktop search succeeds; a hotseat search leaves it unchanged.
     */
    private long screenId = -1;
    private CellLayout cellLayout;
    /**
     * -1 means no screen is pinned; an id of 0 or more is searched first.
     */
    private long pinnedScreen = -1;
    private boolean onlyPinnedScreen;

    public ItemPlacer(Launcher launcher) {
        this.launcher = launcher;
    }

    /** CONTAINER_DESKTOP (the default) or CONTAINER_HOTSEAT. */
    public void setContainer(long container) {
        this.container = container;
    }

    /** Looks on this desktop screen first; with onlyThisScreen, on no other. */
    public void setScreen(long screen, boolean onlyThisScreen) {
        this.pinnedScreen = screen;
        this.onlyPinnedScreen = onlyThisScreen;
    }

    /**
     * The first free block of the span into pos: in the hotseat, or on the desktop's screens in
     * their order, a pinned screen first.
     */
    public boolean findCell(int[] pos, int spanX, int spanY) {
        Workspace workspace = launcher.getWorkspace();
        if (container == ItemInfo.CONTAINER_HOTSEAT) {
            cellLayout = workspace.getHotseat();
            return cellLayout.findCellForSpan(pos, spanX, spanY);
        }
        List<Long> order = workspace.getScreenOrder();
        if (pinnedScreen >= 0) {
            // The pinned id is removed and reinserted at the front, so it is searched once and
            // first. For example, order [3, 5, 7] with 5 pinned becomes [5, 3, 7].
            order.remove(Long.valueOf(pinnedScreen));
            order.add(0, pinnedScreen);
            if (onlyPinnedScreen) {
                // The list becomes the pinned screen alone, so a full pinned screen makes findCell
                // return false.
                order = Collections.singletonList(pinnedScreen);
            }
        }
        for (long id : order) {
            CellLayout layout = workspace.getScreenWithId(id);
            // The first screen with room wins; the screens after it are not searched.
            if (layout.findCellForSpan(pos, spanX, spanY)) {
                screenId = id;
                cellLayout = layout;
                return true;
            }
        }
        return false;
    }

    public long getContainer() {
        return container;
    }

    public long getScreenId() {
        return screenId;
    }

    public CellLayout getCellLayout() {
        return cellLayout;
    }
}
