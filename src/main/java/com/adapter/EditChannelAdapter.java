/*
 * Shows channels as tappable tags whose style reflects is_like: 1 gives the highlighted shape with
 * white text, anything else gives the normal look. Tapping a tag flips is_like on the in-memory
 * EditChannel, inserts or deletes a matching FavChannel through the DAO, and redraws the list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dao.EditChannel;
import com.dao.FavChannel;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;

import java.util.List;

public class EditChannelAdapter extends BaseAdapter {
private Context context;
private List<EditChannel> list_channel;
private LayoutInflater mInflater;
/**
 * One holder field, overwritten on each getView call, not kept per row.
 */
ViewHolderAnimActions holder;


public EditChannelAdapter(Context context) {
	this.context = context;

	mInflater = LayoutInflater.from(context);
}

public void setData(List<EditChannel> list_channel) {
	this.list_channel = list_channel;
	notifyDataSetChanged();
}

public List<EditChannel> getData() {
	return list_channel;
}

@Override
public int getCount() {
	return list_channel == null ? 0 : list_channel.size();
}

@Override
public Object getItem(int position) {
	return list_channel.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
		holder = new ViewHolderAnimActions();
		convertView = mInflater.inflate(R.layout.item_my_like_star, null);
		holder.name = (TextView) convertView.findViewById(R.id.tv);
		convertView.setTag(holder);
	} else {
		holder = (ViewHolderAnimActions) convertView.getTag();
	}
	holder.name.setText(list_channel.get(position).getChannel());
	if (list_channel.get(position).getIs_like() == 1) {
		holder.name.setBackgroundResource(R.drawable.login_shape_off);
		holder.name.setTextColor(context.getResources().getColor(R.color.white));
	} else {
		holder.name.setBackgroundResource(R.drawable.group_normal_shape);
		holder.name.setTextColor(context.getResources().getColor(R.color.title_color));
	}
	// A new listener is set on every bind, replacing the one from the row's previous position.
	holder.name.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The FavChannel is built from the channel's id and name, and the same object is used
			// for both the delete and the insertOrReplace.
			FavChannel favChannel = new FavChannel(list_channel.get(position).getId(), list_channel.get(position).getChannel());
			if (list_channel.get(position).getIs_like() == 1) {
				list_channel.get(position).setIs_like(0);
				QuyiApplication.favChannelDao.delete(favChannel);
			} else {
				QuyiApplication.favChannelDao.insertOrReplace(favChannel);
				list_channel.get(position).setIs_like(1);
			}
			notifyDataSetChanged();
		}
	});
	return convertView;
}

private final class ViewHolderAnimActions {
	private TextView name;
}

}
