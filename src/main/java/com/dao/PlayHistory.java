/*
 * Holds one PLAY_HISTORY row for PlayHistoryDao. It carries the string identifiers vid, seriesId
 * and current_vid, a name, a resource URL, a saved position, a cover URL and type codes. The play
 * time lives in the parent History and is reached through setPlaytime and getPlaytime. The
 * reference fields and the Date may be null, while the four int fields default to 0 and are always
 * written by the DAO.
 */
package com.dao;

import com.bean.History;

import java.util.Date;

/**
 * 播放记录（表 PLAY_HISTORY），主键为视频 id；播放时间存于父类 History 的 playtime。
 * resource_type：1 本地文件，2 已下载，3 在线。
 */
public class PlayHistory extends History {
    /**
     * Left null by the no-argument constructor; the DAO sets it to the SQLite row id after an
     * insert.
     */
    private Long id;
    private String vid;
    private String seriesId;
    private String vname;
    private int resource_type;
    private int vfrom;
    private String resource_url;
    /**
     * Stored in a NOT NULL INTEGER column, so it is never absent: an unset value is saved as 0.
     */
    private int position;
    private String current_vid;
    private String cover_url;
    private int vtype;

    public PlayHistory() {
    }

    /**
     * Parameters follow column order. The play time is handed to the parent through setPlaytime
     * because that field is not declared here.
     */
    public PlayHistory(Long id, String vid, String seriesId, String vname, int resource_type, int vfrom, String resource_url, Date playtime, int position, String current_vid, String cover_url, int vtype) {
        this.id = id;
        this.vid = vid;
        this.seriesId = seriesId;
        this.vname = vname;
        this.resource_type = resource_type;
        this.vfrom = vfrom;
        this.resource_url = resource_url;
        setPlaytime(playtime);
        this.position = position;
        this.current_vid = current_vid;
        this.cover_url = cover_url;
        this.vtype = vtype;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public int getResource_type() {
        return resource_type;
    }

    public void setResource_type(int resource_type) {
        this.resource_type = resource_type;
    }

    public int getVfrom() {
        return vfrom;
    }

    public void setVfrom(int vfrom) {
        this.vfrom = vfrom;
    }

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCurrent_vid() {
        return current_vid;
    }

    public void setCurrent_vid(String current_vid) {
        this.current_vid = current_vid;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }
}
