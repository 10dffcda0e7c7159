/*
 * Tests the download screens by driving DownloadService through a ServiceController. download()
 * builds the intent the player sends. startService creates the service once, after registering
 * disk stats for the download root, and passes each intent to it with startCommand. stored and
 * status read the DOWNLOAD_VIDEO table directly. Status values as the tests use them are 2
 * finished, 1 running, 3 waiting, 4 paused, 5 failed and 0 no row. DownloadActivity and
 * DownloadedListActivity are built over what the service stored, and dir() gives the folder each
 * download writes into.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.DownloadedListAdapter;
import com.adapter.DownloadingAdapter;
import com.entity.PathConsts;
import com.service.DownloadService;
import com.util.FileDownloadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 download and J19 downloaded: the player's download intent, DownloadService, DownloadActivity, DownloadedListActivity. */
public class DownloadJobTest extends JobTestBase {

    /**
     * Null until the first startService. One test destroys it and sets it back to null so the next
     * download creates a fresh service.
     */
    private ServiceController<DownloadService> service;

    /** The intent the player's download button starts (MediaPlayerActivity.startDownload), for the tests past J18's own. */
    private void download(String id) {
        // The name "视频" + id makes the folder id_视频id, as dir() expects. taskType 2, resource_type
        // 3 and video_clear 2 match what the player sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).putExtra("id", id)
                .putExtra("vid", id).putExtra("seriesId", id).putExtra("taskType", 2).putExtra("vname", "视频" + id)
                .putExtra("resource_type", 3).putExtra("video_clear", 2);
        startService(intent);
    }

    private void startService(Intent intent) {
        if (service == null) {
            // The stats are registered before create(), so StatFs on the download root reports
            // 1<<20 blocks with 1<<19 free and available.
            ShadowStatFs.registerStats(QuyiApplication.download_selected_sdcard, 1 << 20, 1 << 19, 1 << 19);
            service = Robolectric.buildService(DownloadService.class, intent).create();
        }
        // Every intent, the first included, is delivered as a start command with flags 0 and
        // startId 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    private void downloaded(final String id) throws Exception {
        download(id);
        // Status 2 means finished.
        waitFor(id, () -> status(id) == 2);
    }

