/*
 * Checks under Robolectric that played videos reach the history screen and can be managed there.
 * The first test plays a video, pauses the player to save its row, and then checks that the
 * history screen lists it, replays it, and deletes it. The other tests seed PlayHistory rows
 * directly with save at multiples of DAY. They then drive edit, select and delete through the
 * helpers, and check that day sections regroup and the tip replaces an emptied list. Every helper
 * walks the children of layout_list_history, one per day, each holding a title and a ListView.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dao.PlayHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J17 history: the player saves what was played on pause; MyHistoryActivity lists it by day, plays, edits, deletes. */
public class HistoryJobTest extends JobTestBase {

    /**
     * 24 * 3600 = 86400 is computed as int, and only then is it multiplied by 1000L as a long,
     * giving 86,400,000 ms per day.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static void save(long id, long playtime) {
        // Since insertOrReplace is used, saving the same id twice leaves one row. The id fills the
        // string fields, and the name becomes "视频" + id, so names() reads e.g. "视频2". playtime is
        // the date the screen groups by.
        QuyiApplication.playHistoryDao.insertOrReplace(new PlayHistory(id, "" + id, "" + id, "视频" + id, 3, 0, null,
                new Date(playtime), 5000, "1", null, 1));
    }

    private static ViewGroup sections(MyHistoryActivity a) {
        // Index 0 is the first section the screen adds, the most recent day with rows in these
        // tests.
        return a.findViewById(R.id.layout_list_history);
    }

    private static String title(MyHistoryActivity a, int section) {
        return ((TextView) sections(a).getChildAt(section).findViewById(R.id.txt_title)).getText().toString();
    }

    /** The names of a section's rows, in order. */
    private static String names(MyHistoryActivity a, int section) {
        // Rows are read through fresh adapter views (convertView null) rather than on-screen
        // children, so they count even before the ListView lays out. An empty section gives "".
        ListView list = sections(a).getChildAt(section).findViewById(R.id.list_data);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private static void tap(MyHistoryActivity a, int section, int row) {
        ListView list = sections(a).getChildAt(section).findViewById(R.id.list_data);
        // A freshly built row view is passed, with both position and id set to row, so no layout
        // pass is needed before the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static void click(MyHistoryActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted, such as dialogs or list rebuilds, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmDelete(MyHistoryActivity a) {
        click(a, R.id.bt_delete);
        // No idle follows the commit: the asserts right after it expect the deletion and list
        // rebuild to be done when performClick returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
    }

    @Test
    public void playedVideoIsListedPlayedAgainAndDeleted() throws Exception {
        // Every data source reports 60000 ms duration with no preparation delay, so the player
        // prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(QuyiApplication.getInstance(), MediaPlayerActivity.class).putExtra("id", "1001")
                .putExtra("vid", "1001").putExtra("seriesId", "1001").putExtra("resource_type", 3).putExtra("vname", "说方言");
        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        // Pausing waits until the seek bar has a real range, that is, once the player knows the
        // video's length.
        waitFor("the parts", () -> ((android.widget.SeekBar) player.get().findViewById(R.id.videoSeekBar)).getMax() > 100);
        // Pausing is what stores the play; both the series entry and the history row must exist
        // afterwards.
        player.pause();
        assertNotNull(QuyiApplication.seriesItemHistoryDao.load(1001L));

        MyHistoryActivity a = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        assertEquals("今天", title(a, 0));
        assertEquals("说方言", names(a, 0));
        tap(a, 0, 0);
        // getNextStartedActivity takes the intent off the queue, so each later check sees only
        // newer starts.
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals("1001", play.getStringExtra("id"));
        assertEquals(3, play.getIntExtra("resource_type", 0));

        click(a, R.id.bt_edit);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_bottom).getVisibility());
        click(a, R.id.bt_select_all);
        confirmDelete(a);
        // Select-all plus confirm must remove every row, and the empty screen then shows the tip.
        assertEquals(0, QuyiApplication.playHistoryDao.count());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_tip).getVisibility());
    }

    @Test
    public void historyIsGroupedByDayAndDeletedBySelection() throws Exception {
        long now = System.currentTimeMillis();
        // Two rows today and one a day back. Expected order "视频2 视频1" puts the newer of today's
        // rows first.
        save(1, now - 1);
        save(2, now);
        save(3, now - DAY);
        save(4, now - 3 * DAY);
        ActivityController<MyHistoryActivity> c = Robolectric.buildActivity(MyHistoryActivity.class).setup();
        MyHistoryActivity a = c.get();
        assertEquals("今天 昨天 两天前", title(a, 0) + " " + title(a, 1) + " " + title(a, 2));
        assertEquals("视频2 视频1", names(a, 0));

        click(a, R.id.bt_edit);
        click(a, R.id.bt_delete);
        // Deleting with nothing selected gives this toast and opens no dialog.
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
        // In edit mode a tap selects yesterday's only row instead of playing it.
        tap(a, 1, 0);
        confirmDelete(a);
        // Four rows minus one leaves three. The emptied "昨天" section goes away, so the
        // three-day-old section moves to index 1.
        assertEquals(3, QuyiApplication.playHistoryDao.count());
        assertEquals("今天 两天前", title(a, 0) + " " + title(a, 1));

        click(a, R.id.bt_edit);
        click(a, R.id.bt_select_all);
        confirmDelete(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_tip).getVisibility());
        // Something is played again: back on the screen, the list shows instead of the tip.
        c.pause();
        save(5, now);
        // Resuming reloads the list, so the row saved while paused shows and the tip hides.
        c.resume();
        assertEquals(View.VISIBLE, sections(a).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txt_tip).getVisibility());
        assertEquals("视频5", names(a, 0));
    }

    @Test
    public void aSectionEmptiedElsewhereLeavesNoAdapterOutOfStep() throws Exception {
        long now = System.currentTimeMillis();
        save(1, now);
        save(4, now - 3 * DAY);
        ActivityController<MyHistoryActivity> c = Robolectric.buildActivity(MyHistoryActivity.class).setup();
        MyHistoryActivity a = c.get();
        click(a, R.id.bt_edit);
        // While edit mode is on, the row of the second section is removed behind the screen's
        // back, leaving one section on resume.
        c.pause();
        QuyiApplication.playHistoryDao.deleteByKey(4L);
        c.resume();
        click(a, R.id.bt_edit);
        // After the resume, this click is expected to turn edit mode on, showing "取消" and the
        // bottom bar, without tripping on the vanished section.
        assertEquals("取消", ((TextView) a.findViewById(R.id.bt_edit)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_bottom).getVisibility());
    }
}
