/*
 * Data holder for one comment, filled field by field through setters; the author is a CurrentUser
 * object and the time is kept as a raw string.
 */
package com.bean;

import com.entity.CurrentUser;

/**
 * 一条评论：评论人、内容和发表时间。
 */
public class CommentInfo {
    private CurrentUser from_user;
    private String content;
    /**
     * Kept as the text received; nothing here turns it into a date.
     */
    private String create_time;

    public CurrentUser getFrom_user() {
        return from_user;
    }

    public void setFrom_user(CurrentUser from_user) {
        this.from_user = from_user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
