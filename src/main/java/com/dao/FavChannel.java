/*
 * Entity mapped by FavChannelDao to FAV_CHANNEL; the no-argument constructor lets the DAO create
 * an empty object and fill it from a cursor.
 */
package com.dao;

/**
 * 收藏的频道（表 FAV_CHANNEL）。
 */
public class FavChannel {
    /**
     * Boxed, so an id left null before insert lets SQLite assign the key.
     */
    private Long id;
    private String channel;

    public FavChannel() {
    }

    public FavChannel(Long id, String channel) {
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
