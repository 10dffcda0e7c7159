package com.entity;

/**
 * 视频来源网站。sites 与 siteIds 一一对应，下标即来源 id；0 表示未知来源。
 */
public class VideoFrom {
    public static final String[] sites = {"", "youku", "tudou", "iqiyi", "letv", "sohu", "qq"};
    /**
     * Keep the same length and order as sites: siteIds[i] is the id of sites[i].
     */
    public static final int[] siteIds = {0, 1, 2, 3, 4, 5, 6};
}
