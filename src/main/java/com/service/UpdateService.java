/*
 * Downloads an APK from the URL in the start intent onto external storage, shows progress in a
 * custom notification, and opens the installer when the download completes. The work runs on the
 * IntentService worker thread: onHandleIntent reads the extras and calls downloadApk, which builds
 * the notification first and then streams the response body into a file. Progress, completion and
 * errors are sent as broadcasts whose action is the package name plus ".update", and toasts are
 * posted through mHandler. initNotification creates the notification fields that downloadError and
 * downloadFinished reuse. onDestroy sets mCancel to stop the loop.
 */
package com.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.galvitec.quyicun.R;
import com.util.MyToast;
import com.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 *
 * 版本更新Service
 */
public class UpdateService extends IntentService {

	/**
	 * Message codes that mHandler uses to choose which toast to show.
	 */
	private static final int NO_SDCARD = 10;// 没有SDCARD卡
	private static final int ALREADY_DOWNLOADED = 20;// 已经下载完成
	private static final int IS_ERROR = 30;// 下载发生错误

	/**
	 * Set in onDestroy and checked after each chunk is written; when it is true, the loop deletes
	 * the partial file and returns without sending a broadcast.
	 */
	private boolean mCancel;
	/**
	 * Absolute path of the downloaded file, set before writing begins and read by
	 * downloadFinished.
	 */
	private String mApkPath = "";

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private RemoteViews mRemoteView;

	private NotificationCompat.Builder mBuilder;

	/**
	 * Kept as a field so the catch block in downloadApk can delete whatever was partly written.
	 */
	private File file;

