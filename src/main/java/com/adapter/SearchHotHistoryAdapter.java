/*
 * Shows a list of SimpleName entries as single text rows, each displaying its channel value.
 * setData replaces the list and redraws. getView reuses rows through a holder kept in the view
 * tag, so findViewById runs once per inflated view.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dao.SimpleName;
import com.galvitec.quyicun.R;

import java.util.List;

public class SearchHotHistoryAdapter extends BaseAdapter {

    private Context context;


    private List<SimpleName> list_words;

    private LayoutInflater mInflater;

    public SearchHotHistoryAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<SimpleName> list_words) {
        this.list_words = list_words;
        notifyDataSetChanged();
    }

    public List<SimpleName> getData() {
        return list_words;
    }


    @Override
    public int getCount() {

        // A null list before setData counts as empty, so no rows are drawn.
        return list_words == null ? 0 : list_words.size();
    }

    @Override
    public Object getItem(int position) {

        return list_words.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderAnimActions holder;
        // A view is inflated only when there is none to recycle. Otherwise the holder stored in
        // the tag supplies the TextView without another lookup.
        if (convertView == null) {
            holder = new ViewHolderAnimActions();
            convertView = mInflater.inflate(R.layout.item_search_hot_history, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAnimActions) convertView.getTag();
        }
        holder.name.setText(list_words.get(position).getChannel());

        return convertView;
    }

    private final class ViewHolderAnimActions {
        private TextView name;
    }


}
