/*
 * Puts liked videos into the likes DAO, opens the likes list, and drives it through taps on the
 * list rows and the edit and delete controls. A tap is followed by a 100 ms idle of the main
 * looper, so that posted UI work runs before anything is asserted. The tests check that edit
 * selection applies only to the current edit session and follows the rows when they are rebound.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dao.FavCollect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J23 likes: MyLikeActivity lists the liked videos, plays one, edits, selects all, deletes. */
public class MyLikeJobTest extends JobTestBase {

    /** Likes as the player's like button stores them. */
    private MyLikeActivity open(long... ids) {
        for (long id : ids) {
            // Each like is keyed by its id, and its picture address points at the test server, so
            // inserting the same id twice replaces the row instead of adding a second one.
            QuyiApplication.favCollectDao.insertOrReplace(new FavCollect(id, "视频" + id, server.url() + "img/" + id + ".png", "更新至第1集"));
        }
        MyLikeActivity a = Robolectric.buildActivity(MyLikeActivity.class).setup().get();
        // The idle lets the list bind its rows before the caller reads them.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(MyLikeActivity a, int position) {
        // getChildAt counts the attached child views, not adapter positions. It matches the data
        // position only while every row fits on screen, as it does with these two or three likes.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void delete(MyLikeActivity a) {
        click(a.findViewById(R.id.delete_data));
        // The confirm button of the latest dialog accepts the deletion. The idle afterwards lets
        // the list and the DAO update.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        idle();
    }

    @Test
    public void likesAreListedPlayedAndAllDeleted() {
        MyLikeActivity a = open(1001, 1009);
        // Child 1 is the second like inserted, so rows follow insertion order here.
        assertEquals("视频1009", ((TextView) row(a, 1).findViewById(R.id.video_name)).getText().toString());
        click(row(a, 1));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals("1009", play.getStringExtra("id"));
        // The like opens the player with resource type 3, the same value the player tests pass.
        assertEquals(3, play.getIntExtra("resource_type", 0));

        click(a.findViewById(R.id.fav_delete));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_bottom).getVisibility());
        // In edit mode, select all marks every row, so the delete removes both likes.
        click(a.findViewById(R.id.select_all));
        delete(a);
        assertEquals(0, QuyiApplication.favCollectDao.count());
        // With no likes left, the empty tip is shown and the edit button is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_tip).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fav_delete).getVisibility());
    }

    private static void deleteNothing(MyLikeActivity a) {
        // Resetting the toasts first means the assertion sees only a toast raised by this tap.
        ShadowToast.reset();
        click(a.findViewById(R.id.delete_data));
        assertEquals("请选择要删除的视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheRowsSelectedNowAreDeleted() {
        MyLikeActivity a = open(1001, 1002, 1003);
        View edit = a.findViewById(R.id.fav_delete);
        click(edit);
        // Deleting with nothing selected only shows the "choose a video" toast.
        deleteNothing(a);
        // In edit mode, a row tap selects the row instead of opening the player. Row 0 is like
        // 1001.
        click(row(a, 0));
        delete(a);
        assertNull(QuyiApplication.favCollectDao.load(1001L));

        // Neither the deleted row's selection nor one cancelled carries over into the next edit.
        click(edit);
        deleteNothing(a);
        // Row 0 is now like 1002. Two edit taps leave and re-enter edit mode, and the selection
        // made before them must not survive.
        click(row(a, 0));
        click(edit);
        click(edit);
        deleteNothing(a);
        // Only 1001 was deleted, so 1002 and 1003 remain.
        assertEquals(2, QuyiApplication.favCollectDao.count());
    }

    @Test
    public void reboundRowsShowTheirOwnSelection() {
        MyLikeActivity a = open(1001, 1002);
        click(a.findViewById(R.id.fav_delete));
        click(row(a, 0));
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
        idle();
        // After a rebind, each row's check box must show that row's own state: row 0 selected, row
        // 1 not, even if views are reused.
        assertTrue(((CheckBox) row(a, 0).findViewById(R.id.item_check)).isChecked());
        assertFalse(((CheckBox) row(a, 1).findViewById(R.id.item_check)).isChecked());
    }
}
