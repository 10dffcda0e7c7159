/*
 * Each homepage section row shows its name, a grid of series, a grid of users and a "more" link.
 * The row's click handlers open the player, the personal page or the channel list. Every bind
 * builds new inner adapters and new listeners that capture the bound Homepage.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.entity.Homepage;
import com.galvitec.quyicun.ChannelListActivity;
import com.galvitec.quyicun.MediaPlayerActivity;
import com.galvitec.quyicun.PersonalActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.EasyRecyclerAdapter;
import com.lanvoZo.ViewHolder;

public class HomepageAdapter extends EasyRecyclerAdapter<Homepage> {


/**
 * One Intent is reused for every click in every row, so extras put by earlier clicks stay on it
 * and go out with later launches.
 */
private Intent intent = new Intent();

public HomepageAdapter(Activity context) {
	super(context,R.layout.item_homepage);
}

@Override
protected void onBindDatas(ViewHolder holder, final Homepage data, int position) {
	holder.getTextView(R.id.category_name).setText(data.getName());
	HomePageVideoAdapter videoAdapter = new HomePageVideoAdapter(mContext);
	holder.getUnscrollGridView(R.id.item_grid_video).setAdapter(videoAdapter);
	videoAdapter.setData(data.getSeriesList());
	holder.getUnscrollGridView(R.id.item_grid_video).setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					intent.setClass(mContext, MediaPlayerActivity.class);
					// The same video id is sent as "id", "vid" and "seriesId", along with
					// resource_type 3 and the series name.
					intent.putExtra("id",  data.getSeriesList().get(position).getVideo_id());
					intent.putExtra("vid", data.getSeriesList().get(position).getVideo_id());
					intent.putExtra("seriesId", data.getSeriesList().get(position).getVideo_id());
					intent.putExtra("resource_type", 3);
					intent.putExtra("vname", data.getSeriesList().get(position).getName());
					mContext.startActivity(intent);
				}
			});

	HomePageStarAdapter starAdapter = new HomePageStarAdapter(mContext);
	holder.getUnscrollGridView(R.id.item_grid_star).setAdapter(starAdapter);
	starAdapter.setData(data.getUserList());
	holder.getUnscrollGridView(R.id.item_grid_star).setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Passes the name and id of the tapped user from the section's user list.
					intent.setClass(mContext, PersonalActivity.class);
					intent.putExtra("star_name", data.getUserList().get(position).getName());
					intent.putExtra("star_id", data.getUserList().get(position).getId());
					mContext.startActivity(intent);
				}
			});

	holder.getTextView(R.id.more_series).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the channel list for this section, passing the section name as channel_name.
			intent.setClass(mContext, ChannelListActivity.class);
			intent.putExtra("channel_name", data.getName());
			mContext.startActivity(intent);
		}
	});

}

/**
 * Adds nothing beyond the superclass behaviour.
 */
@Override
protected void onItemViewCreated(ViewHolder holder, int viewType) {
	super.onItemViewCreated(holder, viewType);
}
}
