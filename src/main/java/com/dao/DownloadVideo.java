/*
 * Entity mapped by DownloadVideoDao. The persisted fields match the DOWNLOAD_VIDEO columns one to
 * one, while speed and size live only in memory and are 0 again after a reload. The id is a
 * primitive long, so a new object starts at 0, not null.
 */
package com.dao;

import java.util.Date;

/**
 * 下载任务（表 DOWNLOAD_VIDEO）。status：1 下载中，2 完成，3 等待，4 暂停，5 失败。
 * speed（kB/s）和 size（字节）只在内存中，不存库。
 */
public class DownloadVideo {
    /**
     * Primitive, so the DAO always binds it; after an insert, updateKeyAfterInsert writes the row
     * id back into this field.
     */
    private long id;
    private String vid;
    private String seriesId;
    private String vname;
    private int video_from;
    /**
     * Holds one of the codes listed above; stored in an INTEGER NOT NULL column, and 0 when never
     * set.
     */
    private int status;
    private String download_path;
    private int video_clear;
    private int progress;
    /**
     * Saved as milliseconds since the epoch; null is allowed and stays null on reload.
     */
    private Date downloadTime;
    /**
     * Not among the DAO properties, so reading from the database leaves it at 0.
     */
    private long speed;
    private long size;

    public DownloadVideo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public int getVideo_from() {
        return video_from;
    }

    public void setVideo_from(int video_from) {
        this.video_from = video_from;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownload_path() {
        return download_path;
    }

    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }

    public int getVideo_clear() {
        return video_clear;
    }

    public void setVideo_clear(int video_clear) {
        this.video_clear = video_clear;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Date getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(Date downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * size has only a setter; nothing in this class reads it.
     */
    public void setSize(long size) {
        this.size = size;
    }
}
