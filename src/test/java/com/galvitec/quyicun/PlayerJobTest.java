/*
 * Plays a video in the player activity against shadow media players whose provider records each
 * data source opened and gives every part a 60 s duration. The static fields played and
 * prepareDelay are shared between that provider and the tests, and open resets both, so each test
 * starts from an empty history and instant preparing. The tests advance the main looper clock to
 * move playback forward. Through this they check part-by-part playback, on-screen controls,
 * seeking across parts, clarity and source switches, fallback on errors, resuming from history,
 * caching of the next part, offline local files and comment sending.
 */
package com.galvitec.quyicun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dao.DownloadVideo;
import com.dao.PlayHistory;
import com.entity.CurrentUser;
import com.player.MyVideoView;
import com.service.DownloadService;
import com.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerJobTest extends JobTestBase {
    /** Every address the player opened, in order; each part plays 60 s and prepares after prepareDelay ms (-1: never). */
    static final List<String> played = new ArrayList<>();
    /**
     * The value is read by the provider at each prepare, so changing it mid-test affects only the
     * parts opened after the change.
     */
    static int prepareDelay;

    /** Opens the player with the extras a home or search video tap gives it and waits for the first part. */
    static ActivityController<MediaPlayerActivity> open(String id, String name) throws Exception {
        played.clear();
        prepareDelay = 0;
        // The provider records every data source before it answers, so played keeps even the
        // sources whose preparing never ends.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, prepareDelay);
        });
        // The same id is passed as the id, vid and seriesId extras, with resource type 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class).putExtra("id", id)
                .putExtra("vid", id).putExtra("seriesId", id).putExtra("resource_type", 3).putExtra("vname", name);
        ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        // Both conditions must hold: at least one source was opened, and the view reports that it
        // is playing.
        waitFor("the first part", () -> played.size() > 0 && video(c.get()).isPlaying());
        return c;
    }

    static MyVideoView video(MediaPlayerActivity a) {
        // The video view is the first child of the player container.
        return (MyVideoView) ((ViewGroup) a.findViewById(R.id.layout_player)).getChildAt(0);
    }

    static String last() {
        // Needs at least one opened source. An empty list throws.
        return played.get(played.size() - 1);
    }

    static void idle(int seconds) {
        // The looper clock is advanced, so timed callbacks and the shadow players' playback move
        // forward by that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(MediaPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheVideosPartsOneAfterAnotherWithPlayAndPause() throws Exception {
        MediaPlayerActivity a = open("1001", "说方言").get();
        assertTrue(last().endsWith("/media/1001/1/0.mp4"));
        assertEquals("说方言", text(a, R.id.video_title));
        // The total comes from the video's data, not from the parts: three 60 s parts would add up
        // to 03:00.
        assertEquals("02:45", text(a, R.id.txt_total_duration));
        a.findViewById(R.id.bt_play).performClick();
        assertFalse(video(a).isPlaying());
        a.findViewById(R.id.bt_play).performClick();
        assertTrue(video(a).isPlaying());

        // After 61 s the first 60 s part has ended and part 1 is loaded. The seek bar keeps
        // counting from the start of the whole video, so it is past 60000.
        idle(61);
        assertTrue(last().endsWith("/media/1001/1/1.mp4"));
        assertTrue(((SeekBar) a.findViewById(R.id.videoSeekBar)).getProgress() > 60000);
        idle(120);
        assertTrue(last().endsWith("/media/1001/1/2.mp4"));
        // The end toast appears once the parts have played through.
        assertEquals("播放结束了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsRotationLockAndScreenSizeDriveTheControls() throws Exception {
        ActivityController<MediaPlayerActivity> c = open("1001", "说方言");
        MediaPlayerActivity a = c.get();
        View controls = a.findViewById(R.id.layout_controllers), frame = a.findViewById(R.id.fram_chat_video);
        // After 5 s with no touch, the controls are hidden.
        idle(5);
        assertEquals(View.GONE, controls.getVisibility());
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // The touch is aimed at the center of the video frame, in window coordinates, and sent
        // through the decor view as a real tap would be.
        float x = at[0] + frame.getWidth() / 2f, y = at[1] + frame.getHeight() / 2f;
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The controls hide again after 5 s.
        idle(5);
        assertEquals(View.GONE, controls.getVisibility());

        a.findViewById(R.id.set_video_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // Requesting an orientation does not rotate the activity here, so the test pushes the
        // landscape configuration itself.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        assertEquals(View.GONE, a.findViewById(R.id.main_content).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_top).getVisibility());

        a.findViewById(R.id.bt_lock).performClick();
        assertEquals("屏幕锁定", ShadowToast.getTextOfLatestToast());
        // Locking hides the playback controls.
        assertEquals(View.GONE, controls.getVisibility());
        // After 4 s the unlock button is hidden too. Its tap below still reaches its listener,
        // because performClick does not check visibility.
        idle(4);
        assertEquals(View.GONE, a.findViewById(R.id.bt_unlock).getVisibility());
        a.findViewById(R.id.bt_unlock).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.frame_lock).getVisibility());

        a.findViewById(R.id.text_screen_size).performClick();
        a.findViewById(R.id.select_screen_size_50).performClick();
        assertEquals("50%", text(a, R.id.text_screen_size));
        int width = a.getResources().getDisplayMetrics().widthPixels;
        // The video width is half the screen width by integer division, for example 1080 / 2 =
        // 540.
        assertEquals(width / 2, ((View) video(a)).getLayoutParams().width);

        // In landscape, back only asks for portrait and keeps the activity open.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        List<String> surface = new ArrayList<>();
        // The fake holder replaces the shadow's own, to record every size the player sets on the
        // surface.
        ReflectionHelpers.setField(shadowOf((SurfaceView) video(a)), "fakeSurfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public void setFixedSize(int w, int h) {
                surface.add(w + "x" + h);
            }
        });
        Configuration port = new Configuration(a.getResources().getConfiguration());
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.configurationChange(port);
        // The 1 s idle lets posted layout work apply the new size.
        idle(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_content).getVisibility());
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), ((View) video(a)).getWidth() + "x" + ((View) video(a)).getHeight());
        // The surface is sized as the portrait frame, 16:9 from the screen's width.
        assertEquals(frame.getWidth() + "x" + frame.getWidth() * 9 / 16, surface.get(surface.size() - 1));
    }

    @Test
    public void seekingLoadsThePartHoldingThePositionOrSeeksWithinIt() throws Exception {
        MediaPlayerActivity a = open("1001", "说方言").get();
        SeekBar bar = a.findViewById(R.id.videoSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Each pair holds a target position in ms and the number of sources expected to have been
        // opened by then. With 60 s parts, 130000 falls in part 2 and loads it as the second
        // source. 135000 is in the same part, so the player seeks within it and the count stays 2.
        // 30000 loads part 0 as a third source.
        int[][] seeks = {{130000, 2}, {135000, 2}, {30000, 3}};
        String[] parts = {"/media/1001/1/2.mp4", "/media/1001/1/2.mp4", "/media/1001/1/0.mp4"};
        for (int i = 0; i < seeks.length; i++) {
            drag.onStartTrackingTouch(bar);
            bar.setProgress(seeks[i][0]);
            drag.onStopTrackingTouch(bar);
            // Each seek is followed by 2 s of play, so the progress is expected near the target
            // plus 2000, within 1500 ms.
            idle(2);
            assertEquals(seeks[i][1], played.size());
            assertTrue(last().endsWith(parts[i]));
            assertEquals(seeks[i][0] + 2000, bar.getProgress(), 1500);
        }
    }

    @Test
    public void clarityAndSourceSwitchesReloadWithTheChoiceFromThePosition() throws Exception {
        ActivityController<MediaPlayerActivity> c = open("1001", "说方言");
        MediaPlayerActivity a = c.get();
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape shows the clarity control, which starts at the standard setting.
        c.configurationChange(land);
        assertEquals("标清", text(a, R.id.text_video_clear));
        // At 70 s, playback is in part 1, so the reload after the switch must open part 1 again.
        idle(70);
        SeekBar bar = a.findViewById(R.id.videoSeekBar);
        int before = bar.getProgress();
        a.findViewById(R.id.text_video_clear).performClick();
        a.findViewById(R.id.select_clear_2).performClick();
        assertEquals("切换至高清", ShadowToast.getTextOfLatestToast());
        // The second path segment changes from 1 to 2 with the chosen clarity, while the part
        // index stays 1.
        waitFor("the part in 高清", () -> last().endsWith("/media/1001/2/1.mp4") && video(a).isPlaying());
        idle(1);
        // The reload resumes close to the old position: after 1 s of play, within 1.5 s of before
        // - 1000.
        assertEquals(before - 1000, bar.getProgress(), 1500);
        assertEquals("高清", text(a, R.id.text_video_clear));
        // The choice is stored in the settings preferences as 2.
        assertEquals(2, a.getSharedPreferences("preferences_setting", 0).getInt("video_clear", 0));

        a.findViewById(R.id.text_video_from).performClick();
        ((ViewGroup) a.findViewById(R.id.select_video_froms)).getChildAt(1).performClick();
        assertEquals("切换来源为：备用线路", ShadowToast.getTextOfLatestToast());
        waitFor("the other source", () -> last().contains("/media/2001/1/"));
        assertEquals("备用线路", text(a, R.id.text_video_from));

        DownloadVideo queued = new DownloadVideo();
        queued.setId(2001L);
        // The row's id is 2001, the source now playing, and its status is 3. With that row stored,
        // a clarity tap only shows the toast below.
        queued.setStatus(3);
        QuyiApplication.downloadVideoDao.insertOrReplace(queued);
        a.findViewById(R.id.text_video_clear).performClick();
        assertEquals("该视频下载中，不能切换清晰度。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingPartMovesToTheOtherSourceAndAFailureThereGivesUp() throws Exception {
        // Part 0 of the first source and part 1 of the backup source are set to fail when the
        // player opens them.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.url() + "media/1001/1/0.mp4"), new IOException());
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.url() + "media/2001/1/1.mp4"), new IOException());
        MediaPlayerActivity a = open("1001", "说方言").get();
        // The failing first part makes the player switch to the backup source, starting at its
        // part 0.
        assertTrue(last().endsWith("/media/2001/1/0.mp4"));
        assertEquals("备用线路", text(a, R.id.text_video_from));
        // At 61 s the backup's part 1 fails too, and the player stops with the failure toast.
        idle(61);
        assertEquals("视频播放失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(video(a).isPlaying());
    }

    @Test
    public void reopeningResumesFromTheSavedPositionUnlessItWasTheEnd() throws Exception {
        ActivityController<MediaPlayerActivity> c = open("1001", "说方言");
        idle(70);
        int shown = ((SeekBar) c.get().findViewById(R.id.videoSeekBar)).getProgress();
        // Tearing the activity down stores the position in the play history, within 1 s of the
        // shown progress.
        c.pause().stop().destroy();
        int saved = QuyiApplication.playHistoryDao.load(1001L).getPosition();
        assertEquals(shown, saved, 1000);

        c = open("1001", "说方言");
        MediaPlayerActivity a = c.get();
        // The saved position of about 70 s lies in the 60 to 120 s range, so the reopen loads part
        // 1 and reports the saved time in a toast.
        assertTrue(last().endsWith("/media/1001/1/1.mp4"));
        assertEquals("上次播放到：" + StringUtil.getTimeFormat(saved, false), ShadowToast.getTextOfLatestToast());
        idle(1);
        int resumed = ((SeekBar) a.findViewById(R.id.videoSeekBar)).getProgress();
        // The resumed progress must be at or past the saved one and less than 3 s beyond it.
        assertTrue(resumed >= saved && resumed < saved + 3000);
        c.pause().stop().destroy();

        // The history row is written with 162000, near the end of the 02:45 total, so the reopen
        // below starts again from part 0.
        QuyiApplication.playHistoryDao.insertOrReplace(new PlayHistory(1001L, "1001", "1001", "说方言", 3, 0, null,
                new Date(), 162000, "1", "", 1));
        a = open("1001", "说方言").get();
        idle(1);
        assertTrue(last().endsWith("/media/1001/1/0.mp4"));
        assertTrue(((SeekBar) a.findViewById(R.id.videoSeekBar)).getProgress() < 3000);
    }

    @Test
    public void theNextPartIsCachedWhileOnlineAndPlayedFromStorage() throws Exception {
        ActivityController<MediaPlayerActivity> c = open("1001", "说方言");
        MediaPlayerActivity a = c.get();
        // The platform player and its buffering listener are read by reflection, so a full buffer
        // can be reported directly.
        Object platform = ReflectionHelpers.getField(video(a), "mPlayer");
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(platform, "mOnBufferingUpdateListener");
        // A buffering report of 100 percent makes the player start the caching service for the
        // next part, part 1.
        buffering.onBufferingUpdate((MediaPlayer) platform, 100);
        idle(1);
        Intent cache = shadowOf(a).getNextStartedService();
        assertEquals(1, cache.getIntExtra("taskType", 0));
        assertEquals(1, cache.getIntExtra("split_index", 0));
        assertTrue(cache.getStringExtra("download_url").endsWith("/media/1001/1/1.mp4"));

        // The storage is reported with 1 << 20 blocks in all and 1 << 19 free and available, so
        // the service finds space to write.
        ShadowStatFs.registerStats(QuyiApplication.download_selected_sdcard, 1 << 20, 1 << 19, 1 << 19);
        File part = new File(QuyiApplication.download_selected_sdcard, "quyicun/videoCache/1001/1.mp4");
        // whole holds the bytes the part must have when caching is done; only its length is
        // compared below.
        byte[] whole = leftOverCacheFile(cache.getStringExtra("download_url"), part.getParentFile(), part.getName());
        // The service is run by hand with the started intent, because Robolectric does not start
        // services.
        Robolectric.buildService(DownloadService.class, cache).create().startCommand(0, 1);
        waitFor("the cached part's broadcast", () -> shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.charles.split.completed".equals(i.getAction())));
        assertEquals(whole.length, part.length());
        idle(1);
        // With preparing blocked for every source opened from now on, the next part can play only
        // because it comes from the cached file.
        prepareDelay = -1;
        idle(60);
        assertEquals(part.getAbsolutePath(), last());
        // Told that the part is cached, the player shows no loading spinner for it.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.frame_loading).getVisibility());
        c.pause().stop().destroy();
        // Destroying the player deletes the cached part.
        assertFalse(part.exists());
    }

    @Test
    public void aLocalFileOpenedByAViewIntentPlaysOfflineAndSurvivesPauseAndResume() throws Exception {
        // With no active network, the player has to play the file offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        played.clear();
        // The provider is set up here directly because open builds an online intent with extras.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("/sdcard/Movies/%E8%AF%B4%E4%B9%A6.mp4"));
        ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class, view).setup();
        MediaPlayerActivity a = c.get();
        waitFor("the file", () -> video(a).isPlaying());
        // The percent-encoded name in the URI is decoded before the file is opened.
        assertEquals("/sdcard/Movies/说书.mp4", last());
        c.pause().resume();
        // After a pause and a resume, the play button must still be enabled.
        assertTrue(a.findViewById(R.id.bt_play).isEnabled());
        c.pause().stop().destroy();
    }

    @Test
    public void commentSendRefusesEmptyAndOverlongTextAndSendsTheRest() throws Exception {
        MediaPlayerActivity a = open("1001", "说方言").get();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sendComment).getVisibility());
        JSONObject user = server.users.get("1QQ0001");
        CurrentUser me = new CurrentUser();
        me.setId(user.getString("id"));
        me.setAccessKey(user.getString("accesskey"));
        QuyiApplication.current_user = me;
        int stored = server.comments.size();
        TextView input = a.findViewById(R.id.comment_content);
        // new String(new char[n]).replace('\0', c) builds n copies of c, giving an empty text, 201
        // characters and 200 characters.
        String[] typed = {"", new String(new char[201]).replace('\0', '好'), new String(new char[200]).replace('\0', '妙')};
        String[] toasts = {"请输入内容", "输入内容不能超过200个字符", "评论成功"};
        // Only the 200-character text passes the 200-character limit. The other two are refused
        // with their own toasts.
        for (int i = 0; i < typed.length; i++) {
            input.setText(typed[i]);
            a.findViewById(R.id.comment_send).performClick();
            final int n = i;
            waitFor(toasts[i], () -> toasts[n].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The two refused texts are never sent, so the backend holds exactly one more comment.
        assertEquals(stored + 1, server.comments.size());
        assertEquals(typed[2], server.comments.get(stored).getString("content"));
    }
}
