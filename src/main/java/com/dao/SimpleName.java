/*
 * Plain mutable holder of an id and one text value, filled either through the two-argument
 * constructor or through the setters, with no logic of its own.
 */
package com.dao;

/**
 * 只有 id 和名称的记录，供两张表使用：喜欢的明星（FavStarDao，表 FAV_STAR）
 * 和搜索历史（SearchDao，表 SEARCH，名称列为 VNAME）；RecentStar 在此之上加浏览时间。
 */
public class SimpleName {
    private Long id;
    /**
     * The only text field, so the name described in the class comment is stored here under the
     * name channel.
     */
    private String channel;

    public SimpleName() {
    }

    public SimpleName(Long id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
