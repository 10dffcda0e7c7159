/*
 * Downloads one numbered segment of a video into a per-id directory on a worker thread, resuming a
 * partly written cache file when one is present. run checks cancellation, connectivity, storage
 * and free space, then either reports an already finished segment or calls downloadFile and
 * renames the cache file to its final name. downloadFile streams the HTTP body to disk and
 * broadcasts progress about once a second through updateProgress. The volatile isCancel flag, set
 * by cancelTask from another thread, is checked before each step and after each buffer read, and
 * suppresses every broadcast once set.
 */
package com.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.entity.CommonConsts;
import com.galvitec.quyicun.QuyiApplication;
import com.util.FileDownloadUtil;
import com.util.NetworkUtil;
import com.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CacheTask implements Runnable {

    /**
     * Volatile so that a cancelTask call from another thread is seen by the running download loop
     * without further synchronization.
     */
    public volatile boolean isCancel = false;
    /**
     * Minimum number of milliseconds between two progress broadcasts.
     */
    private static final long UPDATE_INTERVAL = 1000;

    private String fileSaveDir;

    private Context context;
    private String id;
    private String download_url;
    private int split_index;
    /**
     * Last computed progress values; downloadSpeed is in bytes per millisecond because it divides
     * a byte count by elapsed milliseconds.
     */
    private int percent;
    private long downloadSpeed;
    /**
     * Only stores its arguments; all checks and I/O are deferred to run.
     */
    public CacheTask(Context context, String id, String download_url, int split_index) {
        this.context = context;
        this.id = id;
        this.download_url = download_url;
        this.split_index = split_index;
    }

    // 实现Runnable接口要实现的方法
    @Override
    public void run() {
        // A task cancelled before its thread starts does nothing and sends no broadcast.
        if (isCancel) {
            return;
        }
        // 检查网络状态
        if (!NetworkUtil.dataConnected(context)) {
            Log.i("test", "网络连接失败，请检查您的网络。");
            return;
        }
        // 检查sd卡状态
        if (!StorageUtil.isExternalStorageAvailable()) {
            Log.i("test", "sd卡不可用");
            return;
        }
        // 判断剩余空间
        long availSize = StorageUtil.getFileAvailable(QuyiApplication.download_selected_sdcard);
        // Requires at least 52,428,800 bytes (1024 * 1024 * 50) free on the selected card; below
        // that the segment is not attempted.
        if (availSize < 1024 * 1024 * 50) {
            Log.i("test", "sd存储空间不足");
            return;
        }
        fileSaveDir = FileDownloadUtil.getVideoDir(id);
        Log.i("test", "缓冲：" + fileSaveDir);
        FileOutputStream fos = null;
        try {
            // 如果分片文件已存在，则直接跳过，否则检测缓冲过的数据，否则重新缓冲分片文件
            String fileName_local = split_index + CommonConsts.video_extension;
            File file_local = new File(fileSaveDir, fileName_local);
            // A file under the final name means an earlier run finished and renamed it, so
            // completion is broadcast again without any network traffic.
            if (file_local.exists()) {
                Log.i("test", "分片" + split_index + "已经下载过");
                sendMessage("com.charles.split.completed", null);
            } else {
                String fileName_cache = "cache_" + split_index + CommonConsts.video_extension;
                File saveFile = new File(fileSaveDir, fileName_cache);
                // 如果文件已经存在，则说明之前已写入一半，断点续传
                long skipByteCount = 0;
                if (saveFile.exists()) {
                    // 找出文件的大小
                    skipByteCount = saveFile.length();
                    Log.i("test", "文件已经存在，但上次未完成," + skipByteCount);
                }
                // 缓冲文件
                downloadFile(download_url, saveFile, skipByteCount);
                // downloadFile returns normally when cancelled mid-stream, so the flag is checked
                // again to keep an incomplete cache file from being renamed as finished; it keeps
                // its cache_ name and is resumed on the next run.
                if (!isCancel) {
                    FileDownloadUtil.rename(fileSaveDir, fileName_cache, fileName_local);
                    Log.i("test", "分片缓冲完成，更改文件名：" + fileName_cache + "    to   " + fileName_local);
                    sendMessage("com.charles.split.completed", null);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes the response body to saveFile, appending when skipByteCount > 0 and the server answers
     * the range with 206. Throws if no usable stream or length is obtained.
     */
    public void downloadFile(String urlString, File saveFile, long skipByteCount) throws Exception {
        if (isCancel) {
            return;
        }
        BufferedInputStream bis = null;
        // 10 KB read buffer; each chunk is written and flushed, so the cancel flag is checked at
        // least once per 10 KB.
        byte[] byteBuffer = new byte[1024 * 10];
        long bytesReaded = 0, bytesReadedInInterval = 0;
        long bytesInterval = 0;

        URL url = new URL(urlString);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setRequestProperty("User-Agent", "android");

        //如果文件大小不为0，进行断点续传
        if (skipByteCount > 0) {
            // Requests everything from the offset onward; a 300,000-byte partial file asks for
            // bytes=300000-.
            httpConnection.setRequestProperty("RANGE", "bytes=" + skipByteCount + "-");
            Log.i("test", "断点续传：bytes=" + skipByteCount + "-");
        }

        // try to retry 3 times while input stream get broken
        int count_retry = 0;
        // Only getInputStream is retried, with up to three attempts on the same connection object;
        // the first success leaves the loop with bis set.
        do {
            try {
                bis = new BufferedInputStream(httpConnection.getInputStream());
                break;
            } catch (IOException e) {
                Log.i("test", "断点续传失败(retry_" + count_retry + "):" + e.getMessage());
            }
        } while (++count_retry < 3);

        // if retry 3 times failed, then retry download from begin
        if (bis == null) {
            httpConnection.disconnect();
            //如果断点续传失败，重头来
            httpConnection = (HttpURLConnection) url.openConnection();
            skipByteCount = 0;
            bis = new BufferedInputStream(httpConnection.getInputStream());
            Log.i("test", "断点续传失败，重新从头下载");
        }
        // A server that ignores the range answers 200 with the whole body, which then overwrites the file.
        if (skipByteCount > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            skipByteCount = 0;
        }

        // For a 206 reply this is the remaining length, not the full size, so bytesExpected adds
        // the offset back: an offset of 500,000 plus 1,500,000 remaining gives 2,000,000.
        int contentLength = httpConnection.getContentLength();
        if (bis == null || contentLength < 0)
            throw new Exception("网络请求失败，请重试");
        bytesReaded = skipByteCount;
        long bytesExpected = skipByteCount + contentLength;

        // 断点续传，则在已有文件末尾追加，否则重新写入
        if (!isCancel) {
            // Opens in append mode only when resuming; otherwise the existing cache file is
            // truncated.
            FileOutputStream fos = new FileOutputStream(saveFile, (skipByteCount > 0));
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            int length;
            long time_recorder_start = System.currentTimeMillis();
            // The loop also stops on cancel, leaving the bytes written so far on disk.
            while ((length = bis.read(byteBuffer)) != -1 && !isCancel) {
                bos.write(byteBuffer, 0, length);
                bos.flush();
                bytesReaded += length;
                bytesReadedInInterval += length;
                // bytesInterval is measured after each write, so a report fires on the first chunk
                // after more than 1000 ms; 2,002,000 bytes in 1001 ms gives a speed of 2000, and
                // 1,000,000 of 2,000,000 bytes read gives percent 50.
                if (UPDATE_INTERVAL < bytesInterval) {
                    percent = (int) (100 * bytesReaded / bytesExpected);
                    downloadSpeed = bytesReadedInInterval / bytesInterval;
                    updateProgress(percent, downloadSpeed);
                    Log.i("test", "缓冲进度：" + percent + "%" + "速度：" + downloadSpeed + " 大小：" + bytesReaded + "/" + bytesExpected);
                    // Restarting the timer and the per-interval byte count makes each speed value
                    // cover only the latest interval.
                    time_recorder_start = System.currentTimeMillis();
                    bytesReadedInInterval = 0;
                }
                bytesInterval = System.currentTimeMillis() - time_recorder_start;
            }
            bos.flush();

            bos.close();
            fos.close();
            bis.close();
            httpConnection.disconnect();
        }
    }

    /**
     * Only sets the flag; the worker notices it at its next check and stops without renaming or
     * broadcasting.
     */
    public void cancelTask() {
        isCancel = true;
    }

    /**
     * Each broadcast carries the task id so receivers can tell which download an event belongs to.
     */
    private void sendMessage(String action, String message) {
        if (isCancel) return;
        Intent intent = new Intent(action);
        intent.putExtra("id", id);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    // 装载进度数据，并发送广播
    private void updateProgress(int percent, long downloadSpeed) {
        if (isCancel) return;
        // percent includes bytes from earlier runs, because bytesReaded starts at the resume
        // offset.
        Intent intent = new Intent("com.charles.split.update");
        intent.putExtra("id", id);
        intent.putExtra("percent", percent);
        intent.putExtra("downloadSpeed", downloadSpeed);
        context.sendBroadcast(intent);
    }
}
