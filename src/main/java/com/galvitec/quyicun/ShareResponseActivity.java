/*
 * Sends the share content to Weibo through the Weibo SDK. onCreate restores the ShareContent from
 * the "share" extra or from saved state, registers with the Weibo client, and finishes if the
 * client is missing or there is no content. It builds the text, appending the redirect URL for
 * type 1. If an image URL exists, it loads that image with Glide into an off-screen ImageView and
 * sends once the bitmap or the launcher icon is attached; otherwise it sends the text alone. The
 * Weibo client returns through onNewIntent, whose handler calls onResponse, which finishes the
 * activity.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.BaseNormalActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.entity.PathConsts;
import com.entity.ShareContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.util.MyToast;

public class ShareResponseActivity extends BaseNormalActivity implements IWeiboHandler.Response{
	private IWeiboShareAPI  mWeiboShareAPI ;
	private ShareContent share_content ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			share_content = (ShareContent) getIntent().getSerializableExtra("share");
		}else {
			share_content = (ShareContent) savedInstanceState.getSerializable("share_content") ;
		}
		 // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
       // When Weibo is not installed the user sees a toast and the activity closes.
       boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
   	mWeiboShareAPI.getWeiboAppSupportAPI();
   	// A missing client ends the activity with a toast before the content is even checked.
   	if (!isInstalledWeibo) {
   			MyToast.makeText(this, "没有微博客户端，请先安装", Toast.LENGTH_LONG).show() ;
   			finish();
   		}else {
   			if(share_content == null){
   				finish();
   			}else {
   				String title="曲艺村" ;
   				// Type 1 sends a sentence with the content title and the redirect URL appended.
   				// Other types send the default title.
   				switch (share_content.getType()) {
   				case 1:
   					String str = "我正在#曲艺村#看《"+share_content.getTitle()+"》快来跟我一起看吧!"+share_content.getRedirect_url() ;
   					title = str == null?PathConsts.GOV_URL:str ;
   					break;

   				default:
   					break;
   				}
   				final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
   				weiboMessage.textObject = getTextObj(title);
   				String img_url ;
   				// The thumbnail URL is preferred, with the full image URL as the fallback.
   				img_url = share_content.getImg_thumb_url() == null?share_content.getImg_url():share_content.getImg_thumb_url();
   				// With no image URL the text alone is sent.
   				if(img_url != null){
   					final ImageObject imageObject = new ImageObject() ;
   					ImageView temp_image = new ImageView(this) ;
   					// The ImageView is never attached to a window. Its 400x400 layout params only
   					// give Glide a target and a size to load at.
   					ViewGroup.LayoutParams image_params = new ViewGroup.LayoutParams(400, 400) ;
   					temp_image.setLayoutParams(image_params);
   					Glide.with(this).load(img_url).asBitmap().into(new BitmapImageViewTarget(temp_image){
   						@Override
   						protected void setResource(Bitmap resource) {
   							
   							// The send waits for the load to finish, so an image-bearing message
   							// never goes out before its bitmap is set. A null resource is replaced
   							// by the launcher icon.
   							if (resource == null) {
   								resource = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
   							}
   							imageObject.setImageObject(resource);
   							weiboMessage.mediaObject = imageObject;
   							sendToWeibo(weiboMessage);
   						}

   						@Override
   						public void onLoadFailed(Exception e, Drawable errorDrawable) {
   							// A failed load is routed through setResource(null), so the share
   							// still goes out, carrying the launcher icon.
   							setResource(null);
   						}
   					});
   				}else {
   					sendToWeibo(weiboMessage);
   				}
   			}
   		}
   }
   private void sendToWeibo(WeiboMultiMessage weiboMessage) {
       SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
       // A millisecond timestamp serves as the transaction id for this request.
       request.transaction = String.valueOf(System.currentTimeMillis());
       request.multiMessage = weiboMessage;
       mWeiboShareAPI.sendRequest(this, request);
   }
   // 设置文本
   private TextObject getTextObj(String str) {
       TextObject mTextObject = new TextObject();
       mTextObject.text = str;
       return mTextObject;
   }
   @SuppressWarnings("deprecation")
	private ImageObject getImageObj(int id_drawable) {
       ImageObject mImageObject = new ImageObject();
       Bitmap mBitmap = BitmapFactory.decodeResource(getResources() ,id_drawable);  
       mImageObject.setImageObject(mBitmap);
       return mImageObject;
   }
/**
 * Returns as soon as the load is started. When Glide loads in the background, the bitmap may be
 * set only after the caller already holds the object. The 50x50 params set the load size.
 */
private ImageObject getImageObj(final String url){
	   final ImageObject imageObject = new ImageObject() ;
	   ImageView temp_image = new ImageView(this) ;
	   ViewGroup.LayoutParams image_params = new ViewGroup.LayoutParams(50, 50) ;
	   temp_image.setLayoutParams(image_params);
	   Glide.with(this).load(url).asBitmap().into(new BitmapImageViewTarget(temp_image){
		@Override
		protected void setResource(Bitmap resource) {
			if (resource == null) {
				resource = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
			}
			imageObject.setImageObject(resource);
		}  
	   });
	   return imageObject;
   }
   private ImageObject getImageObj(Bitmap bitmap){
	   ImageObject imageObject = new ImageObject() ;
	   imageObject.setImageObject(bitmap);
	   return imageObject ;
   }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns to this activity here after a share. handleWeiboResponse parses
		// the intent and calls onResponse on this activity.
		Log.w("test", "ShareResponseActivity onNewIntent");

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，在此接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.w("test", "ShareResponseActivity onResponse");
		// Every result code, including ones not listed, ends in finish().
		switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            break;
        }
		finish();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the key that onCreate reads when the activity is recreated.
		outState.putSerializable("share_content", share_content);
	}
	
}
