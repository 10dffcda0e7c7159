/*
 * One row of the channel editing list: a fixed id and name plus a like flag. Only is_like can
 * change after construction.
 */
package com.dao;

/**
 * 频道编辑列表的一项（不存库）：频道 id、名称，is_like 为 1 表示已收藏。
 */
public class EditChannel {
    /**
     * A boxed Long, so the id may be null.
     */
    private Long id;
    private String channel;
    private int is_like;

    public EditChannel(Long id, String channel, int is_like) {
        this.id = id;
        this.channel = channel;
        this.is_like = is_like;
    }

    public Long getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }
}
