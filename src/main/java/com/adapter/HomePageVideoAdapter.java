/*
 * Fills a two-column grid with series covers and names, giving each image a fixed size worked out
 * once from the screen width. Cells are recycled through a holder kept in the view tag, and each
 * bind sets the layout params, loads the picture center-cropped through GlideUtil and sets the
 * name.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.Series;
import com.galvitec.quyicun.R;
import com.util.GlideUtil;
import com.util.ViewUtil;

import java.util.List;

public class HomePageVideoAdapter extends BaseAdapter {
private Context context;
private List<Series> list_series;
private LayoutInflater mInflater;
/**
 * One LayoutParams instance is shared by every cover image.
 */
private LinearLayout.LayoutParams layoutParams_series;
private int series_image_width;

public HomePageVideoAdapter(Context context) {
	this.context = context;
	mInflater = LayoutInflater.from(context);
	// Half of the screen width after 26 is taken off, with an 8:13 height-to-width ratio; a
	// 1080-wide screen gives width (1080-26)/2 = 527 and height 527*8/13 = 324 in integer math.
	series_image_width = (ViewUtil.getScreenWidth(context) - 26)/2;
	layoutParams_series = new LinearLayout.LayoutParams(series_image_width, series_image_width* 8 /13);
}

public void setData(List<Series> list_series) {
	this.list_series = list_series;
	notifyDataSetChanged();
}

public List<Series> getData() {
	return list_series;
}

@Override
public int getCount() {
	return list_series == null ? 0 : list_series.size();
}

@Override
public Object getItem(int position) {
	return list_series.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolderAnimActions holder;
	if (convertView == null) {
		holder = new ViewHolderAnimActions();
		convertView = mInflater.inflate(R.layout.item_homepage_video, null);
		holder.name = (TextView) convertView.findViewById(R.id.item_name);
		holder.image = (ImageView) convertView.findViewById(R.id.item_image);
		convertView.setTag(holder);
	} else {
		holder = (ViewHolderAnimActions) convertView.getTag();
	}
	// Set on every bind, including recycled cells, so each cover keeps the fixed size.
	holder.image.setLayoutParams(layoutParams_series);
	GlideUtil.showAsBitmapWithCenterCrop( context, list_series.get(position).getPic(), holder.image);
	holder.name.setText(list_series.get(position).getName());
	return convertView;
}
private final class ViewHolderAnimActions {
	private TextView name;
	private ImageView image;
}
}
