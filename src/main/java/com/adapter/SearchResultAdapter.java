/*
 * Binds Series search results into a load-more list and colors the part of each name that matches
 * the search text. Each row shows duration and update time and sizes its cover to a fixed ratio of
 * the screen. A click opens MediaPlayerActivity with the video id as a String under three keys,
 * plus the whole Series object.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.bean.Series;
import com.galvitec.quyicun.MediaPlayerActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.lanvoZo.ViewHolder;
import com.util.GlideUtil;
import com.util.ViewUtil;

public class SearchResultAdapter extends LoadMoreAdapter<Series> {

    private Activity mActivity;
    /**
     * A shared Intent; every click overwrites all its extras before starting the activity.
     */
    private Intent intent = new Intent();

    private RelativeLayout.LayoutParams layoutParams_series;

    private int series_image_width = 0;

    public SearchResultAdapter(Activity context) {
        super(context, R.layout.item_my_search);
        this.mActivity = context;
        // The cover is 2/5 of the screen wide and 6/9 of that tall, so a 1080 px screen gives 432
        // by 288.
        series_image_width = ViewUtil.getScreenWidth(mActivity) * 2 / 5;
        layoutParams_series = new RelativeLayout.LayoutParams(series_image_width, series_image_width * 6 / 9);
    }

    /**
     * Only delegates to the base class; the returned text is what onBindDatas searches for and
     * colors.
     */
    @Override
    public String getSearchContent() {
        return super.getSearchContent();
    }




    @Override
    protected void onBindDatas(final ViewHolder holder, final Series data, int position) {
        ForegroundColorSpan redSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.navigation_color));
        SpannableStringBuilder builder = new SpannableStringBuilder(data.getName());
        // indexOf finds only the first match. For name "abcab" and search "ab" it returns 0, so
        // characters 0 to 2 are colored and the second "ab" is not. A result of -1 means no match,
        // and the plain name is shown.
        int chageTextColor_index = data.getName().indexOf(getSearchContent());
        if (chageTextColor_index != -1) {
            // SPAN_EXCLUSIVE_EXCLUSIVE leaves any text inserted at either edge of the span
            // uncolored.
            builder.setSpan(redSpan, chageTextColor_index, chageTextColor_index + getSearchContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getTextView(R.id.video_name).setText(builder);
        } else {
            holder.getTextView(R.id.video_name).setText(data.getName());
        }
        holder.getTextView(R.id.video_duration).setText(data.getDuration());

        holder.getTextView(R.id.video_update).setText(data.getUpdateTime());
        holder.getImageView(R.id.video_image).setLayoutParams(layoutParams_series);

        GlideUtil.showAsBitmapWithCenterCrop(mActivity,data.getPic(),holder.getImageView(R.id.video_image));

        holder.getView(R.id.layout_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mActivity, MediaPlayerActivity.class);
                intent.putExtra("id", String.valueOf(data.getVideo_id()));
                intent.putExtra("vid", String.valueOf(data.getVideo_id()));
                intent.putExtra("seriesId", String.valueOf(data.getVideo_id()));
                intent.putExtra("resource_type", 3);
                intent.putExtra("vname", data.getName());
                intent.putExtra("Series",data);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    protected void onItemViewCreated(ViewHolder holder, int viewType) {
        super.onItemViewCreated(holder, viewType);
    }
}
