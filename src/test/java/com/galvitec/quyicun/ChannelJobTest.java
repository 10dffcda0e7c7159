/*
 * Tests the channel tab of MainActivity and ChannelListActivity against the test server's four
 * channels. Tapping a channel's label in the all-channels grid toggles it in favChannelDao.
 * Opening a channel from a grid starts ChannelListActivity with channel_id and channel_name, and
 * each channel opened leaves a RecentChannel row. A channel list loads its videos page by page and
 * marks the ones found in playHistoryDao. idle runs one second of main-looper time after each
 * action whose effect is posted rather than run at once.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dao.PlayHistory;
import com.dao.RecentChannel;
import com.dao.RecentChannelDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChannelJobTest extends JobTestBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent tapGridItem(MainActivity main, int grid, int position) {
        GridView g = main.findViewById(grid);
        // performItemClick calls the grid's item listener directly with that child view, so
        // position must be a child that is currently laid out. The result is null when no activity
        // was started.
        g.performItemClick(g.getChildAt(position), position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void channelTabTogglesFavouritesAndOpensChannelsRecordedByTheirId() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        main.findViewById(R.id.bottom_channel).performClick();
        // The grid is looked up inside the lambda because the channel tab's views may not exist
        // yet. Exactly four children means the whole catalog has been bound.
        waitFor("all channels", () -> main.findViewById(R.id.layout_all_grid) != null
                && ((GridView) main.findViewById(R.id.layout_all_grid)).getChildCount() == 4);
        GridView all = main.findViewById(R.id.layout_all_grid);
        // With no favourites and no recent channels, both section titles start hidden.
        assertEquals(View.GONE, main.findViewById(R.id.title_my_like).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.title_my_recent).getVisibility());

        // Tapping the second channel and then the first favourites both.
        all.getChildAt(1).findViewById(R.id.tv).performClick();
        all.getChildAt(0).findViewById(R.id.tv).performClick();
        idle();
        assertEquals(2, QuyiApplication.favChannelDao.count());
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_my_like).getVisibility());
        // Pass 0 opens like-grid position 1 and expects id 2; pass 1 opens position 0 and expects
        // id 1. Each opened channel list must show its own name as the title.
        for (int i = 0; i < 2; i++) {
            Intent open = tapGridItem(main, R.id.layout_like_grid, 1 - i); // 小品 (2), then 相声 (1)
            assertEquals(2L - i, open.getLongExtra("channel_id", 0));
            ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, open).setup().get();
            assertEquals(i == 0 ? "小品" : "相声", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
            idle();
        }
        // Ordering by Sysid descending puts the later record first, so 相声, opened second, leads.
        List<RecentChannel> recent = QuyiApplication.recentChannelDao.queryBuilder().orderDesc(RecentChannelDao.Properties.Sysid).list();
        assertEquals(2, recent.size());
        assertEquals("相声", recent.get(0).getChannel());

        // Pausing and resuming makes the tab reload its recent channels, which brings up the
        // recent section.
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_my_recent).getVisibility());
        // Position 1 of the recent grid is the older entry, 小品, and its intent carries both its
        // name and id 2.
        Intent again = tapGridItem(main, R.id.layout_recent_grid, 1);
        assertEquals("小品", again.getStringExtra("channel_name"));
        assertEquals(2L, again.getLongExtra("channel_id", 0));

        // Tapping the same label again removes that favourite, leaving one row in the DAO and one
        // in the like grid.
        all.getChildAt(1).findViewById(R.id.tv).performClick();
        idle();
        assertEquals(1, QuyiApplication.favChannelDao.count());
        assertEquals(1, ((GridView) main.findViewById(R.id.layout_like_grid)).getAdapter().getCount());
    }

    @Test
    public void channelListPagesItsVideosMarksWatchedOnesAndPlays() throws Exception {
        // A play-history row for video 1002 is stored before the list opens. The test expects the
        // third card to show the watched mark and the first card not to.
        QuyiApplication.playHistoryDao.insert(new PlayHistory(1002L, "1002", "1002", "马春来《打灯谜》", 3, 0, null, new java.util.Date(), 0, "1002", null, 0));
        Intent intent = new Intent().putExtra("channel_name", "相声").putExtra("channel_id", 1L);
        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, intent).setup().get();
        final RecyclerView grid = list.findViewById(R.id.recyclerView);
        // The first page gives seven items. Waiting for more than two children makes sure the rows
        // being checked have been laid out.
        waitFor("the first page", () -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() > 2);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.video_has_watched).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.video_has_watched).getVisibility());

        // Scrolling to the last item triggers the next page, which brings the count to nine.
        grid.scrollToPosition(6);
        waitFor("the next page", () -> grid.getAdapter().getItemCount() == 9);

        grid.scrollToPosition(0);
        idle();
        grid.getChildAt(0).findViewById(R.id.layout_item).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The first card plays video 1001.
        assertEquals("1001", play.getStringExtra("vid"));
    }

    @Test
    public void anUnknownChannelClosesWithAToastAndOfflineSaysSo() throws Exception {
        // A channel name with no id that the server does not know makes the screen show a toast
        // and finish.
        final ChannelListActivity unknown = Robolectric.buildActivity(ChannelListActivity.class,
                new Intent().putExtra("channel_name", "没有这个")).setup().get();
        waitFor("the screen to close", unknown::isFinishing);
        assertEquals("该频道不存在", ShadowToast.getTextOfLatestToast());

        AdJobTest.goOffline();
        ChannelListActivity offline = Robolectric.buildActivity(ChannelListActivity.class,
                new Intent().putExtra("channel_name", "相声")).setup().get();
        // Offline, the screen shows the no-network toast and its list stays empty.
        assertEquals(offline.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
