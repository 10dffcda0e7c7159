/*
 * Shows Series items as cards and hands a tapped item to the hosting player screen. Each
 * thumbnail's size is worked out from the screen width, its image is loaded through GlideUtil, and
 * its text fields are filled. The constructor casts the context to MediaPlayerActivity, so this
 * adapter can only be created from that activity, or the cast throws.
 */
package com.adapter;

import android.app.Activity;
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

public class VideoRecListAdapter extends LoadMoreAdapter<Series> {
private int item_width;
private int item_height;
private MediaPlayerActivity activity;
private RelativeLayout.LayoutParams layoutParams;

public VideoRecListAdapter(Activity context) {
	super(context, R.layout.item_series);
	activity = (MediaPlayerActivity)context;
	// The width is half of the screen width less 10 pixels, and the height keeps a 32:21 ratio
	// using integer division; for a 1080-pixel screen, 1070/2 = 535 and 535*21/32 = 351.
	item_width = (ViewUtil.getScreenWidth(context)-10)/2;
	item_height = item_width * 21 /32;
}

@Override
protected void onBindDatas(ViewHolder holder, final Series data, int position) {
	final ImageView iconView = holder.getImageView(R.id.item_image);
	// The one field is reused on every bind; the cast requires the image's parent to be a
	// RelativeLayout.
	layoutParams = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
	layoutParams.width = item_width;
	layoutParams.height = item_height;
	iconView.setLayoutParams(layoutParams);
	GlideUtil.showAsBitmapWithCenterCrop(mContext, data.getPic(), iconView);
	holder.getTextView(R.id.video_duration).setText(data.getDuration());
	holder.getTextView(R.id.video_format).setText(data.getVideo_format());
	holder.getTextView(R.id.video_name).setText(data.getName());
	holder.getTextView(R.id.video_upload_time).setText(data.getUpdateTime());
	holder.getView(R.id.layout_item).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToPlay(data);
		}
	});
}
private void goToPlay(final Series data) {
	// Loads the item into the already open player activity instead of starting a new screen.
	activity.loadNewVideo(data.getVideo_id(), data.getVideo_id(), data.getName());
}

}
