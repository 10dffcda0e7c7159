/*
 * Turns server JSON into Series and CurrentUser beans. getSeriesInfo fetches one series by id when
 * a data connection exists and saves the raw JSON to an offline file named after the id. When the
 * network gives nothing it reads that file back, then maps the JSON with getSeriesFromJson using
 * org.json. The static getSeries and getUsers map fastjson arrays of list items instead. Creating
 * an instance relaxes StrictMode for the calling thread.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.bean.Series;
import com.entity.CurrentUser;
import com.entity.PathConsts;
import com.entity.VideoFrom;
import com.galvitec.quyicun.QuyiApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseInfo {

    private static final int LENGTH_TIMEOUT = 5 * 1000;
    private Context context = null;

    @SuppressLint("NewApi")
    public ParseInfo(Context context) {

        // permitAll lifts StrictMode's thread checks, disk and network included, for whichever
        // thread runs this constructor, so getSeriesInfo can do blocking I/O there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        this.context = context;
    }
    
    public Series getSeriesInfo(String video_id) {

        Series series = null;
        String current_user_id = null;
        String str_json = null;
        // The offline directory may be unavailable; then file_local stays null and the result is
        // neither cached nor read from disk.
        String dir_offline = FileDownloadUtil.getDefaultLocalDir("/quyicun/offlineData//series/");
        File file_local = null;

        if (dir_offline != null) {
            file_local = new File(dir_offline + video_id);
        }

        try {

            if (NetworkUtil.dataConnected(context) == true) {

                String urlPath = PathConsts.JU_INFO + video_id;
                // A logged-in user's id is added as a uid parameter, giving JU_INFO + video_id +
                // "&uid=" + user id.
                if (QuyiApplication.current_user != null) {
                    current_user_id =  QuyiApplication.current_user.getId();
                    urlPath += ("&uid="+current_user_id);
                }
                Log.e("请求地址",""+urlPath);
                str_json = NetworkUtil.getHttpString(urlPath);

                // 存储到本地
                if ((str_json != null) && (file_local != null)) {
                    FileDownloadUtil.saveStringToLocal(str_json, file_local);
                }

            }

            // The cached copy is used only when the network step produced nothing: either there
            // was no connection or getHttpString returned null.
            if ((str_json == null) && (file_local != null)
                    && file_local.exists() == true) {
                str_json = FileDownloadUtil.getLocalString(file_local);
            }

            // Malformed JSON or a missing required key throws JSONException, which is caught
            // below, so the method returns null rather than a partial Series.
            if (str_json != null) {
                JSONObject json = new JSONObject(str_json);
                series = getSeriesFromJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return series;
    }

    //json数组转化
    public static List<Series> getSeries(JSONArray jsonArray) {

        List<Series> seriesList = new ArrayList<Series>();

        // Each element becomes one Series with only the list fields set; fastjson's getString
        // returns null for a missing key rather than throwing.
        for (int index_series = 0; index_series < jsonArray.size(); index_series++) {
            Series series = new Series();
            com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(index_series);
            series.setVideo_id(jsonObject.getString("id")); //视频Id
            series.setName(jsonObject.getString("title")); //视频标题
            series.setPic(jsonObject.getString("pic")); // 视频图片的Url
            series.setDuration(jsonObject.getString("duration")); //时长
            series.setVideo_format(jsonObject.getString("format_name")); //格式
            series.setUpdateTime(jsonObject.getString("udpate_time"));  //更新时间
            seriesList.add(series); //添加
        }

        return seriesList;
    }


    //返回用户列表
    public static List<CurrentUser> getUsers(JSONArray jsonArray){
            // Maps each item's title, pic and id onto a CurrentUser's name, head picture and id;
            // an empty array gives an empty list.
            List<CurrentUser> userList =new ArrayList<CurrentUser>();
            for(int index = 0; index<jsonArray.size();index++){
                    CurrentUser user = new CurrentUser();
                    com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(index);
                    user.setName(jsonObject.getString("title"));
                    user.setHead_pic(jsonObject.getString("pic"));
                    user.setId(jsonObject.getString("id"));
                    userList.add(user);
            }
            return userList;
    }

    // 提取json数据中的剧信息
    private Series getSeriesFromJson(JSONObject json) throws JSONException {
        // Each getString and getInt here throws JSONException when its key is absent. Only
        // praiseNum, from_site and canDownload are optional; they default to 0, unset lists and
        // true.
        Series series = null;
        if (json != null) {

            series = new Series();

            series.setVideo_id(json.getString("video_id"));
            series.setYear(json.getString("publish_time"));
            series.setName(json.getString("name"));
            series.setIntro(json.getString("intro"));
            series.setArea(json.getString("area"));
            series.setPic(json.getString("cover"));
            series.setCharacter(json.getString("character"));//人物角色
            series.setOver("1".equals(json.getString("is_over"))); // 是否更新到了最后一集
            series.setCur_num(json.getInt("cur_num"));
            series.setTotal_num(json.getInt("total_num"));
            series.setCategory(json.getString("category")); //所属类型
            series.setDirector(json.getString("director")); // 导演
            series.setScore(json.getString("score")); // 评分
            // error equal to 0 marks the series as online; any other value marks it offline.
            series.setOnline(json.getInt("error") == 0 ? true : false);
            series.setUpdateTime(json.getString("update_string")); // 最近一集更新时间
            series.setComment_num(json.getString("comment_num")) ; //评论数
            series.setPraise_count(json.has("praiseNum") ? json.getInt("praiseNum") : 0);

            // from_site
            if (json.has("from_site")) {

                org.json.JSONArray json_froms = json.getJSONArray("from_site");

                if (json_froms != null) {
                    int json_length = json_froms.length();
                    ArrayList<String> from_ids = new ArrayList<String>();
                    ArrayList<String> from_sites = new ArrayList<String>();

                    // from_ids and from_sites stay parallel: index i of both comes from the i-th
                    // from_site entry, so two entries give two ids and two site names in the same
                    // order.
                    for (int i = 0; i < json_length; i++) {
                        JSONObject json_from = json_froms.getJSONObject(i);
                        String id = json_from.getString("id");
                        String from = json_from.getString("from");
                        from_ids.add(id);
                        from_sites.add(from);
                    }
                    series.setFrom_ids(from_ids);
                    series.setFrom_sites(from_sites);
                }
            }

            if (json.has("canDownload")) {
                series.setCanDownload(json.getBoolean("canDownload"));
            } else {
                series.setCanDownload(true);
            }

        }

        return series;
    }


    /**
     * Linear search over the parallel VideoFrom.sites and siteIds arrays. The first matching name
     * wins, and an unknown name gives 0.
     */
    private static int getSiteId(String siteName) {
        int siteId = 0;

        for (int i = 0; i < VideoFrom.sites.length; i++) {
            if (VideoFrom.sites[i].equals(siteName)) {
                siteId = VideoFrom.siteIds[i];
                break;
            }
        }
        return siteId;
    }
}
