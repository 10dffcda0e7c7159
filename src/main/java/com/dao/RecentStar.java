package com.dao;

/**
 * 最近浏览的明星（表 RECENT_STAR），sysid 为浏览时间（毫秒），channel 为明星名。
 */
public class RecentStar {
    private Long id;
    private long sysid;
    private String channel;

    public RecentStar() {
    }

    public RecentStar(Long id, long sysid, String channel) {
        this.id = id;
        this.sysid = sysid;
        this.channel = channel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSysid() {
        return sysid;
    }

    public void setSysid(long sysid) {
        this.sysid = sysid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
