/*
 * Downloads one video as a series of segments found by an address lookup, saving each into the
 * video's download directory and reporting progress through the database, broadcasts and a
 * notification. run checks the network, storage, free space and directory, then resolves the
 * segment list in one of two ways: either directly, or through a handler served by a looper on the
 * worker thread. Both paths end in startDownload. startDownload sends each missing segment through
 * downloadFile into a cache_ file and renames it once complete, while a v_download log gets one
 * line per segment and a final marker. The isCancel flag, set by cancelTask or deleteTask, is
 * polled between steps and inside the read loop; status and the queue's shared notification map
 * drive updateNotify.
 */
package com.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.widget.RemoteViews;

import com.bean.M3u8Info;
import com.dao.DownloadVideo;
import com.entity.CommonConsts;
import com.entity.PathConsts;
import com.entity.SIMCardInfo;
import com.entity.VideoFrom;
import com.http.okhttp.OkHttpUtils;
import com.player.M3u8Factory_api;
import com.player.M3u8Factory_api_js;
import com.galvitec.quyicun.MainActivity;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.util.FileDownloadUtil;
import com.util.M3u8Parser;
import com.util.MyLog;
import com.util.NetworkUtil;
import com.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public class DownloadTask extends Task {
	
	/**
	 * Minimum milliseconds between progress updates in downloadFile; updates only happen after a
	 * read, once the elapsed window exceeds this.
	 */
	private static final long UPDATE_INTERVAL = 1000;
	/**
	 * When false, sendMessage and updateProgress skip their broadcasts and notification updates;
	 * sendMessage still persists the status it sets.
	 */
	public static boolean isShowProccess = true;
	public static boolean isShowProccess_split = true;
	private DownloadVideo video;
	private DownloadQueue queue;
	private NotificationManager mNotificationManager;
	private Context context;
	/**
	 * Overall progress last computed in downloadFile, covering all segments when there are
	 * several.
	 */
	private int percent;
	/**
	 * Bytes per millisecond over the last window, which is roughly the kB/s the notification
	 * shows.
	 */
	private long downloadSpeed;
	/**
	 * Written by sendMessage, downloadFile, cancelTask, deleteTask and onTaskCompleted;
	 * updateNotify reads it to choose the notification text and flags.
	 */
	private int status;
	/**
	 * Directory returned by makeDir in checkBeforeStart, used as the base when a finished segment
	 * is renamed.
	 */
	private String dir;
	/**
	 * Resolved segment list; startDownload advances its current_index, and downloadFile reads it
	 * for the progress maths.
	 */
	private M3u8Info m3u8;
	/**
	 * Start of the current progress window, set when startDownload begins and reset after each
	 * progress update.
	 */
	private long time_recorder_start;
    
    public String getTaskId() {
        return String.valueOf(video.getId());
    }

    public void setStatus(int status) {
    	this.status = status;
    }
    
    public int getStatus() {
    	return this.status;
    }
    
    public DownloadTask(Context context,DownloadVideo video,DownloadQueue queue) {
    	this.context = context;
        this.video = video;
        this.queue = queue;
        this.isCancel = false;
        // The notification manager is fetched once here and used by every notify and cancel call.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
           
    @Override
    public void run() {
    	//初始化
    	if(isCancel) 
    		return;
    	// checkBeforeStart has already broadcast the reason when it returns false, so run just
    	// stops.
    	boolean check = checkBeforeStart();
    	if(isCancel || !check)
    		return;
    	status = STATUS_RUNNING;
    	MyLog.i("test_"+video.getId(), "下载(id_vid_name)："+video.getId()+"_"+video.getVid()+"_"+video.getVname()+","+video.getDownload_path());
    	//解析地址
      	boolean get_from_service = "GooglePlay".equals(QuyiApplication.channelName);
      	if(get_from_service){
      		M3u8Factory_api factory = new M3u8Factory_api();
      		m3u8 = factory.getVideoM3u8(String.valueOf(video.getId()),video.getSeriesId(), video.getVideo_clear(),0);
      		// bQuitLoop is false because no looper was started on this path.
      		startDownload(m3u8,false);
      	}
      	else{
      		// Gives the worker thread its own looper so the handler below receives the lookup
      		// result on this thread; Looper.prepare throws if the thread already has one.
      		Looper.prepare();
      		// Bound to this thread's looper, so startDownload runs on the worker thread inside
      		// Looper.loop and quits the loop when done.
      		Handler handler_get_video = new Handler(){
        		@Override
        		public void handleMessage(Message msg) {                            
        		    m3u8 = (M3u8Info)msg.getData().getSerializable("m3u8");
        		    // A task paused or deleted while its address was looked up writes nothing back.
        		    if(isCancel) { Looper.myLooper().quit(); return; }
        			startDownload(m3u8,true);
        	    }
        	};   	    	
        	M3u8Factory_api_js factory_api_js = new M3u8Factory_api_js(MainActivity.getInstance(), MainActivity.getWebView());
        	factory_api_js.getVideoM3u8(MainActivity.getInstance(),String.valueOf(video.getId()),video.getSeriesId(), video.getVideo_clear(),handler_get_video);
        	try {
        		// Blocks here until startDownload or the cancel branch quits the looper, so run
        		// does not return while the download proceeds.
        		Looper.loop();
  			} catch(AndroidRuntimeException e){
  				e.printStackTrace();
  			} 
      	}
    }
    
    /**
     * Checks run in order: data connection, external storage, free space, then directory creation.
     * Each failure sends a pause or error message, which persists the video's status, starts the
     * next queued task and sets status, and the method returns false.
     */
    private boolean checkBeforeStart(){
    	boolean result = false;
		if(!NetworkUtil.dataConnected(context)) {
			MyLog.i("test_"+video.getId(), "网络连接失败，请检查您的网络。");
    		sendMessage("com.charles.download.pause", "网络连接失败，请检查您的网络。");
		}
		else if (!StorageUtil.isExternalStorageAvailable()) {
			sendMessage("com.charles.download.pause", "存储卡不可用");
			MyLog.i("test_"+video.getId(), "sd卡不可用");
		}else{
    		// A null path is filled once as <sdcard>/quyicun/videoCache/<id>_<name>; id 12 named
    		// Foo gives .../videoCache/12_Foo.
    		if(video.getDownload_path() == null){
    			String video_dir_name = video.getId()+"_"+video.getVname();
        		String local_path = QuyiApplication.download_selected_sdcard+"/quyicun/videoCache/"+video_dir_name;
        		video.setDownload_path(local_path);
    		}
    		//如果不是切换清晰度，则清空
    		int clear = video.getVideo_clear();
    		// Clear values 1, 2 or 3 keep earlier files; any other value wipes this id's
    		// downloaded files before starting.
    		if(! (clear==1 || clear==2 || clear==3)){
    			FileDownloadUtil.clearDownloadFiles(String.valueOf(video.getId()));
    		}
    			
    		// 至少需要 50MB 可用空间
    		if(StorageUtil.getFileAvailable(QuyiApplication.download_selected_sdcard)<52428800L)
    		{
    			sendMessage("com.charles.download.pause", "当前存储卡空间不足");
    			MyLog.i("test_"+video.getId(), "sd存储空间不足");
    		}
    		else{
    			// A null result from makeDir is the only sign of failure checked here.
    			dir = FileDownloadUtil.makeDir(video.getDownload_path()); //get directory 
    			if(dir == null){
    				sendMessage("com.charles.download.error", "创建下载目录失败,请检查或设置存储位置");
    				MyLog.i("test_"+video.getId(), "创建下载目录失败");
    			}
    			else{
    				disableConnectionReuseIfNecessary();
    				result = true;
    			}
    		}
    	}
		return result;
    }
    
    /**
     * Runs on whichever thread resolved m3u8; bQuitLoop tells it to stop that thread's looper at
     * the end so run can return.
     */
    private void startDownload(M3u8Info m3u8,boolean bQuitLoop){
    	sendMessage("com.charles.download.start", null);
    	this.time_recorder_start = System.currentTimeMillis();
    	BufferedWriter fout_log = null;
    	try{
    		// An invalid lookup is reported to the server, then becomes an error broadcast through
    		// the generic catch below, which uses the exception text as the message.
    		if(!M3u8Parser.check(m3u8)){
    			this.reportError("下载时，获取地址失败");
    			throw new Exception("下载失败,请尝试切换播放源重新下载");
    		}
    		// If the lookup returned a different clarity than requested, the change is broadcast
    		// as old_new, such as 2_1, and stored before the log is written.
    		if (m3u8.current_clear != video.getVideo_clear()) { //同时发广播
    			sendMessage("com.charles.download.clear", video.getVideo_clear() + "_" + m3u8.current_clear);
    		    video.setVideo_clear(m3u8.current_clear);
    		    QuyiApplication.downloadVideoDao.insertOrReplace(video);
    		}	
    		
    		// FileWriter without append truncates v_download, so the log is rebuilt on every
    		// start. Its first line holds tab-separated id, vid, total seconds, segment count,
    		// series, name, source and clarity.
    		File file_log = new File(video.getDownload_path(), "v_download");
    		file_log.createNewFile();
    		fout_log = new BufferedWriter(new FileWriter(file_log));
    		fout_log.write(video.getId()+"\t"
    				+video.getVid()+"\t"
    				+m3u8.total_seconds+"\t"
    				+m3u8.split_num+"\t"
    				+video.getSeriesId() + "\t" 
    				+video.getVname()+"\t"
    				+video.getVideo_from()+"\t"
    				+video.getVideo_clear()+"\r\n"
    			);
    		fout_log.flush();
    		
    		
    		// The loop stops at the next segment boundary once isCancel is set. Segments already
    		// on disk are skipped, so a restarted task continues where the previous run stopped.
    		for (int index = 0; index < m3u8.getUrls().length && !isCancel; index++) {
    			m3u8.current_index = index;
    			// A finished segment may be named with or without the video extension; the bare
    			// name is checked first, and new files use the extension form.
    			String fileName_local = index + "";
    			File file_local = new File(video.getDownload_path(), fileName_local);
    			if(!file_local.exists()){
    				fileName_local = index+ CommonConsts.video_extension;
    				file_local = new File(video.getDownload_path(), fileName_local);
    			}
    			MyLog.i("test_"+video.getId(), "下载第"+(index+1)+"个分片，文件名："+fileName_local);
    			
    			if (file_local.exists()) {
    				MyLog.i("test_"+video.getId(), "文件已经下载过");
    				// Every segment, new or existing, gets a log line holding its index, its
    				// duration in seconds and its final file name.
    				fout_log.write(
    		    			index + "\t"
    		    			+ m3u8.seconds[index] + "\t"
    						+ fileName_local + "\r\n"
    					);
    				fout_log.flush();
    			}else{
    				String str_url = m3u8.getUrls()[index];
    				// Partial data lives in cache_<index>, again in either naming form, and its
    				// length becomes the resume offset; a 300000-byte cache file requests
    				// bytes=300000-.
    				String fileName_cache = "cache_"+index + "";
    				File file_cache = new File(video.getDownload_path(), fileName_cache);
    				if(!file_cache.exists()){
    					fileName_cache = "cache_"+index+ CommonConsts.video_extension;
        				file_cache = new File(video.getDownload_path(), fileName_cache);
    				}
    				long skipByteCount = 0;
    				if (file_cache.exists()) {
    					skipByteCount = file_cache.length();
        				MyLog.i("test_"+video.getId(), "文件已经存在，但上次未完成");
        			}
    				fout_log.write(
    					index + "\t"
    					+ m3u8.seconds[index] + "\t"
						+ fileName_local + "\r\n"
					);
    				fout_log.flush();
    				// downloadFile returns normally on cancel, so isCancel is checked again before
    				// renaming; a cancelled segment keeps its cache_ name and is resumed on the
    				// next run.
    				downloadFile(str_url, file_cache, skipByteCount);
    				if(isCancel) {
    					MyLog.i("test_"+video.getId(), "中断下载");
    					break;
    				}else{
    					FileDownloadUtil.rename(dir, fileName_cache, fileName_local);
    				}
    			} 
    		}
    		// The finished marker and completion happen only when the loop ran through every
    		// segment without cancellation.
    		if(!isCancel) {
    			fout_log.write("#finished#");
    			fout_log.flush();
    			MyLog.i("test_"+video.getId(), "下载完成");
    			onTaskCompleted();
    			MyLog.close();
    		}
    	}catch(MalformedURLException e){  	
    		e.printStackTrace();
    		sendMessage("com.charles.download.error", "下载地址错误,请尝试切换播放源重新下载");    
    	} catch (IOException e) {
    		e.printStackTrace();
    		sendMessage("com.charles.download.error", "文件下载失败,请尝试切换播放源重新下载");
    	}catch(Exception e){
    		e.printStackTrace();
        	sendMessage("com.charles.download.error", e.getMessage());
    	}finally {
    		if(fout_log != null){
    			try {
					fout_log.flush();
					fout_log.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
		}
		// Only a failure reported through sendMessage keeps STATUS_FAIL; every other exit ends as
		// STATUS_FINISHED.
		if(status != STATUS_FAIL)
			status = STATUS_FINISHED;
		// Quitting ends Looper.loop in run; the null check covers a thread that has no looper.
		if(bQuitLoop){
			Looper looper = Looper.myLooper();
			if(looper != null) looper.quit(); 
		}
    }
    
	/*
	 * 错误上报
	 */
	private void reportError(String message){
		// Skips reporting when there is no data connection; otherwise it posts video, device and
		// app details, and an IOException from the post is dropped.
		if(!NetworkUtil.dataConnected(context)) return;
		HashMap<String, String> map_params = new HashMap<String, String>();
		map_params.put("series_id", video.getSeriesId());
		map_params.put("video_id", String.valueOf(video.getId()));
		// video_from indexes VideoFrom.sites directly, so it must lie within that array's range.
		String from = VideoFrom.sites[video.getVideo_from()];
		map_params.put("video_from", from);
		String series_info = "";
		// The name and clarity suffix is added only when a lookup result is stored in the field.
		if(m3u8 != null){
			series_info = "_"+video.getVname()+"_"+video.getVideo_clear();
		}
		message = message + series_info;
		map_params.put("message", message);
		SIMCardInfo siminfo = new SIMCardInfo(context);
		map_params.put("systerm_version", android.os.Build.VERSION.RELEASE);
		map_params.put("phone_type", android.os.Build.BRAND+"--" + android.os.Build.MODEL); // 手机型号  
		map_params.put("providerName", siminfo.getProvidersName());
		map_params.put("phone_number", siminfo.getNativePhoneNumber());
		
 		String current_version = "";
		try {
			// If the package is not found, the version stays empty and the report says just
			// "Android ".
			current_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		map_params.put("app_version", "Android "+current_version);
		try {
			OkHttpUtils.post().url(PathConsts.URL_REPORTERROR).params(map_params).build().execute();
		} catch (IOException e) {
		}
		Log.i("test","reportError："+message);
	}
    
    /**
     * Streams one segment into saveFile, appending when skipByteCount > 0 and the server answers the
     * range with 206. It returns early without writing if cancelled, and throws when the server
     * gives no content length.
     */
    public void downloadFile(String str_url,File saveFile,long skipByteCount) throws Exception{
    	if(isCancel) 
    		return;
	    // A 10 KB buffer, so each read writes at most 10240 bytes.
	    final int BUFFER_SIZE = 10 * 1024;
	    byte[] buffer = new byte[BUFFER_SIZE];
	    long current = 0; 
	    long fileSize = 0;
	    long bytesInThreshold = 0;
	    long updateDelta = 0;
	    URL url = new URL(str_url);
	    
	    HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
	    // Identity encoding keeps the content length equal to the bytes written, so fileSize
	    // matches the file.
	    httpConnection.setRequestProperty("Accept-Encoding", "identity");
	    httpConnection.setRequestProperty("User-Agent", "android");
	    //断点续传
	    if(skipByteCount>0){
	    	// Asks for everything from the cached length to the end, for example bytes=300000-.
	    	httpConnection.setRequestProperty("RANGE", "bytes="+skipByteCount+"-");
	    	MyLog.i("test_"+video.getId(), "断点续传：bytes="+skipByteCount+"-");
	    }
	    BufferedInputStream bis = null;
	    int count_retry = 0;
	    // Up to three attempts reuse the same connection object. If all three fail, a fresh
	    // connection without the range or other request headers restarts the segment from zero,
	    // and that attempt's exception propagates.
	    while(bis == null && count_retry<3){
	    	try {
	    		bis = new BufferedInputStream(httpConnection.getInputStream());
			} catch (IOException e) {
				MyLog.i("test_"+video.getId(), "断点续传失败(retry_"+count_retry+"):"+e.getMessage());
			}
	    	count_retry++;
	    }
	    if(bis == null){
	    	httpConnection.disconnect();
    		httpConnection = (HttpURLConnection)url.openConnection();
    		skipByteCount = 0;
    		bis = new BufferedInputStream(httpConnection.getInputStream());
    		MyLog.i("test_"+video.getId(), "断点续传失败，重新从头下载");
	    }
	    // A server that ignores the range answers 200 with the whole body, which then overwrites the file.
	    if(skipByteCount>0 && httpConnection.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL){
	    	skipByteCount = 0;
	    }
	    
	    int contentLength =  httpConnection.getContentLength();
    	// A missing content length (-1) aborts the whole download through startDownload's generic
    	// catch.
    	if(bis == null || contentLength<0) {
    		throw new Exception("网络请求失败，请重试");
    	}

    	current = skipByteCount;
    	// fileSize is the full segment size: skipping 300000 bytes with a 700000-byte reply gives
    	// 1000000.
    	fileSize = skipByteCount+contentLength;
    	
    	MyLog.i("test_"+video.getId(), "current/fileSize:"+current+"/"+fileSize);
	    
    	if(isCancel) 
    		return;
    	
    	// Appends only when resuming a partial reply; otherwise the cache file is overwritten from
    	// byte zero.
    	FileOutputStream fos = new FileOutputStream(saveFile, skipByteCount>0);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		
    	int len = 0;
    	// Cancellation is tested after each read, so once isCancel is set the buffer just read is
    	// dropped, not written.
    	while((len=bis.read(buffer))!=-1 && !isCancel)
    	{
    		status = STATUS_RUNNING;
    		bos.write(buffer,0,len);
    		bos.flush();
    		current += len;
    		bytesInThreshold += len;
		    //notify listeners of state change and progress change, if enough time has passed
    		if (updateDelta > UPDATE_INTERVAL) {
 		    	// With one segment, progress is bytes over size: 250000 of 1000000 gives 25.
 		    	if(m3u8.split_num == 1){
 		    		percent = (int) (100 * current / fileSize);
 		    	}else{
 		        	// split_filished, from getSplit_seconds for the current index, is added to the
 		        	// current segment's duration scaled by its byte fraction, then divided by
 		        	// total_seconds: 60 plus 10 × 0.5 over 130 gives 50.
 		        	int split_filished = m3u8.getSplit_seconds(m3u8.current_index);
 		        	if(fileSize<=0){
 		        		percent = (int) (split_filished * 100 / m3u8.total_seconds);
 		        	}else{
		 	    		double percent_second = m3u8.seconds[m3u8.current_index] * current / fileSize;
		 	    		percent = (int) ((split_filished + percent_second) * 100 / m3u8.total_seconds);
 		        	}
 		    	}
 		    	// 20480 bytes in a 1024 ms window gives 20.
 		    	downloadSpeed = bytesInThreshold / updateDelta;
 		    	updateProgress();
 		    	MyLog.i("test_"+video.getId()+"_"+video.getVideo_clear(), System.currentTimeMillis()+"\t进度："+percent+"%"+"速度："+downloadSpeed+" 大小："+current+"/"+fileSize);
 		    	// Starts a new window so the next speed covers only bytes read after this update.
 		    	time_recorder_start = System.currentTimeMillis();
				bytesInThreshold = 0;
 		    }
    		updateDelta = System.currentTimeMillis() - time_recorder_start;
        }

		bos.flush();
		bos.close();
		fos.close();
		bis.close();
		httpConnection.disconnect();
    }
    
    /**
     * Stops the loops at their next isCancel check; unless the task has finished (4), marks it
     * paused (3) and persists the video with status 4.
     */
    public void cancelTask(){
    	isCancel = true;
    	//如果是下载结束情况,不再发送暂停状态下载
    	if(status != STATUS_FINISHED){
        	status = STATUS_PAUSE;
        	// Runs while status is pause, so an existing notification switches to the paused text
        	// and can be cleared.
        	this.updateNotify();
            MyLog.i("cancel:test_"+video.getId(),"stop:"+video.getId()+",status:"+status);
        	video.setStatus(4);	
        	QuyiApplication.downloadVideoDao.insertOrReplace(video);
    	}
    }
    
    /**
     * Stops the loops and removes this task's notification through updateNotify; nothing is
     * written to the database here.
     */
    public void deleteTask(){
    	isCancel = true;
    	status = STATUS_DELETED;
    	this.updateNotify();
    }
    
    /**
     * Only acts below API 8, where keep-alive is turned off for the whole process through a system
     * property.
     */
    private void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    
    
    /**
     * Error, pause and start store statuses 5, 4 and 1; error and pause also start the next queued
     * task, while other actions such as completed only broadcast. The broadcast and notification
     * update are skipped once cancelled or when isShowProccess is false.
     */
    private void sendMessage(String action,String message)
    {
    	if(action.equals("com.charles.download.error")){
    		video.setStatus(5);	
    		QuyiApplication.downloadVideoDao.insertOrReplace(video);
    		queue.startNext();
    		status = STATUS_FAIL;
    	}
    	else if(action.equals("com.charles.download.pause")){
    		video.setStatus(4);	
    		QuyiApplication.downloadVideoDao.insertOrReplace(video);
    		queue.startNext();
    		status = STATUS_PAUSE;
    	}else if(action.equals("com.charles.download.start")){
    		video.setStatus(1);	
    		QuyiApplication.downloadVideoDao.insertOrReplace(video);
    		status = STATUS_RUNNING;
    	}
    	
    	if(!isCancel && DownloadTask.isShowProccess){
	    	Intent intent = new Intent(action);
	    	intent.putExtra("type", "video");
	        intent.putExtra("id", String.valueOf(video.getId())); 
	        intent.putExtra("vid", video.getVid()); 
	        intent.putExtra("vname", video.getVname()); 
	        intent.putExtra("message", message); 
			this.context.sendBroadcast(intent);
			updateNotify();
    	}
    }
    
    /**
     * Called only from downloadFile's timed update, so progress is persisted about once per
     * window. Progress 100 stores status 2 with a timestamp; anything lower stores 1.
     */
    private void updateProgress(){
    	if(!isCancel && DownloadTask.isShowProccess){
			video.setProgress(percent);	
			if(percent == 100){
				video.setStatus(2);	//下载完成
				video.setDownloadTime(new Date());
			}else{
				video.setStatus(1);	//正在下载
			}
			QuyiApplication.downloadVideoDao.insertOrReplace(video);
			
			Intent intent = new Intent("com.charles.download.update");
		    intent.putExtra("type", "video");
		    intent.putExtra("id", String.valueOf(video.getId())); 
		    intent.putExtra("vid", video.getVid()); 
		    intent.putExtra("vname", video.getVname()); 
		    intent.putExtra("percent", percent);
		    intent.putExtra("downloadSpeed", downloadSpeed);
		    
		    this.context.sendBroadcast(intent);
		    updateNotify();
    	}
    }
    
	/**
	 * Sets finished before notifying the queue, so a later cancelTask will not mark the task
	 * paused. The final database write forces progress 100, and the notification is then removed.
	 */
	private void onTaskCompleted() {
		status = STATUS_FINISHED;
        if (queue != null) {
        	queue.onTaskFinished(this);
        }
        sendMessage("com.charles.download.completed", null);
    	//更新状态
		video.setStatus(2);	//下载完成
		video.setDownloadTime(new Date());
		video.setProgress(100);
        QuyiApplication.downloadVideoDao.insertOrReplace(video);
        
        cancelNotify((int) video.getId());
	    return;
    }
	
	/**
	 * Builds a notification that cannot be cleared and opens MainActivity with menu_index 3 when
	 * tapped. The video id serves as both notification id and PendingIntent request code, and the
	 * notification is stored in the queue's shared map so updateNotify can find it.
	 */
	private void addNotify(int id,String title){
    	Notification mNotification = new Notification(); 
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		mNotification.icon=R.mipmap.ic_launcher;
		
		Intent notificationIntent= new Intent(context, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("menu_index", 3);	
		PendingIntent contentIntent = PendingIntent.getActivity(context,id,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent=contentIntent;

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.item_notification_download);
		contentView.setTextViewText(R.id.notificationTitle, title);
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setTextViewText(R.id.notificationStatus, "下载中");
		contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		mNotification.contentView=contentView;
	    try{
		   // A failing notify is only logged; the notification is still stored in the map.
		   mNotificationManager.notify(id,mNotification);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    queue.map_notification.put(id, mNotification);
    }
    
    /**
     * With no stored notification, one is created only while running; a deleted task cancels its
     * notification. Otherwise the stored one is updated in place with text chosen by status, and
     * paused or failed notifications become clearable by the user.
     */
    private void updateNotify(){
      int id = (int) video.getId();
      Notification mNotification = queue.map_notification.get(id);
      if(mNotification == null) {
    	  if(status == STATUS_RUNNING){
    		  addNotify(id,video.getVname());
    	  }
      }else if(status == STATUS_DELETED){
    	  this.cancelNotify(id);
      }else{
    	String status_text = "";
        switch (status){
        	case STATUS_PAUSE:
        		status_text = "暂停下载";
            	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        		break;
        	case STATUS_FAIL:
        		status_text = "下载出错";
            	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        		break;
        	default:
        		status_text = "下载中 "+downloadSpeed+"kB/s";	
            	mNotification.flags = Notification.FLAG_NO_CLEAR; //不可以清除通知栏
        		break;
        }

	    mNotification.contentView.setTextViewText(R.id.notificationPercent, percent+"%");
		mNotification.contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		
		//需要刷新一下RemoteViews，才能改变状态status
		mNotification.contentView.setTextViewText(R.id.notificationStatus, status_text);
		
	    mNotificationManager.notify(id,mNotification);
      }
	}
    
    /**
     * Removes both the shown notification and its map entry, so a later update while running
     * builds a fresh one.
     */
    private void cancelNotify(int id){
    	mNotificationManager.cancel(id);
    	queue.map_notification.remove(id);
    }
}
