/*
 * Replacement of the app's backend, which cannot be had: a small HTTP server on loopback (the JDK's
 * com.sun.net.httpserver) that answers every URL com.entity.PathConsts builds, in the shapes the app reads.
 * Its content is computed from the one data file beside it, catalog.json (loaded from the classpath);
 * users, comments, feedback and error reports live in memory; images (PNG), video parts and the update
 * package are bytes it makes. Tests start it with start(0) and PathConsts.setHost(server.url()).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer implements HttpHandler {
    private static final int PAGE = 6, COMMENT_PAGE = 10, BYTES_PER_SECOND = 256;
    private static final String[] CLEAR_NAMES = {"", "标清", "高清", "超清"};

    /** Stored in memory, readable by tests: comments oldest first, each {id, type, target, uid, content, create_time}. */
    public final List<JSONObject> comments = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();
    /** Users by pf_type + pf_id, each {id, username, headpic, sex, signature, accesskey}. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    private final JSONObject catalog;
    private final List<JSONObject> videos = new ArrayList<>(); // newest first
    private final Map<String, JSONObject> starById = new LinkedHashMap<>();
    private final Map<String, JSONObject[]> sourceById = new HashMap<>(); // video or source id -> {video, source}
    private final AtomicInteger lastCommentId = new AtomicInteger(), lastUserId = new AtomicInteger();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend replacement at " + start(18080).url());
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        InputStream in = BackendServer.class.getResourceAsStream("/catalog.json");
        catalog = JSON.parseObject(new String(readAll(in), "UTF-8"));
        in.close();
        for (Object o : catalog.getJSONArray("stars")) {
            starById.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (Object o : catalog.getJSONArray("videos")) {
            JSONObject v = (JSONObject) o;
            if (v.getJSONArray("sources") == null) {
                v.put("sources", JSON.parseArray("[{\"site\":\"主线路\",\"clears\":[1,2]}]"));
                v.getJSONArray("sources").getJSONObject(0).put("id", v.getString("id"));
            }
            for (Object s : v.getJSONArray("sources")) {
                sourceById.put(((JSONObject) s).getString("id"), new JSONObject[]{v, (JSONObject) s});
            }
            if (!sourceById.containsKey(v.getString("id"))) {
                sourceById.put(v.getString("id"), new JSONObject[]{v, v.getJSONArray("sources").getJSONObject(0)});
            }
            videos.add(v);
        }
        Collections.sort(videos, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = b.getString("update_time").compareTo(a.getString("update_time"));
                return c != 0 ? c : b.getString("id").compareTo(a.getString("id"));
            }
        });
        for (Object o : catalog.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            newUser(u.getString("pf_type") + u.getString("pf_id"), u.getString("username"), null, u.getString("sex"));
        }
        for (Object o : catalog.getJSONArray("comments")) {
            JSONObject c = ((JSONObject) o).clone();
            c.put("id", String.valueOf(lastCommentId.incrementAndGet()));
            comments.add(c);
        }
    }

    /** The newest version's entry of catalog.json (version_num, version, is_force, ...); tests may change it. */
    public JSONObject versionEntry() {
        return catalog.getJSONObject("version");
    }

    /** Base address with a trailing "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/api/")) {
                sendJson(ex, api(path.substring(5), p, ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/img/")) {
                int w = intParam(p, "w", 160), h = intParam(p, "h", 120);
                send(ex, 200, "image/png", png(w, h, (path.hashCode() * 0x9E3779B1 & 0x7f7f7f) | 0x404040));
            } else if (path.startsWith("/media/")) {
                byte[] part = part(path.substring(7).split("/"));
                if (part == null) send(ex, 404, "text/plain", "no such part".getBytes("UTF-8"));
                else sendRange(ex, "video/mp4", part);
            } else if (path.equals("/download/" + packageName())) {
                // Paced like a network (256 KB/s), so the app's progress, updated at most every 500 ms, shows.
                byte[] apk = bytes(packageName(), catalog.getJSONObject("version").getIntValue("size_kb") * 1024);
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length);
                for (int i = 0; i < apk.length; i += 16384, Thread.sleep(62)) {
                    ex.getResponseBody().write(apk, i, Math.min(16384, apk.length - i));
                    ex.getResponseBody().flush();
                }
            } else if (path.equals("/share")) {
                send(ex, 200, "text/html; charset=utf-8", sharePage().getBytes("UTF-8"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", error(-1, String.valueOf(e)).toJSONString().getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private JSONObject api(String name, Map<String, String> p, String rawQuery) throws Exception {
        String id = p.get("id");
        switch (name) {
            case "ad": return ad();
            case "login": return login(p, rawQuery);
            case "home": return home();
            case "star_categories": return starCategories();
            case "star_works": return starWorks(id, p.get("last_id"));
            case "star_pictures": return starPictures(id, p.get("last_id"));
            case "channel_videos": return channelVideos(p.get("name"), p.get("last_id"));
            case "hot_words": return ok(new JSONObject().fluentPut("list", catalog.getJSONArray("hot_words")));
            case "search": return search(p.get("name"), p.get("last_id"));
            case "video_detail": return videoDetail(id, p.get("last_id"));
            case "info": return info(id);
            case "report_error": errorReports.add(p); return ok(new JSONObject());
            case "version": return version();
            case "video_parts": return videoParts(id, p.get("clear"));
            case "comments": return commentList(p.get("type"), id, p.get("last_id"));
            case "comment_send": return commentSend(p);
            case "channels": return channels();
            case "feedback": return feedback(p);
            default: return error(404, "未知接口: " + name);
        }
    }

    // ----------------------------------------------------------------------------- answers

    private JSONObject ad() {
        JSONObject ad = catalog.getJSONObject("ad");
        String type = ad.getString("type"), id = ad.getString("id");
        return ok(new JSONObject().fluentPut("type", type).fluentPut("name", ad.getString("name"))
                .fluentPut("id", ("2".equals(type) || "3".equals(type)) && !id.startsWith("http") ? url() + id : id)
                .fluentPut("pic", url() + "img/ad.png?w=360&h=640"));
    }

    /** Finds or registers the user by pf_type + pf_id; ak must be the md5 of exactly that text as the client built it. */
    private synchronized JSONObject login(Map<String, String> p, String rawQuery) throws Exception {
        String type = p.get("pf_type"), pfId = p.get("pf_id");
        if (isEmpty(type) || isEmpty(pfId)) return error(1, "登录参数不全");
        // The client sends pf_id un-encoded, so WeChat's "&pf_union_id=.." is part of the text it signed.
        int a = rawQuery.indexOf("&pf_id="), b = rawQuery.lastIndexOf("&ak=");
        if (a >= 0 && b > a) pfId = decode(rawQuery.substring(a + 7, b), false);
        if (!md5(type + pfId).equalsIgnoreCase(String.valueOf(p.get("ak")))) return error(2, "登录验证失败");
        JSONObject user = users.get(type + pfId);
        if (user == null) user = newUser(type + pfId, p.get("pf_username"), p.get("pf_headpic"), "0");
        return ok(new JSONObject().fluentPut("user", user));
    }

    private JSONObject newUser(String key, String username, String headpic, String sex) {
        String id = String.valueOf(lastUserId.incrementAndGet());
        JSONObject user = new JSONObject().fluentPut("id", id).fluentPut("username", username)
                .fluentPut("headpic", isEmpty(headpic) ? url() + "img/user/" + id + ".png?w=100&h=100" : headpic)
                .fluentPut("sex", sex).fluentPut("signature", "")
                .fluentPut("accesskey", UUID.randomUUID().toString().replace("-", ""));
        users.put(key, user);
        return user;
    }

    private JSONObject home() {
        JSONArray scroll = new JSONArray(), list = new JSONArray();
        JSONArray banners = catalog.getJSONArray("banners");
        for (int i = 0; i < banners.size(); i++) {
            JSONObject b = banners.getJSONObject(i);
            String mid = b.getString("mid");
            scroll.add(new JSONObject().fluentPut("id", String.valueOf(i + 1)).fluentPut("type", b.getInteger("type"))
                    .fluentPut("mid", b.getIntValue("type") == 2 && !mid.startsWith("http") ? url() + mid : mid)
                    .fluentPut("title", b.getString("title"))
                    .fluentPut("pic", url() + "img/banner/" + (i + 1) + ".png?w=720&h=300"));
        }
        // One row per channel: the app opens a row's "more" link as the channel list of its name.
        for (Object o : catalog.getJSONArray("channels")) {
            String channel = ((JSONObject) o).getString("name");
            JSONArray rowVideos = new JSONArray(), peoples = new JSONArray();
            for (JSONObject v : videos) {
                if (!v.getString("channel").equals(channel)) continue;
                if (rowVideos.size() < PAGE) rowVideos.add(series(v, "udpate_time"));
                JSONObject star = starBrief(starById.get(v.getString("star")));
                if (!peoples.contains(star)) peoples.add(star);
            }
            list.add(new JSONObject().fluentPut("category", channel).fluentPut("videos", rowVideos).fluentPut("peoples", peoples));
        }
        return ok(new JSONObject().fluentPut("scroll", scroll).fluentPut("list", list));
    }

    private JSONObject starCategories() {
        JSONArray list = new JSONArray();
        for (Object o : catalog.getJSONArray("categories")) {
            JSONObject category = (JSONObject) o;
            JSONArray stars = new JSONArray();
            for (JSONObject star : starById.values()) {
                if (star.getString("category").equals(category.getString("id"))) stars.add(starBrief(star));
            }
            list.add(new JSONObject().fluentPut("id", category.getString("id"))
                    .fluentPut("title", category.getString("title")).fluentPut("list", stars));
        }
        return ok(new JSONObject().fluentPut("list", list));
    }

    private JSONObject starWorks(String starId, String lastId) {
        JSONObject star = starById.get(starId);
        if (star == null) return error(1, "该作家不存在");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.getString("star").equals(starId)) items.add(series(v, "update_time"));
        }
        return ok(page(items, lastId, PAGE).fluentPut("info", new JSONObject()
                .fluentPut("name", star.getString("name")).fluentPut("intro", star.getString("intro"))
                .fluentPut("pic", starPic(star)).fluentPut("bg_pic", url() + "img/star_bg/" + starId + ".png?w=720&h=400")));
    }

    private JSONObject starPictures(String starId, String lastId) {
        JSONObject star = starById.get(starId);
        if (star == null) return error(1, "该作家不存在");
        List<JSONObject> items = new ArrayList<>();
        JSONArray pictures = star.getJSONArray("pictures");
        for (int i = 0; i < pictures.size(); i++) {
            int w = pictures.getJSONArray(i).getIntValue(0), h = pictures.getJSONArray(i).getIntValue(1);
            String id = starId + "_" + (i + 1);
            items.add(new JSONObject().fluentPut("id", id).fluentPut("w", w).fluentPut("h", h)
                    .fluentPut("pic", url() + "img/picture/" + id + ".png?w=" + w + "&h=" + h));
        }
        return ok(page(items, lastId, PAGE));
    }

    private JSONObject channelVideos(String channel, String lastId) {
        if (findChannel(channel) == null) return error(1, "该频道不存在");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.getString("channel").equals(channel)) items.add(series(v, "update_time"));
        }
        return ok(page(items, lastId, PAGE));
    }

    /** Videos whose title, star name or channel contains the keyword. */
    private JSONObject search(String keyword, String lastId) {
        List<JSONObject> items = new ArrayList<>();
        keyword = keyword == null ? "" : keyword.trim();
        for (JSONObject v : videos) {
            String text = v.getString("title") + "\n" + starById.get(v.getString("star")).getString("name") + "\n" + v.getString("channel");
            if (!keyword.isEmpty() && text.contains(keyword)) items.add(series(v, "update_time"));
        }
        return ok(page(items, lastId, PAGE));
    }

    /** The video's play count and author, and a page of related videos (same star or channel). */
    private JSONObject videoDetail(String id, String lastId) {
        JSONObject video = video(id);
        if (video == null) return error(1, "该视频不存在");
        JSONObject star = starById.get(video.getString("star"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v != video && (v.getString("star").equals(video.getString("star")) || v.getString("channel").equals(video.getString("channel")))) {
                items.add(series(v, "update_time"));
            }
        }
        return ok(page(items, lastId, PAGE)
                .fluentPut("info", new JSONObject().fluentPut("view_num", video.getString("view_num"))
                        .fluentPut("title", video.getString("title")).fluentPut("pic", videoPic(video)).fluentPut("duration", duration(video)))
                .fluentPut("user", new JSONObject().fluentPut("id", star.getString("id"))
                        .fluentPut("username", star.getString("name")).fluentPut("headpic", starPic(star))));
    }

    /** JU_INFO: the video's details at the top level (no "data"), read with org.json. */
    private JSONObject info(String id) {
        JSONObject[] found = sourceById.get(id);
        if (found == null) return error(1, "该视频不存在").fluentPut("error", 1);
        JSONObject v = found[0], star = starById.get(v.getString("star"));
        JSONArray fromSite = new JSONArray();
        for (Object o : v.getJSONArray("sources")) {
            fromSite.add(new JSONObject().fluentPut("id", ((JSONObject) o).getString("id")).fluentPut("from", ((JSONObject) o).getString("site")));
        }
        int commentNum = 0;
        for (JSONObject c : comments) {
            if ("video".equals(c.getString("type")) && v.getString("id").equals(c.getString("target"))) commentNum++;
        }
        return error(0, "").fluentPut("error", 0).fluentPut("video_id", id).fluentPut("name", v.getString("title"))
                .fluentPut("publish_time", v.getString("update_time").substring(0, 4)).fluentPut("intro", v.getString("intro"))
                .fluentPut("area", "内地").fluentPut("cover", videoPic(v)).fluentPut("character", star.getString("name"))
                .fluentPut("director", star.getString("name")).fluentPut("is_over", "1").fluentPut("cur_num", 1).fluentPut("total_num", 1)
                .fluentPut("category", v.getString("channel")).fluentPut("score", v.getString("score"))
                .fluentPut("update_string", v.getString("update_time")).fluentPut("comment_num", String.valueOf(commentNum))
                .fluentPut("from_site", fromSite).fluentPut("canDownload", true);
    }

    private JSONObject version() {
        JSONObject v = catalog.getJSONObject("version");
        int kb = v.getIntValue("size_kb");
        return ok(new JSONObject().fluentPut("version_num", v.getIntValue("version_num")).fluentPut("version", v.getString("version"))
                .fluentPut("version_desc", v.getString("version_desc"))
                .fluentPut("size", kb >= 1024 ? String.format("%.1fMB", kb / 1024f) : kb + "KB")
                .fluentPut("download_url", url() + "download/" + packageName())
                .fluentPut("is_force", v.getBooleanValue("is_force")).fluentPut("is_update_force", v.getBooleanValue("is_update_force")));
    }

    /**
     * The parts of a video for one clarity and source. id may be the video's id or any of its source
     * ids; an unavailable clarity falls back to the best one below it, else the lowest.
     */
    private JSONObject videoParts(String id, String clearParam) {
        JSONObject[] found = sourceById.get(id);
        if (found == null) return error(1, "该视频不存在");
        JSONObject v = found[0], source = found[1];
        JSONArray sources = v.getJSONArray("sources");
        JSONArray fromIds = new JSONArray(), fromWebsites = new JSONArray();
        for (int i = 0; i < sources.size(); i++) {
            JSONObject s = sources.getJSONObject(i);
            fromIds.add(s.getString("id"));
            fromWebsites.add(s.getString("site"));
        }
        List<Integer> clears = source.getJSONArray("clears").toJavaList(Integer.class);
        int wanted = toInt(clearParam), clear = clears.get(0);
        for (int c : clears) {
            if (c <= wanted && c > clear) clear = c;
        }
        JSONArray urls = new JSONArray(), seconds = new JSONArray();
        JSONArray parts = v.getJSONArray("parts");
        for (int i = 0; i < parts.size(); i++) {
            urls.add(url() + "media/" + source.getString("id") + "/" + clear + "/" + i + ".mp4");
            seconds.add(parts.getIntValue(i));
        }
        return ok(new JSONObject().fluentPut("id", id).fluentPut("clears", clears).fluentPut("current_clear", clear)
                .fluentPut("from_ids", fromIds).fluentPut("from_websites", fromWebsites).fluentPut("current_from", source.getString("site"))
                .fluentPut("urls", urls).fluentPut("seconds", seconds));
    }

    private JSONObject commentList(String type, String id, String lastId) {
        String target = target(type, id);
        if (target == null) return error(1, "评论对象不存在");
        List<JSONObject> items = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject c = comments.get(i);
            if (c.getString("type").equals(type) && c.getString("target").equals(target)) items.add(comment(c));
        }
        return ok(page(items, lastId, COMMENT_PAGE));
    }

    private JSONObject commentSend(Map<String, String> p) {
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (u.getString("id").equals(p.get("uid")) && u.getString("accesskey").equals(p.get("accesskey"))) user = u;
        }
        if (user == null) return error(2, "请先登录");
        String content = p.get("content") == null ? "" : p.get("content").trim();
        if (content.isEmpty()) return error(3, "评论内容不能为空");
        if (content.codePointCount(0, content.length()) > 200) return error(4, "评论内容不能超过200字");
        String target = target(p.get("type"), p.get("id"));
        if (target == null) return error(1, "评论对象不存在");
        JSONObject c = new JSONObject().fluentPut("id", String.valueOf(lastCommentId.incrementAndGet()))
                .fluentPut("type", p.get("type")).fluentPut("target", target).fluentPut("uid", user.getString("id"))
                .fluentPut("content", content).fluentPut("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        comments.add(c);
        return ok(comment(c));
    }

    private JSONObject channels() {
        JSONArray list = new JSONArray();
        for (Object o : catalog.getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            list.add(new JSONObject().fluentPut("id", c.getLongValue("id")).fluentPut("name", c.getString("name"))
                    .fluentPut("pic", url() + "img/channel/" + c.getString("id") + ".png?w=160&h=160"));
        }
        return ok(new JSONObject().fluentPut("list", list));
    }

    private JSONObject feedback(Map<String, String> p) {
        if (isEmpty(p.get("content")) || p.get("content").trim().isEmpty()) return error(1, "反馈内容不能为空");
        feedbacks.add(p);
        return ok(new JSONObject().fluentPut("id", String.valueOf(feedbacks.size())));
    }

    // ----------------------------------------------------------------------------- helpers

    private JSONObject ok(JSONObject data) {
        return error(0, "").fluentPut("data", data);
    }

    private static JSONObject error(int code, String msg) {
        return new JSONObject(true).fluentPut("errorCode", code).fluentPut("errorMsg", msg);
    }

    /** The items after the one whose id is lastId (from the start when absent), with have_next and last_id. */
    private static JSONObject page(List<JSONObject> items, String lastId, int size) {
        int from = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getString("id").equals(lastId)) from = i + 1;
        }
        int to = Math.min(items.size(), from + size);
        return new JSONObject(true).fluentPut("have_next", to < items.size())
                .fluentPut("last_id", to > from ? items.get(to - 1).getString("id") : lastId == null ? "" : lastId)
                .fluentPut("list", new JSONArray(new ArrayList<Object>(items.subList(from, to))));
    }

    private JSONObject series(JSONObject v, String timeKey) {
        int best = 0;
        for (Object c : v.getJSONArray("sources").getJSONObject(0).getJSONArray("clears")) best = Math.max(best, (Integer) c);
        return new JSONObject(true).fluentPut("id", v.getString("id")).fluentPut("title", v.getString("title"))
                .fluentPut("pic", videoPic(v)).fluentPut("duration", duration(v))
                .fluentPut("format_name", CLEAR_NAMES[best]).fluentPut(timeKey, v.getString("update_time"));
    }

    private JSONObject starBrief(JSONObject star) {
        return new JSONObject(true).fluentPut("id", star.getString("id")).fluentPut("title", star.getString("name")).fluentPut("pic", starPic(star));
    }

    private JSONObject comment(JSONObject c) {
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (u.getString("id").equals(c.getString("uid"))) user = u;
        }
        return new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("content", c.getString("content"))
                .fluentPut("create_time", c.getString("create_time"))
                .fluentPut("from_user", new JSONObject().fluentPut("id", user.getString("id"))
                        .fluentPut("username", user.getString("username")).fluentPut("head_pic", user.getString("headpic")));
    }

    /** A video (looked up by any of its source ids) or star id, as comments store it; null when absent. */
    private String target(String type, String id) {
        if ("video".equals(type)) return video(id) == null ? null : video(id).getString("id");
        return "artist".equals(type) && starById.containsKey(id) ? id : null;
    }

    private JSONObject video(String id) {
        JSONObject[] found = sourceById.get(id);
        return found == null ? null : found[0];
    }

    private JSONObject findChannel(String name) {
        for (Object o : catalog.getJSONArray("channels")) {
            if (((JSONObject) o).getString("name").equals(name)) return (JSONObject) o;
        }
        return null;
    }

    private String videoPic(JSONObject v) {
        return url() + "img/video/" + v.getString("id") + ".png?w=320&h=180";
    }

    private String starPic(JSONObject star) {
        return url() + "img/star/" + star.getString("id") + ".png?w=200&h=200";
    }

    private static String duration(JSONObject v) {
        int total = 0;
        for (Object s : v.getJSONArray("parts")) total += (Integer) s;
        return String.format("%02d:%02d", total / 60, total % 60);
    }

    private String packageName() {
        return "quyicun_" + catalog.getJSONObject("version").getString("version") + ".apk";
    }

    /** Bytes of /media/<source id>/<clear>/<index>.mp4, or null when that part does not exist. */
    private byte[] part(String[] path) {
        JSONObject[] found = path.length == 3 ? sourceById.get(path[0]) : null;
        if (found == null || !found[1].getJSONArray("clears").contains(toInt(path[1]))) return null;
        JSONArray parts = found[0].getJSONArray("parts");
        int index = toInt(path[2].replace(".mp4", ""));
        if (index < 0 || index >= parts.size()) return null;
        return bytes(path[0] + "/" + path[1] + "/" + index, parts.getIntValue(index) * BYTES_PER_SECOND * toInt(path[1]));
    }

    private String sharePage() {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>曲艺村</title></head><body><h1>曲艺村</h1><ul>");
        for (JSONObject v : videos) html.append("<li>").append(v.getString("title")).append("</li>");
        return html.append("</ul></body></html>").toString();
    }

    /** Query parameters (kept as sent: only %XX is decoded, "+" stays) plus a form body's parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), false, p);
        if ("POST".equals(ex.getRequestMethod())) parse(new String(readAll(ex.getRequestBody()), "UTF-8"), true, p);
        return p;
    }

    private static void parse(String text, boolean form, Map<String, String> p) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq), form), eq < 0 ? "" : decode(pair.substring(eq + 1), form));
        }
    }

    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int intParam(Map<String, String> p, String name, int def) {
        int v = toInt(p.get(name));
        return v > 0 ? v : def;
    }

    private static int toInt(String s) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Deterministic bytes for a part or package: a text header naming it, then a pattern. */
    private static byte[] bytes(String name, int length) {
        byte[] b = new byte[length];
        int seed = name.hashCode();
        for (int i = 0; i < length; i++) b[i] = (byte) (seed + i * 31 + i / 251);
        byte[] head = ("QUYICUN " + name + "\n").getBytes();
        System.arraycopy(head, 0, b, 0, Math.min(head.length, length));
        return b;
    }

    /** A w x h PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toJSONString().getBytes("UTF-8"));
    }

    /** Honours "Range: bytes=N-" (resumed downloads) with a 206. */
    private static void sendRange(HttpExchange ex, String type, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = range != null && range.matches("bytes=\\d+-") ? toInt(range.substring(6, range.length() - 1)) : 0;
        if (start <= 0 || start >= body.length) {
            send(ex, 200, type, body);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        byte[] rest = new byte[body.length - start];
        System.arraycopy(body, start, rest, 0, rest.length);
        send(ex, 206, type, rest);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
