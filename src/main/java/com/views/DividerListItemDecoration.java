/*
 * Item decoration that leaves an empty gap after every list item through getItemOffsets: below
 * each item when the orientation is vertical, and to its right otherwise.
 */
package com.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.util.ViewUtil;

public class DividerListItemDecoration extends RecyclerView.ItemDecoration {


    private final int mOffset;
    private int mOrientation;

    public DividerListItemDecoration(Context context, int orientation) {
        // The default gap of 10 goes through ViewUtil.dip2px just like the offset argument of the
        // other constructor.
        mOffset = ViewUtil.dip2px(context, 10);
        mOrientation = orientation;
    }

    public DividerListItemDecoration(Context context, int orientation, int offset){
        mOffset = ViewUtil.dip2px(context, offset);
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Any value other than LinearLayoutManager.VERTICAL, including an unexpected one, gets the
        // right-side gap.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mOffset);
        } else {
            outRect.set(0, 0, mOffset, 0);
        }
    }
}
