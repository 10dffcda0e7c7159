/*
 * Fills a grid with users: each cell loads the user's head_pic as a round, center-cropped image
 * through GlideUtil and shows the name under it. setData swaps in the list and redraws, and a null
 * list shows no cells. Views are recycled through a holder kept in each cell's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.CurrentUser;
import com.galvitec.quyicun.R;
import com.util.GlideUtil;

import java.util.List;

public class HomePageStarAdapter extends BaseAdapter {
private Context context;
private List<CurrentUser> list_user;
private LayoutInflater mInflater;


public HomePageStarAdapter(Context context) {
	this.context = context;
	mInflater = LayoutInflater.from(context);
}

public void setData(List<CurrentUser> list_user) {
	this.list_user = list_user;
	notifyDataSetChanged();
}

public List<CurrentUser> getData() {
	return list_user;
}

@Override
public int getCount() {
	return list_user == null ? 0 : list_user.size();
}

@Override
public Object getItem(int position) {
	return list_user.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

/**
 * position is final but is used only within this call.
 */
@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolderAnimActions holder;
	if (convertView == null) {
		holder = new ViewHolderAnimActions();
		convertView = mInflater.inflate(R.layout.item_homepage_star, null);
		holder.name = (TextView) convertView.findViewById(R.id.star_name);
		holder.image = (ImageView) convertView.findViewById(R.id.star_icon);
		convertView.setTag(holder);
	} else {
		holder = (ViewHolderAnimActions) convertView.getTag();
	}
	// Loaded on every bind, so a recycled cell gets its current user's picture.
	GlideUtil.showRoundAsBitmapWithCenterCrop( context, list_user.get(position).getHead_pic(), holder.image);
	holder.name.setText(list_user.get(position).getName());
	return convertView;
}
private final class ViewHolderAnimActions {
	private TextView name;
	private ImageView image;
}
}
