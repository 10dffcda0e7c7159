/*
 * Drives the player screen's related-videos list under Robolectric, using the PlayerJobTest
 * helpers to open a video and watch which URL it requests. Each test reaches rows through
 * recommended, then checks what a tap or a scroll to the end does to playback, paging, cached
 * files and downloads. recommended waits for more than one row before it scrolls, so each test
 * relies on the related list having loaded first.
 */
package com.galvitec.quyicun;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dao.PlayHistory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import static com.galvitec.quyicun.PlayerJobTest.idle;
import static com.galvitec.quyicun.PlayerJobTest.last;
import static com.galvitec.quyicun.PlayerJobTest.open;
import static com.galvitec.quyicun.PlayerJobTest.text;
import static com.galvitec.quyicun.PlayerJobTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendJobTest extends JobTestBase {

    /**
     * Scrolls first so the row gets bound, then idles one second so layout can run before the
     * row's view holder is looked up; a position past the loaded rows leaves no holder to return.
     */
    static View recommended(MediaPlayerActivity a, int position) throws Exception {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor("the related videos", () -> list.getAdapter().getItemCount() > 1);
        list.scrollToPosition(position);
        idle(1);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void underThePlayerAreTheAuthorAndRelatedVideosAndATapPlaysOne() throws Exception {
        MediaPlayerActivity a = open("1001", "说方言").get();
        waitFor("the author", () -> "马春来".equals(text(a, R.id.author_name)));
        assertEquals("播放次数: 15230", text(a, R.id.play_count));
        View first = recommended(a, 0);
        assertEquals("高德顺《说电影》", ((TextView) first.findViewById(R.id.video_name)).getText().toString());
        first.findViewById(R.id.layout_item).performClick();
        // Both checks are needed: the last requested URL alone does not show that the new source
        // has actually started playing.
        waitFor("the tapped video", () -> last().endsWith("/media/1008/1/0.mp4") && video(a).isPlaying());
        assertEquals("高德顺《说电影》", text(a, R.id.video_title));
    }

    @Test
    public void theListEndLoadsTheNextPageOnce() throws Exception {
        MediaPlayerActivity a = open("1001", "说方言").get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Scrolling to row 6 reaches the end of the first page, which is what requests the next
        // one.
        recommended(a, 6);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 8);
        View seventh = recommended(a, 6);
        assertEquals("马春来《新年好》", ((TextView) seventh.findViewById(R.id.video_name)).getText().toString());
        // Two more idle seconds with the count still 8 show that reaching the end again does not
        // fetch the page a second time.
        idle(2);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aTappedVideoStartsFromItsOwnPlaceDropsTheLeftVideosCacheAndIsTheOneDownloaded() throws Exception {
        // With this history row saved for 1001, the opened video's first request is 1/1.mp4 rather
        // than 1/0.mp4, which the next assertion checks.
        QuyiApplication.playHistoryDao.insertOrReplace(new PlayHistory(1001L, "1001", "1001", "说方言", 3, 0, null,
                new Date(), 62000, "1", "", 1));
        MediaPlayerActivity a = open("1001", "说方言").get();
        assertTrue(last().endsWith("/media/1001/1/1.mp4"));
        // A cached file of the video being left; the tap to another video must delete it.
        File left = new File(QuyiApplication.download_selected_sdcard, "quyicun/videoCache/1001/2.mp4");
        left.getParentFile().mkdirs();
        assertTrue(left.createNewFile());

        recommended(a, 0).findViewById(R.id.layout_item).performClick();
        // The old video must already be stopped right after the tap, before the new source loads.
        assertFalse(video(a).isPlaying());
        waitFor("the tapped video", () -> last().contains("/media/1008/") && video(a).isPlaying());
        assertTrue(last().endsWith("/media/1008/1/0.mp4"));
        assertFalse(left.exists());
        // The download button then acts on the tapped video: the started service carries id 1008,
        // not 1001.
        a.findViewById(R.id.play_download).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals("1008", shadowOf(a).getNextStartedService().getStringExtra("id"));
    }
}
