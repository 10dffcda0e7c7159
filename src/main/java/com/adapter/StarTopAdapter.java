/*
 * Shows a grid of names from any list of SimpleName rows passed to setData. Each cell keeps its
 * TextView in a tag holder, so a recycled cell skips findViewById. A tap opens PersonalActivity
 * with the row's id as a string and its channel value as the star name.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dao.SimpleName;
import com.galvitec.quyicun.PersonalActivity;
import com.galvitec.quyicun.R;

import java.util.List;

/**
 * Grid of star names (the favourites, or through StarTopRecentAdapter the recently opened stars);
 * tapping one opens the star's personal page.
 */
public class StarTopAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The wildcard lets a list of any SimpleName subtype be passed, such as the rows
     * StarTopRecentAdapter shows.
     */
    private List<? extends SimpleName> list_star;

    public StarTopAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<? extends SimpleName> list_star) {
        this.list_star = list_star;
        notifyDataSetChanged();
    }

    public int getCount() {
        // The list is null until setData is called, and the grid shows nothing in that case.
        return (list_star == null) ? 0 : list_star.size();
    }

    public Object getItem(int position) {
        return list_star.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderAnimActions holder;
        if (convertView == null) {
            holder = new ViewHolderAnimActions();
            // Inflated with no parent, so the layout parameters set on the root of
            // item_my_like_star are not applied.
            convertView = mInflater.inflate(R.layout.item_my_like_star, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAnimActions) convertView.getTag();
        }
        // Final so the click listener created below can capture this row's star.
        final SimpleName star = list_star.get(position);
        holder.name.setText(star.getChannel());
        // A new listener is set on every bind, replacing the one a recycled cell held for an
        // earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PersonalActivity.class);
                // The numeric id is turned into a String, so the star_id extra always carries
                // text.
                intent.putExtra("star_id", String.valueOf(star.getId()));
                intent.putExtra("star_name", star.getChannel());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Per-cell holder stored in the view's tag so it can be reused.
     */
    private final class ViewHolderAnimActions {
        private TextView name;
    }
}