    /** A column of the stored row (0 without one), read past the DAO session's shared entities. */
    private static long stored(String id, String column) {
        // Only fixed column names may be passed, since column is joined into the SQL; the id is
        // bound as a selection argument.
        Cursor c = QuyiApplication.downloadVideoDao.getDatabase().rawQuery("SELECT " + column + " FROM DOWNLOAD_VIDEO WHERE _id = ?", new String[]{id});
        try {
            // A missing row reads as 0, which is how the tests check that a download was deleted.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static long status(String id) {
        return stored(id, "STATUS");
    }

    private static File dir(String id) {
        return new File(QuyiApplication.download_selected_sdcard + "/quyicun/videoCache/" + id + "_视频" + id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(ListView list, int position, int id) {
        // getView with a null convertView builds a fresh row from the adapter's data, so rows can
        // be read without any layout.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the row whose name view holds name. */
    private static void tap(ListView list, int nameId, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list, i, nameId).equals(name)) {
                // Passes the position as the row id as well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void confirm() {
        // Taps the commit button of the newest dialog; the idle then runs whatever the deletion
        // posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        idle();
    }

    @Test
    public void playersDownloadButtonQueuesTheVideoThatResumesFromTheDownloadingTabAndFetchesItsParts() throws Exception {
        MediaPlayerActivity player = PlayerJobTest.open("1001", "视频1001").get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network the queued download goes to paused (status 4) instead of fetching.
        shadowOf(cm).setActiveNetworkInfo(null);
        player.findViewById(R.id.play_download).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Robolectric only records the service the player starts, so the test delivers that intent
        // itself.
        startService(shadowOf(player).getNextStartedService());
        waitFor("the offline pause", () -> status("1001") == 4);
        shadowOf(cm).setActiveNetworkInfo(network);

        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        idle();
        // With the only row paused, the button offers 全部开始 (start all).
        assertEquals("全部开始", text(a, R.id.txt_start_pause_all));
        final ListView list = a.findViewById(R.id.list_downloading);
        assertEquals("暂停", text(list, 0, R.id.cache_status));
        assertEquals("标清", text(list, 0, R.id.cache_clear));
        // Tapping the paused row makes the application start the service again, and that intent is
        // delivered the same way.
        tap(list, R.id.cache_name, "视频1001");
        startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A finished row leaves the downloading list.
        waitFor("the download", () -> status("1001") == 2 && list.getAdapter().getCount() == 0);

        assertEquals(100, stored("1001", "PROGRESS"));
        assertTrue(FileDownloadUtil.isDownloadCompleted("1001"));
        // The video has three parts, 0.mp4 to 2.mp4, and each must be non-empty.
        for (int part = 0; part < 3; part++) {
            assertTrue(new File(dir("1001"), part + ".mp4").length() > 0);
        }
    }

    @Test
    public void unknownVideoFailsAndIsReported() throws Exception {
        // The server does not know 9999, so looking up its address fails. That gives status 5 and
        // a report in server.errorReports.
        download("9999");
        waitFor("the failure", () -> status("9999") == 5);
        Map<String, String> report = null;
        // The last report for this video is kept.
        for (Map<String, String> r : server.errorReports) {
            if ("9999".equals(r.get("video_id"))) report = r;
        }
        assertEquals("下载时，获取地址失败", report.get("message"));
        assertEquals("Android 1.0.0.3", report.get("app_version"));
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        idle();
        assertEquals("失败", text((ListView) a.findViewById(R.id.list_downloading), 0, R.id.cache_status));
    }

    /** Reads a request's head from a connection to the test's own loopback server and returns its path. */
    private static String path(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        // The request line reads "METHOD path HTTP/1.1", so index 1 is the path. The loop below
        // reads up to the blank line that ends the headers.
        String path = in.readLine().split(" ")[1];
        while (!in.readLine().isEmpty()) {
        }
        return path;
    }

    private static void answer(Socket s, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // Content-Length plus Connection: close lets the client read exactly the body and not
        // reuse the socket.
        s.getOutputStream().write(("HTTP/1.1 " + code + " X\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes());
        s.getOutputStream().write(bytes);
        s.close();
    }

    @Test
    public void deletePauseAllAndStartAllReachTheServiceAndLeaveFinishedOnesAlone() throws Exception {
        downloaded("1012");
        // The finish time is kept to show later that start all leaves finished rows untouched.
        long finishedAt = stored("1012", "DOWNLOAD_TIME");
        // Exiting the app makes the service stop itself. It is then destroyed and cleared, so the
        // next download builds a new service that uses the new host.
        QuyiApplication.getInstance().exit();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;

        // Requests go through a loopback server held by the test: 1004 is paused while its address
        // is looked up; 1003 runs, held at its first part; no slot is left for 1001 and 1002.
        ServerSocket gate = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // A backlog of 5 on loopback. The 15 s timeout makes accept throw instead of hanging when
        // an expected request never comes.
        gate.setSoTimeout(15000);
        String gateUrl = "http://127.0.0.1:" + gate.getLocalPort() + "/";
        // From here on every request goes to the gate until the host is set back.
        PathConsts.setHost(gateUrl);
        download("1004");
        // 1004's address lookup is held open. The pause broadcast arrives while it waits, and only
        // then is a 404 sent, so 1004 ends paused.
        Socket lookup = gate.accept();
        path(lookup);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.charles.download.pause").putExtra("id", "1004"));
        idle();
        answer(lookup, 404, "");
        download("1003");
        lookup = gate.accept();
        // The lookup is forwarded to the real test server, and its answer is rewritten to point at
        // the gate, so the part requests also come here.
        answer(lookup, 200, new OkHttpClient().newCall(new Request.Builder().url(server.url() + path(lookup).substring(1)).build())
                .execute().body().string().replace(server.url(), gateUrl));
        // The first part request is accepted but not answered, which keeps 1003 running.
        Socket part = gate.accept();
        path(part);
        PathConsts.setHost(server.url());
        // With num_download at 0 no slot is free, so the next downloads have to wait.
        QuyiApplication.num_download = 0;
        download("1001");
        download("1002");
        assertEquals(1, status("1003"));
        assertEquals(3, status("1002"));

        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        idle();
        assertEquals(4, status("1004"));
        ListView list = a.findViewById(R.id.list_downloading);
        // Four rows, 1001 to 1004, because the finished 1012 is not listed as downloading.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("全部暂停", text(a, R.id.txt_start_pause_all));
        // A row selected and then cancelled is not deleted with the next selection.
        a.findViewById(R.id.bt_edit).performClick();
        // 1001 is selected, edit mode is left and entered again, and delete with nothing selected
        // gives the select-first toast.
        tap(list, R.id.cache_name, "视频1001");
        a.findViewById(R.id.bt_edit).performClick();
        a.findViewById(R.id.bt_edit).performClick();
        a.findViewById(R.id.bt_delete).performClick();
        assertEquals("请先选择要删除的记录。", ShadowToast.getTextOfLatestToast());
        tap(list, R.id.cache_name, "视频1002");
        tap(list, R.id.cache_name, "视频1003");
        // Confirming deletes 1002 and 1003, leaving two rows and no selection.
        a.findViewById(R.id.bt_delete).performClick();
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, ((DownloadingAdapter) list.getAdapter()).getSelectedCount());
        // The running download gets its part only now: deleted, it must write nothing back.
        answer(part, 200, "");
        // Closing the gate ends the held connection. The pause broadcast for the deleted 1002 must
        // not bring back its row.
        gate.close();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.charles.download.pause").putExtra("id", "1002"));
        idle();

        // Pause all pauses 1001 but leaves the finished 1012 at status 2.
        a.findViewById(R.id.layout_start_pause_all).performClick();
        idle();
        assertEquals("全部开始", text(a, R.id.txt_start_pause_all));
        assertEquals(4, status("1001"));
        assertEquals(2, status("1012"));
        // Three slots let start all run 1001 and 1004 together.
        QuyiApplication.num_download = 3;
        a.findViewById(R.id.layout_start_pause_all).performClick();
        waitFor("start all", () -> status("1001") == 2 && status("1004") == 2);
        // The sleep and idle give late writes from the deleted tasks time to happen before
        // checking that no row came back and 1012's time is unchanged.
        Thread.sleep(300);
        idle();
        assertEquals(finishedAt, stored("1012", "DOWNLOAD_TIME"));
        assertEquals(0, status("1002") + status("1003"));
        // Removing the deleted folders may finish after the rows are gone.
        waitFor("deleted files", () -> !dir("1002").exists() && !dir("1003").exists());
    }

    @Test
    public void downloadedSeriesOpensItsListAndPlaysOffline() throws Exception {
        // Part 0's full bytes come from leftOverCacheFile, and the finished file must be exactly
        // that long.
        byte[] whole = leftOverCacheFile(server.url() + "media/1001/2/0.mp4", dir("1001"), "0.mp4");
        downloaded("1001");
        assertEquals(whole.length, new File(dir("1001"), "0.mp4").length());
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        idle();
        // The screen opens on tab 1, the downloaded list.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        ListView series = a.findViewById(R.id.list_downloaded);
        assertEquals("已完成1集", text(series, 0, R.id.video_size));
        tap(series, R.id.video_name, "视频1001");

        ActivityController<DownloadedListActivity> lc = Robolectric.buildActivity(DownloadedListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        DownloadedListActivity l = lc.get();
        assertEquals("视频1001", text(l, R.id.txt_title));
        ListView list = l.findViewById(R.id.list_downloaded);
        assertTrue(text(list, 0, R.id.video_size).endsWith("MB"));
        tap(list, R.id.video_name, "视频1001");
        Intent play = shadowOf(l).getNextStartedActivity();
        // resource_type 2 marks playback from the downloaded files.
        assertEquals(2, play.getIntExtra("resource_type", 0));

        final List<String> played = new ArrayList<>();
        // The provider records each data source the player opens and reports 60 seconds of media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add((String) ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Pausing the list before building the player and resuming it afterwards stands for
        // leaving and coming back, which refreshes the last-watched text.
        lc.pause();
        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup();
        waitFor("offline playback", () -> played.contains(new File(dir("1001"), "0.mp4").getAbsolutePath()));
        player.pause();
        lc.resume();
        assertTrue(text(list, 0, R.id.item_history).startsWith("上次观看到："));
    }

    @Test
    public void anEpisodeShowsItsOwnProgressAndTheListReportsAllItsDeletions() throws Exception {
        downloaded("1001");
        // 1002 is given seriesId 1001, so it becomes a second episode of that series.
        startService(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).putExtra("id", "1002").putExtra("vid", "1002")
                .putExtra("seriesId", "1001").putExtra("taskType", 2).putExtra("vname", "视频1002").putExtra("video_clear", 2));
        waitFor("the episode", () -> status("1002") == 2);
        // The sum of both folders is what the list must report as size_delete once both are
        // deleted.
        long sizes = FileDownloadUtil.getDirSize(dir("1001")) + FileDownloadUtil.getDirSize(dir("1002"));
        ActivityController<DownloadedListActivity> lc = Robolectric.buildActivity(DownloadedListActivity.class,
                new Intent().putExtra("seriesId", "1001").putExtra("seriesName", "视频1001")).setup();
        DownloadedListActivity l = lc.get();
        ListView list = l.findViewById(R.id.list_downloaded);
        tap(list, R.id.video_name, "视频1002");
        final List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add((String) ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        lc.pause();
        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(l).getNextStartedActivity()).setup();
        waitFor("offline playback", () -> played.contains(new File(dir("1002"), "0.mp4").getAbsolutePath()));
        player.pause();
        lc.resume();
        // Row 1 is episode 1002, the one just played.
        assertTrue(text(list, 1, R.id.item_history).startsWith("上次观看到："));

        // A row dropped from the shown list leaves the other row's selection on that row.
        l.findViewById(R.id.bt_edit).performClick();
        tap(list, R.id.video_name, "视频1002");
        ((DownloadedListAdapter) list.getAdapter()).delete("1001");
        l.findViewById(R.id.bt_delete).performClick();
        confirm();
        assertEquals(0, status("1002"));
        // Pausing and resuming reloads the list, so 1001's row shows again.
        lc.pause().resume();
        l.findViewById(R.id.bt_edit).performClick();
        l.findViewById(R.id.bt_selectAll).performClick();
        l.findViewById(R.id.bt_delete).performClick();
        confirm();
        assertEquals(0, status("1001"));
        l.findViewById(R.id.bt_back).performClick();
        // Back returns the total size of everything deleted across both deletions.
        assertEquals(sizes, shadowOf(l).getResultIntent().getLongExtra("size_delete", 0));
    }

    @Test
    public void deletingDownloadedVideosRemovesRowsAndFiles() throws Exception {
        downloaded("1001");
        downloaded("1002");
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        idle();
        ListView series = a.findViewById(R.id.list_downloaded);
        a.findViewById(R.id.bt_edit).performClick();
        tap(series, R.id.video_name, "视频1002");
        a.findViewById(R.id.bt_delete).performClick();
        confirm();
        // After a deletion, edit mode ends and the button reads 删除 again.
        assertEquals("删除", text(a, R.id.bt_edit));
        assertEquals(0, status("1002"));
        assertEquals(1, series.getAdapter().getCount());

        tap(series, R.id.video_name, "视频1001");
        Intent open = shadowOf(a).getNextStartedActivity();
        DownloadedListActivity l = Robolectric.buildActivity(DownloadedListActivity.class, open).setup().get();
        l.findViewById(R.id.bt_edit).performClick();
        l.findViewById(R.id.bt_delete).performClick();
        assertEquals("请先选择要删除的记录。", ShadowToast.getTextOfLatestToast());
        l.findViewById(R.id.bt_selectAll).performClick();
        l.findViewById(R.id.bt_delete).performClick();
        confirm();
        assertEquals(0, status("1001"));
        assertEquals(0, ((ListView) l.findViewById(R.id.list_downloaded)).getAdapter().getCount());
        l.findViewById(R.id.bt_back).performClick();
        // Robolectric does not deliver activity results, so the test hands
        // DownloadedListActivity's result to DownloadActivity. That empties the series list.
        shadowOf(a).receiveResult(open, Activity.RESULT_CANCELED, shadowOf(l).getResultIntent());
        assertEquals(0, series.getAdapter().getCount());
        waitFor("deleted files", () -> !dir("1001").exists() && !dir("1002").exists());
    }
}
