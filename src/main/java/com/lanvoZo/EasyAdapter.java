/*
 * A list adapter over a caller-held list that picks each row's layout from an array indexed by
 * view type and inflates it only when no recycled view is passed in. It then hands the row's
 * ViewHolder and item to the subclass's setDatas. getItemViewType is not overridden here, so it
 * stays 0 unless a subclass changes it, and each value it returns must be a valid index into the
 * layout array.
 */
package com.lanvoZo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract  class EasyAdapter <T> extends ArrayAdapter<T>{
    private List<T> mDatas;
    private int[] mLoyoutIds;
    public EasyAdapter(Context context, int[] lyoutIds, List<T> datas) {
        super(context,0, datas);
        mDatas=datas;
        mLoyoutIds=lyoutIds;
    }
    public EasyAdapter(Context context, int lyoutIds, List<T> datas) {
        // Wraps the single layout as a one-entry array, so the view type count is 1.
        this(context,new int[]{lyoutIds},datas);
    }
    /**
     * Replaces the list that getItem and getCount read.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }
    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLoyoutIds[type], parent, false);
        }
        ViewHolder viewHolder=ViewHolder.getViewHolder(convertView);
        setDatas(viewHolder, getItem(position), position, type);
        return convertView;
    }
    @Override
    public int getViewTypeCount() {
        return mLoyoutIds.length;
    }
    protected abstract void setDatas(ViewHolder holder, T item, int position, int itemViewType);
}