	public UpdateService() {
		super(UpdateService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing url extra makes the URL constructor throw, and the catch block reports that as
		// an error.
		String url = intent.getStringExtra("url");
		String versionName = intent.getStringExtra("version_name");
		downloadApk(url, versionName);
	}

	@Override
	public void onDestroy() {
		// Removes the progress notification, which every notify call keys by the app_name string
		// resource id.
		mNotificationManager.cancel(R.string.app_name);
		mCancel = true;
		super.onDestroy();
	}

	private void downloadApk(String url, String versionName) {
		HttpURLConnection conn = null;
		InputStream input = null;
		RandomAccessFile raf = null;
		try {
			// Must run before any failure path, because downloadError and downloadFinished write
			// into the notification objects created here.
			initNotification(this);
			String SDcardRoot = getSDcardRoot();
			// One intent is reused for every broadcast of this download, so extras accumulate: the
			// finished broadcast still carries the last progress value.
			Intent intent = new Intent(getPackageName()+".update");
			if (SDcardRoot == null) {
				mHandler.sendEmptyMessage(NO_SDCARD);
				intent.putExtra("isError", true);
				sendBroadcast(intent);
				return;
			}
			URL _url = new URL(url);
			conn = (HttpURLConnection) _url.openConnection();
			// 设置请求方式
			conn.setRequestMethod("GET");
			// 设置请求超时
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			// Any status other than 200 reports an error without reading the body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 判断下载路径是否存在，不存在则创建
				File savePath = new File(SDcardRoot + "/quyicun/temp/");
				if (!savePath.exists()) {
					savePath.mkdirs();
				}
				file = new File(savePath, "quyicun.apk");
				// An old copy is removed so no stale bytes remain past the new length; "rwd" mode
				// then writes each chunk's content through to storage.
				if (file.exists()) {
					file.delete();
					file.createNewFile();
				}
				mApkPath = file.getAbsolutePath();
				raf = new RandomAccessFile(file, "rwd");

				input = conn.getInputStream();

				byte[] startTime = (System.currentTimeMillis() + "").getBytes();
				byte[] data = new byte[5 * 1024];
				int received = 0;
				// This is -1 when the server gives no Content-Length.
				int total = conn.getContentLength();
				int oldProgress = 0;
				while (true) {
					int len = input.read(data);
					if (len == -1) {
						// A length of -1 means the server sent none, so the whole body counts as received.
						if (received == total || total == -1) {
							intent.putExtra("isFinished", true);
							sendBroadcast(intent);
							mHandler.sendEmptyMessage(ALREADY_DOWNLOADED);
							downloadFinished();
						} else {
							file.delete();

							intent.putExtra("isError", true);
							sendBroadcast(intent);
							mHandler.sendEmptyMessage(IS_ERROR);
							downloadError();
						}
						break;
					}
					raf.write(data, 0, len);
					received += len;

					if (mCancel) {
						file.delete();
						return;
					}
					// 设置下载进度 ,为了避免更新的太快，必须设置一个间隔
					if ((System.currentTimeMillis() - Long.parseLong(new String(startTime))) > 500) {
						// Long arithmetic avoids int overflow for large files; for example, 2560
						// of 10240 bytes gives 256000 / 10240 = 25.
						int curPercent = (int) (received * 100L / total);
						// Only increases are shown, which avoids redundant notification and
						// broadcast updates.
						if (curPercent > oldProgress) {
							oldProgress = curPercent;
							mRemoteView.setProgressBar(R.id.progress_horizontal, 100, curPercent, false);
							mNotification.contentView = mRemoteView;
							mNotificationManager.notify(R.string.app_name, mNotification);
							intent.putExtra("progress", curPercent);
							sendBroadcast(intent);
						}
					}
				}
			} else {
				intent.putExtra("isError", true);
				mHandler.sendEmptyMessage(IS_ERROR);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			// file is still null if the failure happened before the file was created.
			if (file != null) {
				file.delete();
			}
			mHandler.sendEmptyMessage(IS_ERROR);
			downloadError();
			// A new intent is built because the one declared inside the try block is out of scope
			// here.
			sendBroadcast(new Intent(getPackageName()+".update").putExtra("isError", true));
			e.printStackTrace();
		} finally {
			// Each resource is closed separately, so a failure closing one does not skip the
			// others.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void downloadError() {
		mRemoteView.setTextViewText(R.id.tv_dese, "下载出错");
		mNotification.contentView = mRemoteView;
		mNotificationManager.notify(R.string.app_name, mNotification);
	}

	private void downloadFinished() {
		// Tapping the notification opens the same install view that installApk launches right
		// after.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(mApkPath);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mNotification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mRemoteView.setTextViewText(R.id.tv_dese, "下载完成 点击安装");
		mNotification.contentView = mRemoteView;
		mNotificationManager.notify(R.string.app_name, mNotification);
		installApk(mApkPath);
	}

	/**
	 * Scans every running service for this class's full name, returning false on a null or empty
	 * list.
	 */
	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

		if (serviceList == null || !(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(UpdateService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	private String getSDcardRoot() {
		String path = null;
		if (!StorageUtil.isExternalStorageAvailable()) {
			Log.i("test", "sd卡不可用");
		} else {
			File SDCardRoot = Environment.getExternalStorageDirectory();
			path = SDCardRoot.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Created when the service object is constructed on the main thread, so toasts requested from
	 * the worker thread are shown on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_SDCARD:
				MyToast.showShortToast(UpdateService.this, "sd卡不存在，无法进行下载");
				break;
			case ALREADY_DOWNLOADED:
				MyToast.showShortToast(UpdateService.this, "最新版本已经下载完成");
				break;
			case IS_ERROR:
				MyToast.showShortToast(UpdateService.this, "下载发生错误");
				break;
			default:
				break;
			}
		}
	};

	private void initNotification(Context context) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The builder supplies the ticker, icon and content intent; the visible layout is the
		// RemoteViews assigned to contentView.
		mBuilder=new NotificationCompat.Builder(getApplicationContext());
		mBuilder.setTicker("正在下载最新版曲艺村");
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(0);
		// 通知栏的自定义视图
		mRemoteView = new RemoteViews(getPackageName(), R.layout.notification_update);
		mRemoteView.setProgressBar(R.id.progress_horizontal, 100, 0, false);
		mRemoteView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
		mRemoteView.setTextViewText(R.id.tv_title, getResources().getString(R.string.app_name));
		mRemoteView.setTextViewText(R.id.tv_dese, "正在下载...");

		Intent intent = new Intent();
		// An empty intent gives the in-progress notification a content intent, which
		// downloadFinished later replaces.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mNotification = mBuilder.build();
		mNotification = mBuilder.setContentIntent(contentIntent).setContentTitle("title").setContentText("text").build();
		mNotification.contentView = mRemoteView;
		// 把Notification传递给NotificationManager
		mNotificationManager.notify(R.string.app_name, mNotification);
	}

	private void installApk(String apkPath) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(apkPath);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		// FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from a service context.
		startActivity(intent);
	}
}
