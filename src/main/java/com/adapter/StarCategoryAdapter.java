/*
 * Shows an array of category strings, one text row each. setData swaps in the array and redraws. A
 * null array counts as zero rows, and getItem and getView index straight into it.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvitec.quyicun.R;

public class StarCategoryAdapter extends BaseAdapter {

    private Context context;


    private String[] list_category;

    private LayoutInflater mInflater;

    public StarCategoryAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(String [] list_category) {
        this.list_category = list_category;
        notifyDataSetChanged();
    }

    public String[] getData() {
        return list_category;
    }


    @Override
    public int getCount() {

        return list_category == null ? 0 : list_category.length;
    }

    @Override
    public Object getItem(int position) {

        return list_category[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderAnimActions holder;
        // The row is inflated and its TextView looked up only for new views; recycled views reuse
        // the holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolderAnimActions();
            convertView = mInflater.inflate(R.layout.item_category, null);
            holder.name = (TextView) convertView.findViewById(R.id.star_catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAnimActions) convertView.getTag();
        }
        // Set on every bind because a recycled row still shows the text of its previous position.
        holder.name.setText(list_category[position]);

        return convertView;
    }

    private final class ViewHolderAnimActions {
        private TextView name;
    }


}
