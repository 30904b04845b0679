/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

/**
 * One page (or the hotseat) of the workspace: a grid of cells, each free or taken by a view that
 * stands at its cell, columns sharing the width.
 */
public class CellLayout extends GridLayout {

    private final View[][] cells;

    public CellLayout(Context context, int countX, int countY) {
        super(context);
        cells = new View[countX][countY];
        setColumnCount(countX);
        setRowCount(countY);
    }

    public boolean isOccupied(int x, int y) {
        return cells[x][y] != null;
    }

    /** The first free block of the span, row by row, into cell; false when there is none. */
    public boolean findCellForSpan(int[] cell, int spanX, int spanY) {
        for (int y = 0; y + spanY <= cells[0].length; y++) {
            for (int x = 0; x + spanX <= cells.length; x++) {
                if (isFree(x, y, spanX, spanY)) {
                    cell[0] = x;
                    cell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFree(int x, int y, int spanX, int spanY) {
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (isOccupied(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    void addViewToCell(View child, ItemInfo info) {
        for (int i = info.cellX; i < info.cellX + info.spanX; i++) {
            for (int j = info.cellY; j < info.cellY + info.spanY; j++) {
                cells[i][j] = child;
            }
        }
        // Cells are placed here by GridLayout row and column specs, while Launcher3's CellLayout
        // is a ViewGroup that lays out its children from their cell coordinates.
        addView(child, new LayoutParams(spec(info.cellY, info.spanY), spec(info.cellX, info.spanX, 1f)));
    }

    @Override
    public void removeView(View child) {
        for (View[] column : cells) {
            for (int j = 0; j < column.length; j++) {
                if (column[j] == child) {
                    column[j] = null;
                }
            }
        }
        super.removeView(child);
    }
}
