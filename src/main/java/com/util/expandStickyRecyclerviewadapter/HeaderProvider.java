/*
 * Contract for obtaining the header view for a list position, plus invalidate.
 */
package com.util.expandStickyRecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderProvider {
    View getHeader(RecyclerView parent, int position);

    void invalidate();
}
