/*
 * Adapts a list of RecentChannel rows for a ListView-style widget, each row inflated from
 * item_my_like_star and showing only the entry's channel text. The list comes in through setData,
 * which stores it by reference and triggers a redraw. getView then recycles rows through a holder
 * kept in the view's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dao.RecentChannel;
import com.galvitec.quyicun.R;

import java.util.List;

public class ChannelTopRecentAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater mInflater;
    private List<RecentChannel> list_recent;

    public ChannelTopRecentAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<RecentChannel> list_recent) {
        this.list_recent = list_recent;
        notifyDataSetChanged();
    }

    public List<RecentChannel> getData() {
        return this.list_recent;
    }

    public int getCount() {
        // Returning 0 for a null list means the widget calls getView for no position until data
        // has been set.
        return (list_recent == null) ? 0 : list_recent.size();
    }

    public Object getItem(int position) {
        return list_recent.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderAnimActions holder;
        // Only a fresh view is inflated and searched for its text view. A recycled view already
        // carries its holder in the tag set below.
        if (convertView == null) {
            holder = new ViewHolderAnimActions();
            convertView = mInflater.inflate(R.layout.item_my_like_star, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAnimActions) convertView.getTag();
        }
        holder.name.setText(list_recent.get(position).getChannel());
        return convertView;
    }

    private final class ViewHolderAnimActions {
        private TextView name;
    }
}
