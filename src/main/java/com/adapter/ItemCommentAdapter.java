/*
 * Binds each comment to a row that shows the sender's round avatar, username, text and creation
 * time. Paging behaviour comes from LoadMoreAdapter, and the Activity is kept for GlideUtil image
 * loading.
 */
package com.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bean.CommentInfo;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.lanvoZo.ViewHolder;
import com.util.GlideUtil;

public class ItemCommentAdapter extends LoadMoreAdapter<CommentInfo>{
private Activity mActivity;

public ItemCommentAdapter(Activity context) {
	super(context,R.layout.item_comment);
	mActivity=context;
}

@Override
protected void onBindDatas(ViewHolder holder, CommentInfo data, int position) {
	ImageView item_cover = (ImageView) holder.getView(R.id.item_image);
	// Reads head_pic from the comment's from_user, so every comment needs a sender object.
	GlideUtil.showRoundAsBitmapWithCenterCrop( mActivity, data.getFrom_user().getHead_pic(),item_cover);
	holder.getTextView(R.id.item_title).setText(data.getFrom_user().getUsername());
	holder.getTextView(R.id.item_content).setText(data.getContent());
	holder.getTextView(R.id.item_time).setText(data.getCreate_time());
}

@Override
protected void onItemViewCreated(ViewHolder holder, int viewType) {
	super.onItemViewCreated(holder, viewType);
}


}
