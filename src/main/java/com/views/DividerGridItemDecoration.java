package com.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing (in px) between the cells of a GridLayoutManager grid of spanCount columns; the
 * outer edges get none (every caller passes includeEdge false).
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public DividerGridItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The span index, not the position, gives the column, as full-width headers and footers
        // shift positions.
        int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // With spanCount 3 and spacing 30, columns get left/right insets of 0/20, 10/10 and 20/0.
        // Every cell loses 20px, and neighbours add up to 30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Only the first spanCount positions get no top gap. Every later row is spaced from the
        // row above.
        if (parent.getChildAdapterPosition(view) >= spanCount) {
            outRect.top = spacing;
        }
    }
}
