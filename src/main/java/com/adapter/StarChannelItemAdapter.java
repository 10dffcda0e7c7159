/*
 * Feeds a BaseAdapter view with one cell per star passed to setData. It reuses recycled cells and
 * binds each one through StarStikyAdapter.bindStar, so a cell shows and reacts exactly as a row of
 * the sticky star lists does.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.entity.ItemStar;
import com.galvitec.quyicun.R;
import com.lanvoZo.ViewHolder;

import java.util.List;

/**
 * Grid cells of one category's stars (round picture and name); tapping a cell opens the star's
 * personal page.
 */
public class StarChannelItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<ItemStar> list_star;

    public StarChannelItemAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<ItemStar> list_star) {
        this.list_star = list_star;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first setData the list is null, so the count is 0 and getView and getItem are
        // never asked for a position.
        return list_star == null ? 0 : list_star.size();
    }

    @Override
    public Object getItem(int position) {
        return list_star.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_channel_star, parent, false);
        }
        // Binding runs on every call, including for recycled views, so a reused cell takes the new
        // star's name, picture and click target; item_channel is the view that receives the tap.
        StarStikyAdapter.bindStar(context, ViewHolder.getViewHolder(convertView), R.id.item_channel, list_star.get(position));
        return convertView;
    }
}
