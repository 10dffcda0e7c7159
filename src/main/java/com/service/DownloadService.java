/*
 * Runs downloads in a service that cannot be bound, driven by start intents and by broadcasts that
 * onCreate registers. Persistent downloads live in a DownloadQueue rebuilt from DownloadVideo rows
 * whose status is not 2. A single CacheTask buffers one split on its own thread. Connectivity
 * changes pause every task off wifi when the setting forbids such downloads, and restart them once
 * wifi returns. Storage changes re-read the SD cards after a short delay. onDestroy clears the
 * queue, unregisters both receivers and cancels queue notifications.
 */
package com.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dao.DownloadVideo;
import com.dao.DownloadVideoDao;
import com.galvitec.quyicun.QuyiApplication;
import com.util.FileDownloadUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DownloadService extends Service {

	/**
	 * At most one cache task is referenced; startCacheTask cancels it before replacing it.
	 */
	private CacheTask task_cache;
	private DownloadQueue task_queue;
	private SharedPreferences preferences_setting;
	/**
	 * Set only by the connectivity branch, so returning to wifi restarts all tasks only after that
	 * branch paused them.
	 */
	private boolean is_stoped_by_network = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("test", "DownloadService onCreate");

		preferences_setting = getSharedPreferences("preferences_setting", Context.MODE_PRIVATE);

		// The queue is built before the receiver is registered, because every handled action
		// except exit and connectivity reads task_queue.
		initTaskQueue();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.charles.split.pause");
		filter.addAction("com.charles.split.clean");
		filter.addAction("com.charles.download.pause");
		filter.addAction("com.charles.download.delete");
		filter.addAction("com.charles.download.exit");
		filter.addAction("com.charles.download.pause.all");
		filter.addAction("com.charles.download.start.all");
		filter.addAction("com.charles.download.clear.all");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each action maps to one handler; the id-based actions read an "id" extra that the
		// handlers parse or look up in the queue.
		downloadReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.charles.split.pause")) {
					Log.i("test", "停掉分片缓冲");
					stopCacheTask();
				} else if (action.equals("com.charles.split.clean")) {
					Log.i("test", "清理分片缓冲");
					String id = intent.getStringExtra("id");
					cleanCacheTask(id);
				} else if (action.equals("com.charles.download.pause")) {
					String id = intent.getStringExtra("id");
					Log.i("test", "接收暂停广播" + id);
					stopTask(id);
				} else if (action.equals("com.charles.download.delete")) {
					String id = intent.getStringExtra("id");
					Log.i("test", "删除下载任务" + id);
					deleteTask(id);
				} else if (action.equals("com.charles.download.exit")) {
					Log.i("test", "停止后台下载服务");
					stopSelf();
				} else if (action.equals("com.charles.download.pause.all")) {
					Log.i("test", "暂停后台全部下载服务");
					pauseAllTasks();
				} else if (action.equals("com.charles.download.clear.all")) {
					Log.i("test", "停止后台全部下载服务");
					clearAllTasks();
				} else if (action.equals("com.charles.download.start.all")) {
					Log.i("test", "开始后台全部下载服务");
					startAllTasks();
				} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					// Only a connected, available wifi network counts as usable; anything else,
					// including no active network, falls to the else branch.
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					if (info != null && info.getState() == NetworkInfo.State.CONNECTED && info.isAvailable()
							&& info.getType() == ConnectivityManager.TYPE_WIFI) {
						if (is_stoped_by_network && info.getType() == ConnectivityManager.TYPE_WIFI) {
							is_stoped_by_network = false;
							startAllTasks();
						}
					} else {
						// Missing preference defaults to true, so non-wifi changes pause downloads
						// only after the setting has been stored as false.
						boolean is_download_no_wifi = preferences_setting.getBoolean("is_download_no_wifi", true);
						if (!is_download_no_wifi) {
							Log.i("test", "网络不可用或者非wifi, 暂停下载");
							is_stoped_by_network = true;
							pauseAllTasks();
						}
					}
				}
			}
		};
		// From API 33 the not-exported flag is passed, so other apps' broadcasts are not delivered
		// while system broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, filter);
		}

		registerSDcardBroadcastReceiver();

		super.onCreate();
	}
	
	private BroadcastReceiver sdcardReceiver;
	private BroadcastReceiver downloadReceiver;

	/**
	 * Rebuilds the queue from every unfinished (status not 2) DownloadVideo row, clearing the old queue first so its
	 * tasks do not stay alive next to the new ones.
	 */
	private void initTaskQueue() {
		if (task_queue != null) {
			task_queue.clear();
		}
		Log.i("test", "从数据库初始化下载队列");
		task_queue = new DownloadQueue();
		List<Task> list_task = new LinkedList<Task>();
		List<DownloadVideo> list = QuyiApplication.downloadVideoDao.queryBuilder().where(DownloadVideoDao.Properties.Status.notEq(2)).list();
		for (DownloadVideo video : list) {
			Task task = new DownloadTask(this, video, task_queue);
			list_task.add(task);
		}
		task_queue.init(list_task);
	}

	/**
	 * taskType 0 (the default) and 4 do nothing. 3 restarts queued tasks for the given episodes. 1
	 * buffers a split unless the id is already queued. 2 queues a new download or restarts the
	 * existing one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("test", "DownloadService onStartCommand");
		if (intent != null) {
			int taskType = intent.getIntExtra("taskType", 0);
			if (taskType != 4) {
				if (taskType == 3) {
					String episode_id = intent.getStringExtra("episode_id");
					String episode_name = intent.getStringExtra("episode_name");
					String[] episode_ids;
					String[] episode_names;
					// A single episode_id takes priority. Otherwise the two arrays are read and
					// walked together by index, so episode_names must be at least as long as
					// episode_ids.
					if (episode_id != null) {
						episode_ids = new String[1];
						episode_ids[0] = episode_id;
						episode_names = new String[1];
						episode_names[0] = episode_name;
					} else {
						episode_ids = intent.getStringArrayExtra("episode_ids");
						episode_names = intent.getStringArrayExtra("episode_names");
					}

					for (int i = 0; i < episode_ids.length; i++) {
						String id = episode_ids[i];
						String name = episode_names[i];
						// Ids not found in the queue are skipped silently.
						Task task = task_queue.getTaskById(id);
						if(task!=null){
							task_queue.startTask(task);
						}
					}
				} else if (taskType != 0) {
					String id = intent.getStringExtra("id");
					String vid = intent.getStringExtra("vid");
					String seriesId = intent.getStringExtra("seriesId");
					String vname = intent.getStringExtra("vname");
					int video_from = intent.getIntExtra("video_from", 0);
					String download_url = intent.getStringExtra("download_url");
					int video_clear = intent.getIntExtra("video_clear", 2);

					Log.i("test", "任务id:" + id + ",vid:" + vid);

					Task task = task_queue.getTaskById(id);

					if (taskType == 1) {
						if (task != null) {
							Log.i("test", "下载任务id:" + id + ",vid:" + vid + "已经存在，优先下载，不缓冲");
							// An id already queued for download is not buffered; the method
							// returns right away.
							return super.onStartCommand(intent, flags, startId);
						}

						// A missing split_index becomes -1 before it reaches the CacheTask.
						int split_index = intent.getIntExtra("split_index", -1);
						startCacheTask(id, vid, video_from, vname, download_url, split_index);
					} else if (taskType == 2) {
						if (task == null) {
							startDownloadTask(id, vid, seriesId, video_from, vname, download_url, video_clear);
						} else {
							task_queue.startTask(task);
						}
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Writes a row with status 3 and the directory "<selected
	 * sdcard>/quyicun/videoCache/<id>_<vname>", then queues it. For example, id "12" and vname "A"
	 * give ".../videoCache/12_A". id must parse as a long, and insertOrReplace overwrites any row
	 * with that id.
	 */
	private void startDownloadTask(String id, String vid, String seriesId, int video_from, String vname, String download_url, int video_clear) {

		DownloadVideo video = new DownloadVideo();
		video.setId(Long.parseLong(id));
		video.setVid(vid);
		video.setVideo_from(video_from);
		video.setVname(vname);
		video.setSeriesId(seriesId);
		video.setStatus(3);
		String video_dir_name = video.getId() + "_" + video.getVname();
		String download_path = QuyiApplication.download_selected_sdcard + "/quyicun/videoCache/" + video_dir_name;
		video.setDownload_path(download_path);
		video.setVideo_clear(video_clear);
		QuyiApplication.downloadVideoDao.insertOrReplace(video);
		DownloadTask task = new DownloadTask(this, video, task_queue);
		task_queue.addTask(task);
	}

	private void startCacheTask(String id, String vid, int video_from, String vname, String download_url, int split_index) {
		if (task_cache != null) {
			task_cache.cancelTask();
		}
		// The cache task runs on a new plain thread, not on the queue.
		task_cache = new CacheTask(this, id, download_url, split_index);
		new Thread(task_cache).start();
	}

	private void stopCacheTask() {
		if (task_cache != null) {
			task_cache.cancelTask();
		}
	}

	/**
	 * Acts only while a cache task exists. Downloaded files are kept when a resume log for the id
	 * exists, and removed otherwise so buffering restarts from scratch.
	 */
	private void cleanCacheTask(String id) {
		if (task_cache != null) {
			task_cache.cancelTask();
			// 如果不是断点续传日志文件，则删除所有文件重新缓冲
			if (!FileDownloadUtil.isLogFileExisted(id)) {
				FileDownloadUtil.clearDownloadFiles(id);
			}
		}
	}

	public void stopTask(String id) {
		// load returns null for an id with no row (a deleted download); only a stored row is marked paused.
		DownloadVideo video = QuyiApplication.downloadVideoDao.load(Long.parseLong(id));
		if (video != null) {
			video.setStatus(4);
			QuyiApplication.downloadVideoDao.insertOrReplace(video);
		}
		// The queue is paused even when no row was found, using whatever getTaskById returns.
		Task task = task_queue.getTaskById(id);
		task_queue.pauseTask(task);
	}
	
	public void deleteTask(String id){
		Task task = task_queue.getTaskById(id);
		task_queue.deleteTask(task);
	}
	
	public void pauseAllTasks(){
		// Only the counts are compared. For example, 3 queued tasks against 4 unfinished rows
		// triggers a rebuild, and then all 4 are paused.
		int db_downloading = (int) QuyiApplication.downloadVideoDao.
				queryBuilder().where(DownloadVideoDao.Properties.Status.notEq(2)).buildCount().count();
		if (task_queue.size() != db_downloading) {
			initTaskQueue();
		}
		task_queue.pauseAll();
	}
	
	public void clearAllTasks(){
		task_queue.clear();
	}
	
	public void startAllTasks(){
		// Same count check as pauseAllTasks, so rows added elsewhere get queued before everything
		// starts.
		int db_downloading = (int) QuyiApplication.downloadVideoDao.queryBuilder().where(DownloadVideoDao.Properties.Status.notEq(2)).buildCount().count();
		if (task_queue.size() != db_downloading) {
			initTaskQueue();
		}
		task_queue.startAll();
	}

	/**
	 * 监听sd卡的变化于添加与移除
	 */
	private void registerSDcardBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file URI, so without this scheme the filter would match none of
		// them.
		intentFilter.addDataScheme("file");

		sdcardReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_REMOVED)
						|| action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					// Runs on a separate thread that waits 3000 ms before calling initSDcard.
					new Thread() {
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							QuyiApplication application = (QuyiApplication) getApplication();
							application.initSDcard();
							Log.i("test", "sdcard更改：" + action + "\t卡的数量：" + QuyiApplication.sdcards.size() + ",当前：" + QuyiApplication.download_selected_sdcard);
						};
					}.start();
				}
			}
		};
		registerReceiver(sdcardReceiver, intentFilter);
	}

	/**
	 * Cancels one notification per key in the queue's map_notification, so those keys must be the
	 * notification ids used when posting.
	 */
	public void clearNotifications() {
		if (task_queue.map_notification != null) {
			Set<Integer> ids = task_queue.map_notification.keySet();
			if (ids.size() > 0) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				for (Integer id : ids) {
					mNotificationManager.cancel(id);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i("test", "DownloadService onDestroy");
		// Tasks are cleared before the receivers go away, and notifications are cancelled last.
		clearAllTasks();
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(sdcardReceiver);
		clearNotifications();
		super.onDestroy();
	}

}
