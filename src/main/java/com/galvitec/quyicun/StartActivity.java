/*
 * Shows a full-screen splash, then loads a startup ad and finally opens MainActivity and finishes.
 * After a 2000 ms logo delay, loadAd fetches the ad JSON from the server, or from a disk cache
 * when offline, and hands it to parseResult. The ad can show an image, open a target screen when
 * tapped, or shorten the wait. Every path to the main screen goes through setScheduleTime, which
 * keeps one pending Timer in the shared timer field and replaces it on each call. onResume sets
 * the first deadline, and ad callbacks, the skip button and ad taps cancel or reschedule it.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseNormalActivity;
import com.bean.Ad;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.util.FileDownloadUtil;
import com.util.GlideUtil;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 启动页面
*/
public class StartActivity extends BaseNormalActivity {
	private boolean is_clicked = false;
	private ImageView img_welcome;
	private SharedPreferences preferences_is_first;
	private Ad ad;
	private Timer timer;
	private View bt_skip;
	/**
	 * Milliseconds before the ad is requested, and also the fallback delay when the ad image
	 * yields no bitmap.
	 */
	private int during_logo = 2000;//LOGO显示时间
    /**
     * Milliseconds the splash waits on the first onResume before opening the main screen, unless
     * an ad result or a tap changes the timer first.
     */
    private int during_img = 5000;//图片停留时间
	/**
	 * Lets onResume tell the first showing apart from a return from an ad target screen.
	 */
	private boolean is_first_resume = true;
	private boolean is_first_new_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_start);
		preferences_is_first = getSharedPreferences("preferences_is_first", MODE_PRIVATE);
		img_welcome = (ImageView) findViewById(R.id.img_welcome);
		bt_skip = findViewById(R.id.bt_skip);
		img_welcome.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")

			@Override
			public void onClick(View v) {
				is_clicked = true;
				// A tap does nothing until parseResult has built an ad with a non-empty id;
				// depending on the type, the id is used as a URL, a video id or a person id.
				if (ad != null  && !"".equals(ad.getId())) {
					if("1".equals(ad.getType())) {//不可触发
						img_welcome.setOnClickListener(null);
					} else if("2".equals(ad.getType())) {// 跳转一个url
						Intent intent = new Intent();
						intent.setClass(StartActivity.this, WebPageActivity.class);
						intent.putExtra(WebPageActivity.URL, ad.getId());
						startActivity(intent);
						// Cancelling the pending jump keeps the main screen from opening over the
						// ad target; when the user comes back, onResume reschedules it with a 1000
						// ms delay.
						if (timer != null) {
							 try {
								timer.cancel();
								timer.purge();
								timer = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						img_welcome.setOnClickListener(null);
					} else if("3".equals(ad.getType())) {// 用系统打开链接
						try {
							Uri uri = Uri.parse(ad.getId());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
					        startActivity(it);
							 if (timer != null) {
								 try {
									timer.cancel();
									timer.purge();
									timer = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							img_welcome.setOnClickListener(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if("4".equals(ad.getType())) {// 播放视频
						try {
							Intent intent = new Intent();
							intent.setClass(StartActivity.this, MediaPlayerActivity.class);
							intent.putExtra("id", ad.getId());
							intent.putExtra("vid", ad.getId());
							intent.putExtra("seriesId", ad.getId());
							intent.putExtra("resource_type", 3);
							intent.putExtra("vname", ad.getName());
							startActivity(intent);
							 if (timer != null) {
								 try {
									timer.cancel();
									timer.purge();
									timer = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							img_welcome.setOnClickListener(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else if("5".equals(ad.getType())) {// 个人主页
						try {
							Intent intent = new Intent();
							intent.setClass(StartActivity.this, PersonalActivity.class);
							intent.putExtra("star_id", ad.getId());
							intent.putExtra("star_name", ad.getName());
							startActivity(intent);
							 if (timer != null) {
								 try {
									timer.cancel();
									timer.purge();
									timer = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							img_welcome.setOnClickListener(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		bt_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // A zero delay makes the Timer open the main screen at once.
				 setScheduleTime(0);
			}
		});
        if (NetworkUtil.dataConnected(StartActivity.this) && !NetworkUtil.isWifi(StartActivity.this)) {
			MyToast.makeText(this, "您现在正在使用移动网络，请注意流量", Toast.LENGTH_SHORT).show();
		}
        // By the time this runs, onResume has already scheduled the 5000 ms fallback, so the ad
        // request races against that deadline.
        new Handler().postDelayed(new Runnable() {
			
			public void run() {
				loadAd();
			}
		}, during_logo);
	}
	
	private void loadAd() {
		// When offline, the last successful response cached on disk is replayed; with no cache,
		// nothing is parsed and the onResume timer alone moves on.
		if (!NetworkUtil.dataConnected(this)) {
			String cachedJson  = FileDownloadUtil.getDataFromDisk("welcome.json");
			if (!TextUtils.isEmpty(cachedJson)) {
				parseResult(JSON.parseObject(cachedJson));
			}
			
		} else {
			OkHttpUtils
			.post()
			.url(PathConsts.getUrlAd())
			.tag("welcome")
			.build()
			.execute(new com.http.okhttp.callback.Callback() {

				@Override
				public Object parseNetworkResponse(Response response)
						throws Exception {
					return JSON.parseObject(response.body().string());
				}

				// Request failures are ignored, so the timer set in onResume remains the way
				// forward.
				@Override
				public void onError(Call call, Exception e) {
				}

				@Override
				public void onResponse(Object response) {
					final JSONObject jsonObject = (JSONObject) response;
					parseResult(jsonObject);
					// The response is written to the welcome.json cache on a separate thread, so
					// the disk write does not block the callback thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							FileDownloadUtil.cacheResult("welcome.json",  jsonObject.toString());
						}
					}).start();
				}

				@Override
				public void onAfter() {
					super.onAfter();
				}
			});
			
			
			
		}
	}
	
	/**
	 * Cancels any pending timer before starting a new one, so the latest call alone decides when
	 * the main screen opens. The method is synchronized on the activity, so two callers cannot
	 * interleave their replacement of the timer field.
	 */
	private synchronized void setScheduleTime(long length) {
		// Once the main screen is opened and this one finishes, a late ad answer opens nothing more.
		if (isFinishing()) {
			return;
		}
		if (timer != null) {
			 try {
				timer.cancel();
				timer.purge();
				timer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		timer = new Timer();
		// The task runs on the Timer's own background thread, not the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				preferences_is_first.getInt("version_code", 0);
				Intent intent_main = new Intent();
				intent_main.setClass(StartActivity.this, MainActivity.class);
				// Stores the current app version under version_code before the main screen starts.
				preferences_is_first.edit().putInt("version_code", QuyiApplication.appVersion).commit();
				startActivity(intent_main);
				finish();
			}
		}, length);
	}
	
	/**
	 * 解析请求结果
	 * @param json
	 */
	private void parseResult(JSONObject json) {
		// A response with a non-zero errorCode is left unused, and the timer already pending stays
		// in charge.
		if (json == null || json.getInteger("errorCode") == 0) {
				if (json == null) {
					setScheduleTime(0);
				} else {
					JSONObject data = json.getJSONObject("data");
					ad = new Ad();
					ad.setType(data.getString("type"));
					ad.setId(data.getString("id"));
					ad.setImg(data.getString("pic"));
					ad.setName(data.getString("name"));
					// Type -1 means there is no ad to show, so the main screen opens after 200 ms
					// instead of the full image wait.
					if ("-1".equals(ad.getType())) {
						setScheduleTime(200);
					} else {
						// The bitmap is requested at screen width and height; on success the image
						// is shown and the skip button appears, while the pending timer keeps
						// running.
						GlideUtil.getBitmapFromUrl(getApplicationContext(), ad.getImg(), new SimpleTarget<Bitmap>( ViewUtil.getScreenWidth(StartActivity.this), ViewUtil.getScreenHeight(StartActivity.this)) {
							@Override
							public void onResourceReady(Bitmap resource,
									GlideAnimation<? super Bitmap> glideAnimation) {
								if (resource!= null ) {
									img_welcome.setImageBitmap(resource);
									bt_skip.setVisibility(View.VISIBLE);
								} else {
									setScheduleTime(during_logo);
								}
							}
						});
					}
				}
				
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Example: the first resume schedules 5000 ms. After a tap on a type 2 ad opens
		// WebPageActivity and cancels the timer, returning here schedules 1000 ms.
		if (is_first_resume ) {
		    setScheduleTime(during_img);//首次进入时图片停留时间
		    is_first_resume = false;
		} else {
			setScheduleTime(1 * 1000);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending task from starting MainActivity after the splash has
		// been destroyed.
		if (timer != null) {
			 try {
				timer.cancel();
				timer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
}
