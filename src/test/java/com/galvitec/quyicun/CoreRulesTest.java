/*
 * Checks shared code below the screens, each test with its own data. The DAO queries the screens
 * rely on must return the expected rows. OkHttpUtils must parse off the main thread and then call
 * back on it in order. FileDownloadUtil must treat a download as complete only from its log file.
 * The list adapters must show new data, add their footer or load-more row and accept a layout map.
 * video() builds a DownloadVideo with only the fields those queries read.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import com.dao.DownloadVideo;
import com.dao.DownloadVideoDao;
import com.dao.SearchDao;
import com.dao.SimpleName;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.lanvoZo.EasyAdapter;
import com.lanvoZo.EasyAdapter2;
import com.lanvoZo.LoadMoreAdapter;
import com.lanvoZo.ViewHolder;
import com.util.FileDownloadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CoreRulesTest extends JobTestBase {

    private static DownloadVideo video(long id, String seriesId, int status, long time, String path) {
        DownloadVideo v = new DownloadVideo();
        v.setId(id);
        v.setSeriesId(seriesId);
        v.setStatus(status);
        v.setDownloadTime(new Date(time));
        v.setDownload_path(path);
        return v;
    }

    @Test
    public void databaseAnswersTheScreensQueries() {
        QuyiApplication.searchDao.insertOrReplace(new SimpleName(System.currentTimeMillis(), "相声"));
        // greenDAO's unique() returns null for no match and throws when more than one row matches,
        // so exactly one row may carry this name.
        assertEquals("相声", QuyiApplication.searchDao.queryBuilder()
                .where(SearchDao.Properties.Vname.eq("相声")).unique().getChannel());
        assertEquals(0, QuyiApplication.favStarDao.count());

        QuyiApplication.downloadVideoDao.insertOrReplace(video(1, "s1", 2, 10, null));
        QuyiApplication.downloadVideoDao.insertOrReplace(video(2, "s1", 3, 30, null));
        QuyiApplication.downloadVideoDao.insertOrReplace(video(3, "s2", 1, 20, null));
        // Rows whose status is not 2 are kept, oldest download time first. That leaves id 2
        // (status 3, time 30) and id 3 (status 1, time 20), and id 3 comes first because 20 < 30.
        List<DownloadVideo> unfinished = QuyiApplication.downloadVideoDao.queryBuilder()
                .where(DownloadVideoDao.Properties.Status.notEq(2))
                .orderAsc(DownloadVideoDao.Properties.DownloadTime).list();
        assertEquals(2, unfinished.size());
        assertEquals(3, unfinished.get(0).getId());
        // Series s1 matches ids 1 and 2, whatever their status.
        assertEquals(2, QuyiApplication.downloadVideoDao.queryBuilder()
                .where(DownloadVideoDao.Properties.Seriesid.eq("s1")).list().size());
    }

    @Test
    public void httpHelperParsesOffTheMainThreadThenAnswersOnItInOrder() throws Exception {
        final List<String> events = new ArrayList<>();
        // Each callback step records its name, and the parse and error steps also record whether
        // they ran on the main looper.
        Callback<String> callback = new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response) throws Exception {
                events.add("parse:" + (Looper.myLooper() == Looper.getMainLooper()));
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e) {
                events.add("error:" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onResponse(String response) {
                events.add("response:" + response.contains("\"errorCode\":0"));
            }

            @Override
            public void onAfter() {
                events.add("after");
            }
        };
        // A GET to the hot-word search URL on the test server, which answers with errorCode 0.
        OkHttpUtils.get().url(com.entity.PathConsts.getUrlSearchHotWords(null)).build().execute(callback);
        waitFor("the answer", () -> events.contains("after"));
        // A POST to a path the server does not serve goes down the error path, and onAfter still
        // follows.
        OkHttpUtils.post().url(server.url() + "no/such/path").build().execute(callback);
        waitFor("the error", () -> events.size() == 5);
        // The success call gives parse off the main thread, then response, then after. The failing
        // call gives error on the main thread, then after, with no parse step.
        assertEquals("[parse:false, response:true, after, error:true, after]", events.toString());
    }

    @Test
    public void downloadIsCompleteOnlyWhenItsLogEndsFinished() throws Exception {
        // The row's download_path points the lookups for id 7 at this folder.
        File dir = new File(QuyiApplication.download_selected_sdcard, "quyicun/videoCache/7_戏");
        dir.mkdirs();
        QuyiApplication.downloadVideoDao.insertOrReplace(video(7, "7", 1, 1, dir.getPath()));
        // With no log file yet, the download is not complete.
        assertFalse(FileDownloadUtil.isDownloadCompleted("7"));
        FileWriter log = new FileWriter(new File(dir, "v_download"));
        // Each log line is written and flushed while the writer stays open, so the file holds part
        // lines but no end marker yet, and that must not count as complete.
        log.write("7\t2\n0,60,0.mp4\n");
        log.flush();
        assertTrue(FileDownloadUtil.isLogFileExisted("7"));
        assertFalse(FileDownloadUtil.isDownloadCompleted("7"));
        // Only after #finished# is appended at the end does the download count as complete.
        log.write("1,45,1.mp4\n#finished#");
        log.close();
        assertTrue(FileDownloadUtil.isDownloadCompleted("7"));
    }

    private static void layout(View list) {
        // An exact 480×800 measure and layout makes the ListView build child views for its rows
        // without an attached window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void listAdaptersShowNewDataRecycleTheirFooterAndTakeALayoutMap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        EasyAdapter<String> easy = new EasyAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a")) {
            protected void setDatas(ViewHolder holder, String item, int position, int itemViewType) {
            }
        };
        list.setAdapter(easy);
        // setDatas replaces the one-item list with two items, and the next layout shows two rows.
        easy.setDatas(Arrays.asList("b", "c"));
        layout(list);
        assertEquals(2, list.getChildCount());

        EasyAdapter2<String> withFooter = new EasyAdapter2<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a")) {
            protected void bindDatas(ViewHolder holder, String item, int position) {
            }
        };
        list.setAdapter(withFooter);
        // This layout builds the rows for the old data; after setDatas, three children means two
        // data rows plus the footer.
        layout(list);
        withFooter.setDatas(Arrays.asList("a", "b"));
        layout(list);
        assertEquals(3, list.getChildCount());

        // Maps view type 0 to the platform's one-line list row.
        SparseIntArray layouts = new SparseIntArray();
        layouts.put(0, android.R.layout.simple_list_item_1);
        LoadMoreAdapter<String> more = new LoadMoreAdapter<String>(activity, layouts, Arrays.asList("a", "b")) {
            protected void onBindDatas(ViewHolder holder, String item, int position) {
            }
        };
        // Two data items plus one extra item from the adapter.
        assertEquals(2 + 1, more.getItemCount());
    }
}
