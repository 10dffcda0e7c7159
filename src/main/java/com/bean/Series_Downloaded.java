/*
 * Holds one series in the downloaded list: its id, type, name, finished videos and the time of its
 * latest download. Its natural order is newest first, so sorting a list of these puts the most
 * recent series on top.
 */
package com.bean;

import com.dao.DownloadVideo;

import java.util.List;

/**
 * 已下载列表中的一个剧集：同一 seriesId 的已完成视频归为一组。按最近下载时间倒序排列。
 */
public class Series_Downloaded implements Comparable<Series_Downloaded> {
    private String id;
    private String type;
    private String name;
    private List<DownloadVideo> list;
    /**
     * Compared directly in compareTo; it is 0 when never set, which sorts after every positive
     * time.
     */
    private long last_downloadTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DownloadVideo> getList() {
        return list;
    }

    public void setList(List<DownloadVideo> list) {
        this.list = list;
    }

    public long getLast_downloadTime() {
        return last_downloadTime;
    }

    public void setLast_downloadTime(long last_downloadTime) {
        this.last_downloadTime = last_downloadTime;
    }

    /**
     * Example: with this at 200 and another at 100, Long.compare(100, 200) gives -1, so 200 comes
     * first. Long.compare avoids the overflow that subtracting two longs and casting the result
     * could cause.
     */
    @Override
    public int compareTo(Series_Downloaded another) {
        // 最近下载的排在前面
        return Long.compare(another.last_downloadTime, last_downloadTime);
    }
}
