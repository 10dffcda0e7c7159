/*
 * Binds favorites into a recycler list with an edit mode that turns row taps into selection
 * toggles. setEditable switches the mode and rebuilds array_selected with one false per current
 * item. While editing, a tap flips that row's flag and checkbox. Otherwise a tap opens
 * MediaPlayerActivity with the favorite's id as a String under three keys. Callers read the chosen
 * rows by index through getArray_selected, which returns the live list.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dao.FavCollect;
import com.galvitec.quyicun.MediaPlayerActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.EasyRecyclerAdapter;
import com.lanvoZo.ViewHolder;
import com.util.GlideUtil;
import com.util.ViewUtil;

import java.util.ArrayList;

public class MyLikeAdapter extends EasyRecyclerAdapter<FavCollect> {


    private Activity mActivity;

    private RelativeLayout.LayoutParams layoutParams_series;

    private int series_image_width ;

    private int user_image_width = 0;

    /**
     * One Intent is reused for every click, and each click rewrites the same extras before
     * starting the activity.
     */
    private Intent intent = new Intent();
    private boolean is_editable = false;
    private ArrayList<Boolean> array_selected;
    /**
     * Set true by setEditable and overwritten by setSelectAll's argument; nothing in this class
     * reads it.
     */
    private boolean is_delete_finished = true;

    public MyLikeAdapter(Activity context) {
        super(context, R.layout.item_my_like);
        this.mActivity = context;
        array_selected = new ArrayList<Boolean>();
        // Same sizing as the history list: 20/54 of the screen width with a 9/15 height, giving
        // 400 by 240 on a 1080 px screen.
        series_image_width = ViewUtil.getScreenWidth(context) * 20 / 54;
        layoutParams_series = new RelativeLayout.LayoutParams(series_image_width, series_image_width * 9 / 15);

    }


    @Override
    protected void onBindDatas(final ViewHolder holder, final FavCollect data, final int position) {

        holder.getCheckBox(R.id.item_check).setVisibility(is_editable ? View.VISIBLE : View.GONE);
        // A row's checkbox shows its own choice in array_selected, which is filled in edit mode.
        holder.getCheckBox(R.id.item_check).setChecked(is_editable && array_selected.get(position));
        holder.getTextView(R.id.video_name).setText(data.getName());
        holder.getTextView(R.id.video_duration).setText(data.getLastup());
        // The single shared LayoutParams instance is handed to every row's image.
        holder.getImageView(R.id.video_image).setLayoutParams(layoutParams_series);
        GlideUtil.showAsBitmapWithCenterCrop(mActivity,data.getImg(),holder.getImageView(R.id.video_image));
        holder.getView(R.id.layout_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_editable is read when the click happens, not at bind time, so switching modes
                // changes what an already shown row does on tap.
                if(is_editable){
                    selectAt(holder,position);
                }else {
                    intent.setClass(mActivity, MediaPlayerActivity.class);
                    intent.putExtra("id", String.valueOf(data.getId()));
                    intent.putExtra("vid",String.valueOf(data.getId()));
                    intent.putExtra("seriesId",String.valueOf(data.getId()));
                    intent.putExtra("resource_type", 3);
                    intent.putExtra("vname",data.getName());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onItemViewCreated(ViewHolder holder, int viewType) {
        super.onItemViewCreated(holder, viewType);
    }


    public void setEditable(boolean is_editable) {
        this.is_editable = is_editable;
        notifyDataSetChanged();
        // Each call starts with no row selected: one false per item, read by index.
        array_selected.clear();
        is_delete_finished = true;
        for (int i = 0; i < getItemCount(); i++) {
            array_selected.add(false);
        }
    }
    /**
     * Changes the mode and redraws but keeps array_selected as it is, unlike setEditable.
     */
    public void setfinishDelete(boolean is_editable) {
        this.is_editable = is_editable;
        notifyDataSetChanged();
    }


    /**
     * Passing true sets every flag to false, and passing false sets every flag to true. Only
     * getItemCount entries are touched, so array_selected must already hold that many.
     */
    public void setSelectAll(boolean is_select_all) {
        this.is_delete_finished = is_select_all;
        //点击全选
        if (is_select_all) {
            for (int i = 0; i < getItemCount(); i++) {
                array_selected.set(i, false);
            }
        } else
            for (int i = 0; i < getItemCount(); i++) {
                array_selected.set(i, true);
            }
        notifyDataSetChanged();
    }

    //选择哪一个
    public boolean selectAt(ViewHolder holder, int index) {
        boolean isSelected;

        if (!array_selected.get(index))
            isSelected = true;
        else
            isSelected = false;
        // Updates the visible checkbox directly instead of redrawing the whole list.
        holder.getCheckBox(R.id.item_check).setChecked(isSelected);
        array_selected.set(index, isSelected);

        return isSelected;
    }

    public ArrayList<Boolean> getArray_selected(){
        return array_selected;
    }

}
