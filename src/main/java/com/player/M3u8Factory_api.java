package com.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bean.M3u8Info;
import com.entity.PathConsts;
import com.util.NetworkUtil;

/**
 * Gets a video's parts from the backend with a blocking request; call it off the main thread.
 */
public class M3u8Factory_api {

    /**
     * The parts of video id at clarity clear, or null when the request or its answer fails. The
     * last argument is not sent.
     */
    public M3u8Info getVideoM3u8(String id, String seriesId, int clear, int from) {
        // Example: id 7, series 3 and clear 2 give "&id=7&series_id=3&clear=2" after
        // "?os=android". The values are appended as they are.
        String url = PathConsts.getUrlVideoParts("&id=" + id + "&series_id=" + seriesId + "&clear=" + clear);
        try {
            String str_json = NetworkUtil.getHttpString(url);
            if (str_json == null) {
                return null;
            }
            JSONObject json = JSON.parseObject(str_json);
            // getIntValue gives 0 for a missing errorCode, so an answer without one counts as
            // success.
            if (json.getIntValue("errorCode") != 0) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            // A missing "urls" array makes this throw, and the catch below then returns null.
            String[] urls = data.getJSONArray("urls").toArray(new String[0]);
            JSONArray array_seconds = data.getJSONArray("seconds");
            // Sized from its own array, so its length can differ from that of urls.
            float[] seconds = new float[array_seconds.size()];
            for (int i = 0; i < seconds.length; i++) {
                seconds[i] = array_seconds.getFloatValue(i);
            }
            // split_num, total_seconds, current_index 0 and split_cached come from this
            // constructor.
            M3u8Info m3u8 = new M3u8Info(url, urls.length, urls, seconds);
            m3u8.id = id;
            JSONArray array_clears = data.getJSONArray("clears");
            m3u8.clears = new int[array_clears.size()];
            for (int i = 0; i < m3u8.clears.length; i++) {
                m3u8.clears[i] = array_clears.getIntValue(i);
            }
            // 0 when current_clear is missing.
            m3u8.current_clear = data.getIntValue("current_clear");
            m3u8.from_ids = data.getJSONArray("from_ids").toArray(new String[0]);
            m3u8.from_websites = data.getJSONArray("from_websites").toArray(new String[0]);
            m3u8.current_from = data.getString("current_from");
            return m3u8;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
