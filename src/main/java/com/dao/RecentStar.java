/*
 * Adds a primitive long sysid to the id and channel inherited from SimpleName, forming a
 * RECENT_STAR row for RecentStarDao.
 */
package com.dao;

/**
 * 最近浏览的明星（表 RECENT_STAR）：SimpleName 的 id 与 channel（明星名），加上 sysid 为浏览时间（毫秒）。
 */
public class RecentStar extends SimpleName {
    private long sysid;

    public RecentStar() {
    }

    public RecentStar(Long id, long sysid, String channel) {
        super(id, channel);
        this.sysid = sysid;
    }

    public long getSysid() {
        return sysid;
    }

    public void setSysid(long sysid) {
        this.sysid = sysid;
    }
}
