/*
 * Holder for one video or series. It is Serializable, so it can be put into an Intent or Bundle as
 * a whole. Only the list fields and has_watched have getters; the detail fields (year, intro,
 * area, score, counts, source lists and flags) can only be set. When only the list response has
 * filled the object, those detail fields stay null, false or 0.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频/剧集信息。列表接口只填 video_id、name、pic、duration、video_format、updateTime；
 * 详情接口（ParseInfo.getSeriesInfo）填其余字段；has_watched 由客户端按播放记录设置。
 */
public class Series implements Serializable {
    private String video_id;
    private String name;
    private String pic;
    private String duration;
    private String video_format;
    private String updateTime;
    private String year;
    private String intro;
    private String area;
    private String character;
    private String category;
    private String director;
    /**
     * score and comment_num are strings as received, not numbers.
     */
    private String score;
    private String comment_num;
    /**
     * These flags stay false when the detail fields were never set.
     */
    private boolean over;
    private boolean online;
    private boolean canDownload;
    private boolean has_watched;
    /**
     * cur_num, total_num and praise_count stay 0 until their setters run.
     */
    private int cur_num;
    private int total_num;
    private int praise_count;
    /**
     * from_ids and from_sites are stored as two separate lists; nothing here pairs them up or
     * checks their lengths.
     */
    private List<String> from_ids;
    private List<String> from_sites;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVideo_format() {
        return video_format;
    }

    public void setVideo_format(String video_format) {
        this.video_format = video_format;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public boolean isHas_watched() {
        return has_watched;
    }

    public void setHas_watched(boolean has_watched) {
        this.has_watched = has_watched;
    }

    public void setCur_num(int cur_num) {
        this.cur_num = cur_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list also show here.
     */
    public void setFrom_ids(List<String> from_ids) {
        this.from_ids = from_ids;
    }

    public void setFrom_sites(List<String> from_sites) {
        this.from_sites = from_sites;
    }
}
