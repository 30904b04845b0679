/*
 * Splits each gap between neighbouring cells into a right share for one cell and a left share for
 * the next. It puts the row gap on top of every row except the first.
 */
package spacing;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid by the same gap between columns and between rows, none at the edges:
 * a row of n cells loses spacing * (n - 1) pixels to the gaps.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SPACING_DP = 2;

    private final int spacing;

    private GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    /** spacing in pixels; -1 takes the default of 2dp. */
    public static GridSpacingDecoration create(Activity activity, int spacing) {
        // Only -1 is converted; for example, density 3 gives 6 pixels and density 1.5 gives 3.
        if (spacing == -1) {
            spacing = Math.round(DEFAULT_SPACING_DP * activity.getResources().getDisplayMetrics().density);
        }
        return new GridSpacingDecoration(spacing);
    }

    public int getSpacing() {
        return spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // The cast requires a GridLayoutManager. With spacing 8 and 4 columns, columns 0 to 3 get
        // left 0, 2, 4, 6 and right 6, 4, 2, 0, so each gap sums to 8 and each cell loses 6.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position < spanCount ? 0 : spacing;
        outRect.bottom = 0;
    }
}
