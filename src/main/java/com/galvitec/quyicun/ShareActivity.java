/*
 * Shows a share panel for a ShareContent and sends it to QQ friends, Qzone, the WeChat timeline or
 * a WeChat chat, or passes it on to ShareResponseActivity for Weibo. onCreate reads the content
 * from the "share" extra or from saved state, binds views, animates the panel in, and sets the
 * title and desc fields that every share method reads later. Type 1 replaces those fields with a
 * fixed invitation text built around the content title. A click reaches onItemClick, which calls
 * one share method and then finishes. QQ results go to the shared qqShareListener, and WeChat
 * thumbnails come from the image shown in show_wx_img.
 */
package com.galvitec.quyicun;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.BaseNormalActivity;
import com.entity.ShareContent;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.util.GlideUtil;
import com.util.MyToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareActivity extends BaseNormalActivity{
	private ImageView show_wx_img;
	private ShareContent share_content;
	/**
	 * Target thumbnail width in pixels for getScaledBitmap; the height follows the source aspect
	 * ratio.
	 */
	public static final int THUMB_SIZE = 100;
	/**
	 * Defaults only: onCreate overwrites both from the share content before any share method can
	 * read them.
	 */
	private String title="曲艺村",desc="";
	private ClipboardManager clipboard ;
	private ClipData clip ;
	/**
	 * Created by the first QQ share in this activity instance and reused by any later QQ share.
	 */
	private Tencent mTencent;
	private LinearLayout layout_up;
	/**
	 * Created and registered by whichever WeChat share runs first, then reused.
	 */
	private IWXAPI wx_api;
	private Activity activity_context ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar is requested only from KitKat (API 19) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_share);
		activity_context = this ;
		// A fresh launch reads the intent extra "share". A recreated activity reads the copy that
		// onSaveInstanceState stored under "share_content".
		if (savedInstanceState == null) {
			share_content = (ShareContent) getIntent().getSerializableExtra("share");
		}else {
			share_content = (ShareContent) savedInstanceState.getSerializable("share_content") ;
		}
		// Without content there is nothing to share, so the activity closes before views are
		// bound. Code below this point can assume share_content is non-null.
		if (share_content == null) {
			finish();
			return;
		}
		// initView assigns layout_up, so it must run before animationShow uses it.
		initView();
		// The panel slides up from 300 px below its resting place while it fades in.
		animationShow(layout_up, 300);
		title = share_content.getTitle();
		desc = share_content.getSummary();
		if (share_content == null) {
			finish();
		}else {
			// For type 1, the content's title and summary are replaced by a fixed lead-in and a
			// sentence quoting the content title. Other types keep the values set just above.
			switch (share_content.getType()) {
			case 1:
				title="快来看" ;
				desc=" 我正在#曲艺村#看《"+share_content.getTitle()+"》快来跟我一起看吧！" ;
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Plays translation and fade together; the translationX pair 0 to 0 leaves the horizontal
	 * position unchanged. The duration is 300 ms for layout_up and 600 ms for any other view,
	 * whatever start_position is.
	 */
	private void animationShow(View inView,int start_position){
		inView.setVisibility(View.VISIBLE);
		AnimatorSet enterSet = new AnimatorSet();
		enterSet.playTogether(ObjectAnimator.ofFloat(inView, "translationX", new float[]{0, 0}),
				ObjectAnimator.ofFloat(inView, "translationY", new float[]{start_position, 0}),
				ObjectAnimator.ofFloat(inView, "alpha", new float[]{0, 1}));
		enterSet.setInterpolator(new AccelerateDecelerateInterpolator());
		if(inView.getId() == R.id.layout_up){
			enterSet.setDuration(300);
		}else {
			enterSet.setDuration(600);
		}
		enterSet.start();
	}
	@SuppressWarnings("deprecation")
	private void initView() {
		show_wx_img = (ImageView) findViewById(R.id.show_wx_img) ;
		// The WeChat share methods later read this view's drawable as their thumbnail. If no
		// BitmapDrawable is present yet, they decode the launcher icon instead.
		GlideUtil.showWithGifAsBitmap(this, share_content.getImg_url(), show_wx_img) ;
		layout_up = (LinearLayout) findViewById(R.id.layout_up);
		// Tapping layout_top closes the panel with no exit animation.
		findViewById(R.id.layout_top).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		if (share_content == null) {
			finish();
		}
	}
	/**
	 * Dispatches on the clicked view id, and each branch finishes this activity right after
	 * starting its share. Ids not listed do nothing.
	 */
	public void onItemClick(View v)
	{
		switch (v.getId())
		{
			case R.id.share_to_weibo:{
				// Reuses the launching intent, so ShareResponseActivity receives the same "share"
				// extra.
				Intent intent = getIntent() ;
				intent.setClass(this, ShareResponseActivity.class) ;
				startActivity(intent);
				finish();
				break;
			}
			case R.id.share_to_qq_zone :
			{
				String img_url ;
				ArrayList<String> imageUrls = new ArrayList<String>();
				// The thumbnail URL is preferred and the full URL is the fallback. img_url only
				// decides whether the list gets an entry; the entry added is getImg_url().
				img_url = share_content.getImg_thumb_url() == null?share_content.getImg_url():share_content.getImg_thumb_url();
				if (img_url != null) {
					imageUrls.add(share_content.getImg_url());
				}
				shareToQQZone( imageUrls,share_content.getRedirect_url());
				finish();
				break ;
			}
			case R.id.share_to_qq_friend:
			{
				shareToQQFriend(share_content.getImg_url(),share_content.getRedirect_url());
				finish();
				break ;
			}
			case R.id.share_qq_weixinfriend:
			{
				shareToWXFriends(share_content.getRedirect_url());
				finish();
				break ;
			}
			case R.id.share_to_weixin :
			{
				shareToWX(share_content.getRedirect_url());
				finish();
				break ;
			}
		}
	}

	/**
	 * Used by both QQ share calls and by onActivityResult. Each outcome only shows a short toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			MyToast.makeText(ShareActivity.this, "取消分享，\n", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object response) {
			MyToast.makeText(ShareActivity.this, "分享成功，\n", Toast.LENGTH_SHORT).show();

		}
		@Override
		public void onError(UiError e) {
			MyToast.makeText(ShareActivity.this, "分享失败，\n", Toast.LENGTH_SHORT).show();
		}
	};
	/*新Intent处理*/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only redraws the window. The new intent is not read, so share_content keeps its value
		// from onCreate.
		getWindow().getDecorView().invalidate();
	}

	/*QQ好友分享*/

	private void  shareToQQFriend(String img_url,String redirect_url)
	{
		  if (mTencent == null) {
	            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",ShareActivity.this);
	        }
	        final Bundle params = new Bundle();
	        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);//标题
	        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, redirect_url);  // 内容地址.分享内容接受网址
	        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);  // 内容,描述

	        // The image is optional; without it QQ receives only the title, target URL and
	        // summary.
	        if (img_url != null) {
	            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img_url);  // 图片地址
	        }
	        mTencent.shareToQQ(ShareActivity.this, params, qqShareListener);
	}

	/*QQ空间分享*/
	private void shareToQQZone(ArrayList<String> imageUrls,String redirect_url)
	{
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",ShareActivity.this);
        }

        final Bundle params_qzone = new Bundle();
        params_qzone.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);//标题
        params_qzone.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, desc);  // 描述
        params_qzone.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, redirect_url);  // 跳转URL
        // The list is attached only when non-empty. The list from onItemClick is empty when both
        // image URLs are null.
        if (imageUrls != null && imageUrls.size()>0) {
            params_qzone.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);  // 图片路径
        }
        mTencent.shareToQzone(ShareActivity.this, params_qzone, qqShareListener);
	}

	
	/*微信朋友圈分享*/
	private void shareToWXFriends(String redirect_url)
	{
		 if(wx_api == null){
	          wx_api = WXAPIFactory.createWXAPI(ShareActivity.this, "YOUR_WECHAT_APP_ID",true);
		   wx_api.registerApp("YOUR_WECHAT_APP_ID");
		 }
		 WXWebpageObject webpage = new WXWebpageObject();
		 webpage.webpageUrl = redirect_url;
		 WXMediaMessage msg = new WXMediaMessage(webpage);
		 // The timeline message joins title and summary into msg.title and leaves the description
		 // empty.
		 msg.title = title+desc;
		 msg.description = "";

		 Bitmap thumb = null ;
		   Drawable drawable = show_wx_img.getDrawable();
		   // Only a BitmapDrawable yields a bitmap. Any other drawable type, or none, leaves thumb
		   // null, so the launcher icon is decoded instead.
		   if(drawable instanceof BitmapDrawable){
		    thumb = ((BitmapDrawable) show_wx_img.getDrawable()).getBitmap();
		   }
		  if (thumb==null) {
		   thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		  }
		  msg.setThumbImage(getScaledBitmap(thumb,THUMB_SIZE));
		  SendMessageToWX.Req req = new SendMessageToWX.Req();
		  // WXSceneTimeline selects the timeline. shareToWX leaves scene unset, so its request
		  // uses the request's default scene.
		  req.scene = SendMessageToWX.Req.WXSceneTimeline; 
		  // A millisecond timestamp serves as the transaction id. It differs between requests
		  // unless two are issued in the same millisecond.
		  req.transaction = System.currentTimeMillis()+"";
		  req.message = msg;
		  wx_api.sendReq(req);
	}
	
	/**
	 * 分享给微信好友
	 */
	private void  shareToWX(String redirect_url)
	{
		  if(wx_api == null){
		    wx_api = WXAPIFactory.createWXAPI(ShareActivity.this, "YOUR_WECHAT_APP_ID",true);
		    wx_api.registerApp("YOUR_WECHAT_APP_ID");
		  }
		  WXWebpageObject webpage = new WXWebpageObject();
		  webpage.webpageUrl = redirect_url;
		  WXMediaMessage msg = new WXMediaMessage(webpage);
		  // Unlike the timeline share, the chat message keeps the title and summary in separate
		  // fields.
		  msg.title = title ;
		  msg.description = desc ;
		  Bitmap thumb = null ;
		  Drawable drawable = show_wx_img.getDrawable();
		  if(drawable instanceof BitmapDrawable){
		   thumb = ((BitmapDrawable) show_wx_img.getDrawable()).getBitmap();
		  }
		  if (thumb==null) {
			  thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		  }
		  msg.setThumbImage(getScaledBitmap(thumb,THUMB_SIZE));
		  SendMessageToWX.Req req = new SendMessageToWX.Req();
		  req.transaction = System.currentTimeMillis() + "";
		  req.message = msg;
		  wx_api.sendReq(req);
	}


	/**
	 * 缩放图片
	 * @param bitmap
	 * @param thumb_width
	 * @return
	 */
	private Bitmap getScaledBitmap(Bitmap bitmap,int thumb_width) {
		// One factor, derived from the width, scales both axes, so the aspect ratio holds. For
		// example, a 400x300 bitmap with thumb_width 100 gives a scale of 0.25 and a 100x75
		// result.
		float scale_value = thumb_width  * 1.0f / bitmap.getWidth() ;
		int w = bitmap.getWidth() ;
		int h = bitmap.getHeight() ;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_value, scale_value);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
	/**
	 * 压缩图片
	 * @param bitmap
	 * @return
	 */
	private Bitmap getScaledBitmap(Bitmap bitmap) {
		// Fixed 150 px target width; for example, 600x400 gives a scale of 0.25 and a 150x100
		// bitmap.
		float scale_value = 150.0f / bitmap.getWidth() ;
		int w = bitmap.getWidth() ;
		int h = bitmap.getHeight() ;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_value, scale_value);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		newbmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);   
		// Integer division means the loop stops once the JPEG is below 31 KB. For example, 31743
		// bytes gives 30, which is not above 30. The first pass repeats quality 100, then quality
		// drops to 90, 80 and so on.
		int options = 100; 
		while ( baos.toByteArray().length / 1024>30) {   
			baos.reset();   
			newbmp.compress(Bitmap.CompressFormat.JPEG, options, baos);  
			options -= 10;  
		} 
		return newbmp; 
	}  
	/**
	 * Encodes as PNG, which ignores the quality argument. Recycling happens after compression, so
	 * the bytes are already in output when the bitmap is released.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the content under the key that onCreate reads on recreation.
		outState.putSerializable("share_content", share_content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only QQ share results with RESULT_OK are passed to the SDK listener; any other request
		// or result code is ignored.
		if (requestCode == Constants.REQUEST_QQ_SHARE && resultCode == RESULT_OK)
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The explicit finish allows overridePendingTransition to remove the exit animation.
		finish();
		overridePendingTransition(0, 0);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
