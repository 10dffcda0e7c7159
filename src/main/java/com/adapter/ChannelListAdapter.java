/*
 * Shows Series entries as video cards in a LoadMoreAdapter list. The constructor computes one
 * thumbnail width and height from the screen width, and every bind applies that size. Binding also
 * fills the duration, format, name and update time and shows or hides a watched badge. Its click
 * listener hands the entry to goToPlay, which builds and starts a MediaPlayerActivity intent.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bean.Series;
import com.galvitec.quyicun.MediaPlayerActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.lanvoZo.ViewHolder;
import com.util.GlideUtil;
import com.util.ViewUtil;

public class ChannelListAdapter extends LoadMoreAdapter<Series> {
    private RelativeLayout.LayoutParams layoutParams;
    private int item_width;
    private int item_height;

    public ChannelListAdapter(Activity context)
    {
        super(context,R.layout.item_series);
        // Subtracts 10 px, halves the rest for two cards per row, then applies a 32:21 aspect
        // ratio. On a 1080 px screen the width is (1080-10)/2 = 535 and the height is 535*21/32 =
        // 351 after integer division.
        item_width=(ViewUtil.getScreenWidth(context)-10)/2;
        item_height=item_width*21/32;
    }

    @Override
    protected void onBindDatas(ViewHolder holder, final Series data, int position) {
        ImageView iconView=holder.getImageView(R.id.item_image);
        layoutParams=(RelativeLayout.LayoutParams)iconView.getLayoutParams();
        layoutParams.width=item_width;
        layoutParams.height=item_height;
        iconView.setLayoutParams(layoutParams);
        GlideUtil.showAsBitmapWithCenterCrop(mContext,data.getPic(),iconView);
        holder.getTextView(R.id.video_duration).setText(data.getDuration());
        holder.getTextView(R.id.video_format).setText(data.getVideo_format());
        holder.getTextView(R.id.video_name).setText(data.getName());
        holder.getTextView(R.id.video_upload_time).setText(data.getUpdateTime());
        // Both branches set visibility, so a recycled holder never keeps the badge state of the
        // row it showed before. GONE, unlike INVISIBLE, also frees the badge's space.
        if(data.isHas_watched())
          holder.getTextView(R.id.video_has_watched).setVisibility(View.VISIBLE);
        else
            holder.getTextView(R.id.video_has_watched).setVisibility(View.GONE);
        holder.getView(R.id.layout_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPlay(data);
            }
        });
    }

    private void goToPlay(Series data)
    {
        Intent intent = new Intent();
        intent.setClass(mContext, MediaPlayerActivity.class);
        // The same video id goes under three keys, together with a fixed resource_type of 3.
        intent.putExtra("id", data.getVideo_id());
        intent.putExtra("vid", data.getVideo_id());
        intent.putExtra("seriesId", data.getVideo_id());
        intent.putExtra("resource_type", 3);
        intent.putExtra("vname", data.getName());
        mContext.startActivity(intent);
    }
}
