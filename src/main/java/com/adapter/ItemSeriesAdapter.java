/*
 * Binds Series items into a load-more grid cell. Each bind sizes the cover from the screen width
 * read in the constructor, loads the picture through GlideUtil and sets the name. It then wires a
 * click that opens MediaPlayerActivity for that series, sending the same video id under three
 * extras with resource_type fixed at 3.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Series;
import com.galvitec.quyicun.MediaPlayerActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.lanvoZo.ViewHolder;
import com.util.GlideUtil;
import com.util.ViewUtil;

public class ItemSeriesAdapter extends LoadMoreAdapter<Series> {


    private Activity mActivity;

    private ViewGroup.LayoutParams layoutParams;

    /**
     * Screen width in pixels, read once in the constructor and never reassigned afterwards.
     */
    private int image_width = 0;


    public ItemSeriesAdapter(Activity context) {
        super(context, R.layout.item_series);
        this.mActivity = context;
        this.image_width = ViewUtil.getScreenWidth(mActivity);
    }


    @Override
    protected void onBindDatas(ViewHolder holder, final Series data, int position) {
        ImageView item_cover = (ImageView) holder.getView(R.id.item_image);
        TextView show_title = (TextView) holder.getView(R.id.video_name);
        layoutParams = item_cover.getLayoutParams();
         // Three covers per row after taking 40 px off the screen width. On a 1080 px screen each
         // cover is (1080-40)/3 = 346 px wide and 1080*4/9 = 480 px tall.
         layoutParams.width =(image_width-40)/3;
        layoutParams.height =image_width * 4 / 9;
        item_cover.setLayoutParams(layoutParams);

        GlideUtil.showAsBitmapWithCenterCrop(mActivity,data.getPic(),item_cover);
        show_title.setText(data.getName());
        // The listener captures this bind's final data, so a recycled cell opens whichever series
        // it was most recently bound to.
        item_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, MediaPlayerActivity.class);
                intent.putExtra("id", data.getVideo_id());
                intent.putExtra("vid", data.getVideo_id());
                intent.putExtra("seriesId", data.getVideo_id());
                intent.putExtra("resource_type", 3);
                intent.putExtra("vname",data.getName());
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    protected void onItemViewCreated(ViewHolder holder, int viewType) {
        super.onItemViewCreated(holder, viewType);
    }
}
