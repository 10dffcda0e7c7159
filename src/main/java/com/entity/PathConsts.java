package com.entity;

/**
 * Addresses of the backend. Every getter returns a URL that already holds a query, so the "&k=v"
 * suffixes the callers pass can be appended; a null suffix adds nothing.
 */
public class PathConsts {

    /**
     * Always ends in "/" after setHost, so the paths below are appended with no separator.
     */
    private static String host;

    public static String JU_INFO; // + video id [+ "&uid=.."]
    public static String URL_REPORTERROR;
    public static String GOV_URL;

    static {
        // Runs at class load, so the fields are never null before the first setHost call.
        setHost("http://127.0.0.1:18080/");
    }

    /** Sets the backend's base address and recomputes the fields built from it. */
    public static void setHost(String baseUrl) {
        // Example: a baseUrl of "x" becomes "x/", and "x/" stays as it is.
        host = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // These fields are rebuilt on every setHost call. A value copied out earlier keeps the old
        // host.
        JU_INFO = host + "api/info?id=";
        URL_REPORTERROR = host + "api/report_error";
        GOV_URL = host + "share";
    }

    /** The backend's base address, ending in "/". */
    public static String getHost() {
        return host;
    }

    private static String api(String name, String s) {
        // Example: api("search", "&kw=a") gives host + "api/search?os=android&kw=a". The suffix
        // must start with "&" to form a separate parameter.
        return host + "api/" + name + "?os=android" + (s == null ? "" : s);
    }

    public static String getUrlAd() {
        return api("ad", null);
    }

    public static String getUrlLogin(String s) {
        return api("login", s);
    }

    public static String getUrlHomePage(String s) {
        return api("home", s);
    }

    public static String getUrlStarCategoryList(String s) {
        return api("star_categories", s);
    }

    public static String getUrlStarWork(String s) {
        return api("star_works", s);
    }

    public static String getUrlStarPicture(String s) {
        return api("star_pictures", s);
    }

    public static String getUrlChannelList(String s) {
        return api("channel_videos", s);
    }

    public static String getUrlSearchHotWords(String s) {
        return api("hot_words", s);
    }

    public static String getUrlSearch(String s) {
        return api("search", s);
    }

    public static String getUrlVideoDetail(String s) {
        return api("video_detail", s);
    }

    public static String getUrlVersion() {
        return api("version", null);
    }

    public static String getUrlVideoParts(String s) {
        return api("video_parts", s);
    }

    public static String getUrlCommentList(String s) {
        return api("comments", s);
    }

    public static String getUrlCommentSend() {
        return api("comment_send", null);
    }

    public static String getUrlChannels() {
        return api("channels", null);
    }

    public static String getUrlFeedback() {
        return api("feedback", null);
    }
}
