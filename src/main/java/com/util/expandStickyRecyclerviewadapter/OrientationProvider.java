/*
 * Contract reporting a RecyclerView's orientation and whether its layout runs reversed.
 */
package com.util.expandStickyRecyclerviewadapter;

import android.support.v7.widget.RecyclerView;

public interface OrientationProvider {
    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
