/*
 * Binds ItemStar entries to the item_channel_star layout in a recycler list. Each row shows the
 * entry's name and a round, center-cropped image loaded through GlideUtil, and tapping the row's
 * container opens PersonalActivity with the entry's id and name as extras.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.entity.ItemStar;
import com.galvitec.quyicun.PersonalActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.EasyRecyclerAdapter;
import com.lanvoZo.ViewHolder;
import com.util.GlideUtil;

public class CategoryItemAdapter extends EasyRecyclerAdapter<ItemStar> {

    public CategoryItemAdapter(Activity context)
    {
        super(context, R.layout.item_channel_star);
    }

    @Override
    protected void onBindDatas(ViewHolder holder, final ItemStar data, int position) {
        holder.getTextView(R.id.star_name).setText(data.getName());
        GlideUtil.showRoundAsBitmapWithCenterCrop(mContext,data.getImage(),holder.getImageView(R.id.star_image));
        // The listener captures the final data parameter, so a tap launches with the values of the
        // entry this holder was last bound to, even after the holder is reused.
        holder.getLinearLayout(R.id.item_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,PersonalActivity.class);
                intent.putExtra("star_id",data.getId());
                intent.putExtra("star_name",data.getName());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected  void onItemViewCreated(ViewHolder holder, int viewType)
    {
        super.onItemViewCreated(holder,viewType);
    }
}
