/*
 * Binds each star category to a row that shows its name above a non-scrolling grid of its items;
 * every bind creates a new StarChannelItemAdapter for that grid.
 */
package com.adapter;

import android.app.Activity;

import com.entity.ItemCategoryStar;
import com.galvitec.quyicun.R;
import com.lanvoZo.EasyRecyclerAdapter;
import com.lanvoZo.ViewHolder;

public class FastChannelAdapter extends EasyRecyclerAdapter<ItemCategoryStar> {


public FastChannelAdapter(Activity context) {
	super(context,R.layout.item_star_channel);
}

@Override
protected void onBindDatas(ViewHolder holder, ItemCategoryStar data, int position) {
	// A new inner adapter on every bind, so a recycled row never keeps the previous category's
	// items.
	StarChannelItemAdapter itemAdapter = new StarChannelItemAdapter(mContext);
	holder.getTextView(R.id.star_catalog).setText(data.getName());
	holder.getUnscrollGridView(R.id.item_grid).setAdapter(itemAdapter);
	itemAdapter.setData(data.getItemStar());
}

/**
 * Adds nothing beyond the superclass behaviour.
 */
@Override
protected void onItemViewCreated(ViewHolder holder, int viewType) {
	super.onItemViewCreated(holder, viewType);
}
}
