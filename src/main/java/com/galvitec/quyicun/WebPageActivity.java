/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge named superApi to it. The URL,
 * title, autoClose delay and from-main flag come from the launching Intent, or from the saved
 * state when the activity is rebuilt, and onSaveInstanceState writes them back under the same
 * keys. Links outside PathConsts' host and file downloads are handed to the system, and the share
 * button is shown only on URLs containing the sitealpha or sitebeta markers. The page can read the
 * user id, store key-value strings in the h5_values preferences, close the screen, open sharing,
 * or start a login and name a JavaScript function to call afterwards.
 */
package com.galvitec.quyicun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.entity.PathConsts;
import com.entity.ShareContent;
import com.views.LoadingDialog;

import java.io.File;

/**
 * H5活动页
 */
public class WebPageActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Intent extra key holding the page address; StartActivity uses it to pass an ad URL here.
	 */
	public static final String URL = "url";
	public static final String IS_FROM_MAIN = "is_from_main";
	private String url;
	private String title;
	/**
	 * Milliseconds after which the page closes itself; 0 or less leaves it open.
	 */
	private int autoClose;
	private LoadingDialog loadingDialog;
	private String tempTitle;
	private String tempActivityId;
	private boolean mIsFromMain;
	private TextView txt_title;
	private SharedPreferences preference_h5_values;
	private ImageView bt_share, bt_back;
	/**
	 * Marks the LoginActivity result, so onActivityResult knows to call back into the page.
	 */
	private final int requestCode_gotoLogin = 111;
	/**
	 * Name of the page's JavaScript function to call after returning from login.
	 */
	private String afterLogin;
	public static final int PHOTOHRAPH = 1;// 拍照
	private File vFile;
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_web_page);
		// A null bundle means a fresh launch, so values come from the Intent; otherwise they are
		// restored from what onSaveInstanceState saved.
		if (savedInstanceState == null) {//初始打开Activity
			url = getIntent().getStringExtra(URL);
			title = getIntent().getStringExtra("title");
			autoClose = getIntent().getIntExtra("autoClose", 0);
			mIsFromMain = getIntent().getBooleanExtra(IS_FROM_MAIN, false);
		} else {// 被销毁后重建
			url = savedInstanceState.getString(URL);
			title = savedInstanceState.getString("title");
			autoClose = savedInstanceState.getInt("autoClose", 0);
			mIsFromMain = savedInstanceState.getBoolean(IS_FROM_MAIN, false);
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		txt_title = (TextView) findViewById(R.id.txt_title);
		bt_share = (ImageView) findViewById(R.id.bt_share);
		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.gc();
				
				// The screen closes 500 ms after the back button is tapped, not at once.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 500);
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);//启用js
		webView.getSettings().setSupportZoom( true );//支持缩放
		// The page reaches the WebAppInterface methods through window.superApi, and only methods
		// marked @JavascriptInterface are exposed.
		webView.addJavascriptInterface(new WebAppInterface(this),  "superApi");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs 0 to 100, while the activity progress scale runs to 10000,
				// so 50 becomes 5000.
				setProgress(progress * 100);
				if (progress == 100) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				txt_title.setText(title);
			}
			
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// Returning true stops the WebView from loading the URL itself; an address outside
				// the app's host opens in an outside viewer instead.
				if (!url.startsWith(PathConsts.getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
                if (url.startsWith("http") || url.startsWith("https") ) {
					if (url.contains("sitealpha") || url.contains("sitebeta")) {
						bt_share.setVisibility(View.VISIBLE);
					} else {
						bt_share.setVisibility(View.INVISIBLE);
					}
				}
				 // Returning false lets the WebView load same-host URLs itself.
				 return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Notifies the page that the native side is ready once each page finishes loading.
				webView.loadUrl(String.format("javascript:appWebViewHasReady()"));
				if (url.contains("sitealpha") || url.contains("sitebeta")) {
					bt_share.setVisibility(View.VISIBLE);
				} else {
					bt_share.setVisibility(View.INVISIBLE);
				}
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK starts the download handler outside this activity's task.
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// The from_local extra swaps the given URL for the bundled policy page in assets.
		if (getIntent().getBooleanExtra("from_local", false)) {
			webView.loadUrl("file:///android_asset/policy.html");
		} else {
			webView.loadUrl(url);
		}
		preference_h5_values = getSharedPreferences("h5_values", Context.MODE_PRIVATE);//h5 js 缓存
		if (autoClose > 0) {
			new Handler().postDelayed(new Runnable() {

			public void run() {
				finish();

			}}, autoClose);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		if (webView != null) {
			webView.destroy();
			webView.destroyDrawingCache();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == requestCode_gotoLogin) {
			// Runs whatever the login result is. Example: if goToLogin was called with "refresh",
			// the page gets javascript:refresh().
			webView.loadUrl(String.format("javascript:" + afterLogin + "()"));
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(URL, url);
		outState.putString("title", title);
		outState.putInt("autoClose", autoClose);
		outState.putBoolean(IS_FROM_MAIN, mIsFromMain);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is_handled = true;
		// Back steps through the WebView history first and closes the screen only when no earlier
		// page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			is_handled = true;
        } else {
        	is_handled = super.onKeyDown(keyCode, event);
        }
        return is_handled;
	}
	/**
	 * js 调用方法
	 */
	public class WebAppInterface {
		Activity context;
		WebAppInterface(Activity c) {
	        context = c;
	    }
		/**
		 * 获取UserID
		 * @return
		 */
		@JavascriptInterface
		public String getUserInfo() { 
			// Returns an empty string rather than null when no user is logged in.
			return QuyiApplication.current_user != null ? QuyiApplication.current_user.getId() : "";
		}
		
		/**
		 * 关闭自身
		 */
		@JavascriptInterface
		public void closeSelf(){
			finish(); 
		}
		
		@JavascriptInterface
		    public void goToLogin(String after) {
				// Stored so onActivityResult can call the named function once LoginActivity
				// returns.
				afterLogin = after;
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivityForResult(intent,
						requestCode_gotoLogin);
		}
		
		@JavascriptInterface
		public void goToShare(String url, String title, String summary, String img_url, int scope) {
			Intent i = new Intent();
			i.setClass(context, ShareActivity.class);
			ShareContent share = new ShareContent();
			share.setTitle(title);
			share.setType(2);
			share.setSummary(summary);
			share.setImg_url(img_url);
			share.setRedirect_url(url);
			// The shared URL is used as both the redirect target and the id, with share type 2.
			share.setId(url);
			i.putExtra("share", share );
			context.startActivity(i);
			// Passing 0 for both animations opens the share screen without a transition.
			WebPageActivity.this.overridePendingTransition(0,0);
		}
		
		@JavascriptInterface
		public void saveObj(String value, String key) {
			// The argument order is value first, then key; commit writes synchronously before
			// returning.
			SharedPreferences.Editor editor = preference_h5_values.edit();
			editor.putString(key, value);
			editor.commit();
		}
		
		
	    @JavascriptInterface
		public String readObj(String key) {
			// Missing keys read as an empty string.
			return preference_h5_values.getString(key, "");
		}
		
		@JavascriptInterface
		public void removeObj(String key) {
			SharedPreferences.Editor editor = preference_h5_values.edit();
			editor.remove(key);
			editor.commit();
		}
		
		 //js 调用 关闭自身
	     @JavascriptInterface
	     public void jsCloseWebView() {
	    	 context.finish();
	     }
		
	}

	
	
	

}
