/*
 * Per-item cache of child views. getViewHolder returns the holder already stored in the item
 * view's tag, or creates one that stores itself there. getView looks each id up with findViewById
 * once and then serves it from a SparseArray, and the typed getters only cast the cached View.
 */
package com.lanvoZo;

import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.views.UnScrollableGridView;

/**
 * Item view holder shared by the Easy* adapters: kept in the item view's tag, it caches the
 * child views looked up by id.
 */
public class ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;

    private ViewHolder(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    public static ViewHolder getViewHolder(View convertView) {
        Object tag = convertView.getTag();
        // An item view whose tag holds something else gets a new holder, and that holder
        // overwrites the tag.
        if (tag instanceof ViewHolder) {
            return (ViewHolder) tag;
        }
        return new ViewHolder(convertView);
    }

    public View getView(int id) {
        View view = mViews.get(id);
        // An id that is missing from the layout stores null, so it is looked up again on every
        // call, and the typed getters return null for it.
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        // If the view with this id is of another type, the cast fails here with a
        // ClassCastException.
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) getView(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return (LinearLayout) getView(id);
    }

    public UnScrollableGridView getUnscrollGridView(int id) {
        return (UnScrollableGridView) getView(id);
    }
}
