/*
 * Feeds a ListView-style widget with FavChannel rows, each inflated from item_my_like_star and
 * showing only the channel text in its tv view. setData swaps in a new list by reference and asks
 * for a redraw. getView reuses convert views through a holder stored in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dao.FavChannel;
import com.galvitec.quyicun.R;

import java.util.List;

public class ChannelTopFavAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<FavChannel> list_fav;

    public ChannelTopFavAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<FavChannel> list_fav) {
        this.list_fav = list_fav;
        notifyDataSetChanged();
    }

    public List<FavChannel> getData() {
        return this.list_fav;
    }

    public int getCount() {
        // A null list, before the first setData or after setData(null), counts as empty, so the
        // widget draws no rows.
        return (list_fav == null) ? 0 : list_fav.size();
    }

    public Object getItem(int position) {
        // Expects a position below getCount. A null list or an out-of-range index throws.
        return list_fav.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderAnimActions holder;
        if (convertView == null) {
            holder = new ViewHolderAnimActions();
            convertView = mInflater.inflate(R.layout.item_my_like_star, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAnimActions) convertView.getTag();
        }
        holder.name.setText(list_fav.get(position).getChannel());
        return convertView;
    }

    private final class ViewHolderAnimActions {
        private TextView name;
    }
}
