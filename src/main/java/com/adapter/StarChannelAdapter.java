/*
 * Lists star categories, each row holding a title and a GridView of that category's stars. getView
 * binds the title, then creates a new StarChannelItemAdapter for the row's grid and feeds it the
 * category's star list. Every bind, recycled or not, therefore gives the grid a new child adapter.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.entity.ItemCategoryStar;
import com.galvitec.quyicun.R;

import java.util.List;

public class StarChannelAdapter extends BaseAdapter {

    private Context context;


    private List<ItemCategoryStar> list_category;

    private LayoutInflater mInflater;


    /**
     * Refers only to the child adapter made by the latest getView call; earlier rows keep theirs
     * through their own GridViews.
     */
    private StarChannelItemAdapter itemAdapter;

    public StarChannelAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<ItemCategoryStar> list_category) {
        this.list_category = list_category;
        notifyDataSetChanged();
    }

    public List<ItemCategoryStar> getData() {
        return list_category;
    }


    @Override
    public int getCount() {

        // A null list before setData counts as empty.
        return list_category == null ? 0 : list_category.size();
    }

    @Override
    public Object getItem(int position) {

        return list_category.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_star_channel, null);
            holder.item_grid = (GridView) convertView.findViewById(R.id.item_grid);
            holder.star_catelog = (TextView) convertView.findViewById(R.id.star_catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The category is read again on each bind, so a recycled row shows this position's title
        // and stars, not those of its previous position.
        ItemCategoryStar item = list_category.get(position);
        holder.star_catelog.setText(item.getName());

        // Each row's grid gets its own itemAdapter, fed this row's stars.
        itemAdapter = new StarChannelItemAdapter(context);
        holder. item_grid.setAdapter( itemAdapter);
        itemAdapter.setData(item.getItemStar());
        return convertView;
    }


    class ViewHolder {
        private GridView item_grid;
        private TextView star_catelog;
    }


}
