package com.adapter;

import android.content.Context;

/**
 * Grid of the recently opened stars (RecentStar rows); cells and taps as in StarTopAdapter.
 */
public class StarTopRecentAdapter extends StarTopAdapter {

    /**
     * This behaves exactly as StarTopAdapter; only the type differs.
     */
    public StarTopRecentAdapter(Context context) {
        super(context);
    }
}
