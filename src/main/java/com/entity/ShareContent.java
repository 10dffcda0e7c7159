/*
 * Serializable holder of share data, so a whole instance can travel as an Intent extra; every
 * field is a String or an int, which keeps default Java serialization working without extra code.
 */
package com.entity;

import java.io.Serializable;

/**
 * 分享内容，通过 Intent 的 "share" 传给 ShareActivity。type 1 为视频分享，2 为网页分享。
 */
public class ShareContent implements Serializable {
    private String id;
    private String title;
    private String summary;
    private String img_url;
    /**
     * Has a getter but no setter, so no code in this class ever assigns it.
     */
    private String img_thumb_url;
    private String redirect_url;
    /**
     * Stays 0 before setType is called, which matches neither of the two kinds in the class
     * comment.
     */
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_thumb_url() {
        return img_thumb_url;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
