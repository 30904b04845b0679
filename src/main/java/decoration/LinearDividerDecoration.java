/*
 * Reserves room below each row and paints a filled rectangle in that room, so the dividers sit in
 * space that no row covers.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws a divider of the given height and colour between the rows of a vertical list, inset on both sides. */
public class LinearDividerDecoration extends RecyclerView.ItemDecoration {

    private final int inset;
    private final int height;
    private final Paint paint = new Paint();

    public LinearDividerDecoration(Context context, int inset, int height, int color) {
        this.inset = inset;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one included, gets height pixels of bottom space and nothing on its
        // other sides.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Stops before the last attached child, so no rectangle is drawn under it; for example,
        // width 1080 with no padding and inset 16 paints from x 16 to x 1064.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft() + inset, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight() - inset, child.getBottom() + height, paint);
        }
    }
}
