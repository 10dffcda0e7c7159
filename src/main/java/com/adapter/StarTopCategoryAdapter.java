/*
 * Shows category names as text chips, highlighting the one at current_position and drawing the
 * rest in the normal style. setData supplies both the list and the highlighted index, then
 * redraws. There is no separate selection setter, so moving the highlight means calling setData
 * again.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvitec.quyicun.R;

import java.util.List;

public class StarTopCategoryAdapter extends BaseAdapter {

    private Context context;


    private List<String> list_category;

    private LayoutInflater mInflater;
    /**
     * Index of the highlighted chip; a value outside the list leaves every chip in the normal
     * style.
     */
    private int current_position = 0;

    public StarTopCategoryAdapter(Context context) {
        this.context= context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> list_category,int current_position) {
        this.list_category = list_category;
        this.current_position = current_position;
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return list_category;
    }


    @Override
    public int getCount() {

        // A null list before setData counts as zero chips.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderAnimActions holder;
        if (convertView == null) {
            holder = new ViewHolderAnimActions();
            convertView = mInflater.inflate(R.layout.item_my_like_star, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAnimActions) convertView.getTag();
        }
        // Both branches set background and text color because a recycled view keeps the style of
        // its previous row. Without the else branch, stray chips would stay highlighted.
        if (current_position == position) {
            holder.name.setBackgroundResource(R.drawable.login_shape_off);
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.name.setBackgroundResource(R.drawable.group_normal_shape);
            holder.name.setTextColor(context.getResources().getColor(R.color.txt_color));
        }
        holder.name.setText(list_category.get(position));

        return convertView;
    }

    private final class ViewHolderAnimActions {
        private TextView name;
    }


}
