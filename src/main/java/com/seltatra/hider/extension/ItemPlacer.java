package com.seltatra.hider.extension;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;

/** Finds a free cell for a new item on a launcher's workspace and says where it is. */
public class ItemPlacer {

    private final Launcher launcher;
    private long container = ItemInfo.CONTAINER_DESKTOP;
    private long screenId = -1;
    private CellLayout cellLayout;

    public ItemPlacer(Launcher launcher) {
        this.launcher = launcher;
    }

    /** The first free block of the span on the desktop's screens, in their order, into pos. */
    public boolean findCell(int[] pos, int spanX, int spanY) {
        Workspace workspace = launcher.getWorkspace();
        for (long id : workspace.getScreenOrder()) {
            CellLayout layout = workspace.getScreenWithId(id);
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
