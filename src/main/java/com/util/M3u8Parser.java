/*
 * Helpers for M3U8 playlist data. getHtml fetches a page body synchronously through OkHttpUtils.
 * The two check methods validate an M3u8Info whose seconds and urls arrays pair up index by index.
 */
package com.util;

import com.bean.M3u8Info;
import com.http.okhttp.OkHttpUtils;

import okhttp3.Response;

public class M3u8Parser {

    public static void main(String[] args) {

        String youkuId = "XNTQ2Njk5ODI0";
        String ykurl = "http://v.youku.com/player/getRealM3U8/vid/" + youkuId + "/type/mp4/v.m3u8";

    }


    /**
     * 获取网页内容
     *
     * @param url
     * @return
     * @throws Exception
     */
    public static String getHtml(String url) throws Exception {
        // execute blocks the calling thread until the response arrives, and body().string() reads
        // the whole body into memory.
        Response response = OkHttpUtils.get().url(url).build().execute();
        return response.body().string();
    }

    /**
     * 判断M3u8的解析是否有效
     *
     * @return
     */
    public static boolean check(M3u8Info m3u8) {
        // Valid means both arrays are non-null, non-empty and of equal length, and every url is
        // non-empty and not the text null in any letter case; for example, 3 seconds with 2 urls
        // fails.
        boolean result = true;
        if (m3u8 == null || m3u8.seconds == null || m3u8.urls == null
                || m3u8.seconds.length == 0 || m3u8.urls.length == 0
                || m3u8.seconds.length != m3u8.urls.length) {
            result = false;
        } else {
            for (String url : m3u8.urls) {
                if ((url == null) || url.equals("")
                        || url.equalsIgnoreCase("null")) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same as check, except that a url spelled null still passes; only null or empty entries fail.
     */
    public static boolean check_not_null(M3u8Info m3u8) {
        boolean result = true;
        if (m3u8 == null || m3u8.seconds == null || m3u8.urls == null
                || m3u8.seconds.length == 0 || m3u8.urls.length == 0
                || m3u8.seconds.length != m3u8.urls.length) {
            result = false;
        } else {
            for (String url : m3u8.urls) {
                if ((url == null) || url.equals("")) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

}
