/*
 * Tests the star tab of MainActivity and StarStickyFragment under Robolectric. openStarTab builds
 * MainActivity and taps the bottom star button, and the tests then switch between the by-name,
 * by-category and "mine" views. They check list contents, the side bar's letter jumps, favourites
 * and recent stars in their dao tables, and the once-a-day fetch recorded in the
 * "newday_star_new_day" preferences. failedWith checks that a failed load shows a toast, closes
 * the loading dialog and leaves the day unmarked. Calls to PathConsts.setHost point the next load
 * at an unreachable host, an unknown path or the test server.
 */
package com.galvitec.quyicun;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.StarChannelAdapter;
import com.dao.RecentStar;
import com.dao.SimpleName;
import com.entity.ItemCategoryStar;
import com.entity.ItemStar;
import com.entity.PathConsts;
import com.quarevex.StarStickyFragment;
import com.views.LoadingDialog;
import com.util.FileDownloadUtil;
import com.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the star tab (StarFragment) by name, by category and "mine". */
public class StarJobTest extends JobTestBase {

    /**
     * Runs only the main-looper tasks already due, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ActivityController<MainActivity> openStarTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.bottom_star).performClick();
        idle();
        return controller;
    }

    @Test
    public void starTabListsStarsByNameAndCategoryAndMine() throws Exception {
        ActivityController<MainActivity> controller = openStarTab();
        MainActivity main = controller.get();
        final RecyclerView byName = (RecyclerView) main.findViewById(R.id.fav_list);
        // The test server's star list has 8 entries.
        waitFor("the star list", () -> byName.getAdapter().getItemCount() == 8);
        main.findViewById(R.id.name).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sidrbar).getVisibility());
        assertEquals("高德顺", text(byName.getChildAt(0), R.id.star_name));
        assertEquals("郭德纲", text(byName.getChildAt(1), R.id.star_name));
        // Tapping a row starts PersonalActivity with the star's id passed as a string extra.
        byName.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("12", page.getStringExtra("star_id"));

        main.findViewById(R.id.category).performClick();
        idle();
        RecyclerView byCategory = (RecyclerView) main.findViewById(R.id.category_list);
        // The category list's first row holds the grid of categories; tapping the second one
        // narrows the list to 3 items.
        GridView categories = (GridView) byCategory.getChildAt(0).findViewById(R.id.layout_top_category);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        idle();
        assertEquals(3, byCategory.getAdapter().getItemCount());
        assertEquals("赵秀兰", text(byCategory.getChildAt(1), R.id.star_name));

        // The star page opened above is favourited, then "mine" shows it on return.
        Robolectric.buildActivity(PersonalActivity.class, page).setup().get().findViewById(R.id.add_fav_star).performClick();
        // Pausing and resuming makes the tab read favourites and recent stars again, so the star
        // favourited above shows up.
        controller.pause().resume();
        main.findViewById(R.id.mine).performClick();
        idle();
        GridView likes = (GridView) main.findViewById(R.id.layout_like_grid);
        GridView recent = (GridView) main.findViewById(R.id.layout_recent_grid);
        // Three likes: the two favourites the tab adds on first open, plus the one just added. The
        // single recent star is the page opened above.
        assertEquals(3, likes.getAdapter().getCount());
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("高德顺", text(recent.getChildAt(0), R.id.tv));
    }

    @Test
    public void cachedListSortsAToZWithHashLastAndSideBarJumpsToASection() throws Exception {
        // Already fetched today: the list comes from stars.json.
        StringBuilder stars = new StringBuilder("{\"title\":\"7号\",\"id\":\"1\"},{\"title\":\"岳云鹏\",\"id\":\"2\"},{\"title\":\"安\",\"id\":\"3\"}");
        for (int i = 0; i < 10; i++) {
            stars.append(",{\"title\":\"高").append(i).append("\",\"id\":\"1").append(i).append("\"},{\"title\":\"张")
                    .append(i).append("\",\"id\":\"2").append(i).append("\"}");
        }
        FileDownloadUtil.cacheResult("stars.json", "{\"errorCode\":\"0\",\"data\":{\"list\":[{\"id\":\"1\",\"title\":\"全部\",\"list\":[" + stars + "]}]}}");
        // Storing today's date marks the day as fetched, so the tab reads the cached stars.json
        // instead of calling the server.
        RuntimeEnvironment.getApplication().getSharedPreferences("newday_star_new_day", 0).edit()
                .putString("last_day_get_stars", StringUtil.getDateFormat(new Date())).commit();
        MainActivity main = openStarTab().get();
        final RecyclerView byName = (RecyclerView) main.findViewById(R.id.fav_list);
        waitFor("the cached list", () -> byName.getAdapter().getItemCount() == 23);
        main.findViewById(R.id.name).performClick();
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) byName.getLayoutManager();
        // Sorted order: the single at position 0, the ten 高 rows at 1–10, 岳云鹏 at 11, the ten 张
        // rows at 12–21, and "7号", which starts with no letter, last at 22.
        assertEquals("安", text(byName.getChildAt(0), R.id.star_name));
        assertEquals("高0", text(byName.getChildAt(1), R.id.star_name));

        View sideBar = main.findViewById(R.id.sidrbar);
        touch(sideBar, 24); // Y
        // Slot 24 jumps to the section starting at position 11, which must be laid out, and the
        // list must have moved off the top.
        assertEquals("岳云鹏", text(layout.findViewByPosition(11), R.id.star_name));
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        touch(sideBar, 26); // #
        // The "#" slot scrolls to the end, so the last visible row is 22.
        assertEquals(22, layout.findLastVisibleItemPosition());
        assertEquals("7号", text(layout.findViewByPosition(22), R.id.star_name));
        int first = layout.findFirstVisibleItemPosition();
        touch(sideBar, 1); // B: no star, the list stays
        assertEquals(first, layout.findFirstVisibleItemPosition());
    }

    private static void touch(View sideBar, int letter) {
        // The bar is split into 27 equal slots and y is the centre of one of them; for example,
        // letter 24 on a 270-pixel bar gives 24.5 × 270 / 27 = 245.
        float y = (letter + 0.5f) * sideBar.getHeight() / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        // Down and up alone do not apply the jump; the idle lets the resulting scroll run.
        idle();
    }

    @Test
    public void mineSeedsFavouritesOnceAndShowsTheEightNewestRecentStars() throws Exception {
        // Nine recent stars are added with ids 101–109; the grid must show only the newest eight,
        // from r9 down to r2, and drop r1.
        for (long i = 1; i <= 9; i++) {
            QuyiApplication.recentStarDao.insert(new RecentStar(100 + i, i, "r" + i));
        }
        ActivityController<MainActivity> controller = openStarTab();
        MainActivity main = controller.get();
        GridView likes = (GridView) main.findViewById(R.id.layout_like_grid);
        GridView recent = (GridView) main.findViewById(R.id.layout_recent_grid);
        // The favourites table starts empty, yet two likes appear: the tab adds them on the first
        // open.
        assertEquals(2, likes.getAdapter().getCount());
        assertEquals(8, recent.getAdapter().getCount());
        assertEquals("r9", text(recent.getChildAt(0), R.id.tv));
        assertEquals("r2", text(recent.getChildAt(7), R.id.tv));

        // After every favourite is deleted, a resume must not add them again: the count stays 0
        // and the "my likes" title is hidden.
        QuyiApplication.favStarDao.deleteAll();
        controller.pause().resume();
        idle();
        assertEquals(0, QuyiApplication.favStarDao.count());
        assertEquals(View.GONE, main.findViewById(R.id.title_my_like).getVisibility());
        assertEquals(0, likes.getAdapter().getCount());
    }

    private static String fetchedDay() {
        // Returns "" when no day has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("newday_star_new_day", 0).getString("last_day_get_stars", "");
    }

    /** Waits for the toast, then checks that no loading dialog is left and the day is not marked as fetched. */
    private static void failedWith(String toast) throws Exception {
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Every dialog ever shown is checked, so a loading dialog left open by any earlier load
        // also fails this.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof LoadingDialog && d.isShowing());
        }
        assertEquals("", fetchedDay());
    }

    @Test
    public void aFailedFirstLoadOfTheDayClosesTheDialogAndIsAskedAgain() throws Exception {
        // Nothing answers on this host, so the load fails with the general failure toast.
        PathConsts.setHost("http://127.0.0.1:1/");
        openStarTab();
        failedWith("加载失败，请稍后重试");
        // The test server does not know this path and answers with the "unknown interface"
        // message, which is shown as the toast.
        PathConsts.setHost(server.url() + "api/gone/");
        openStarTab();
        failedWith("未知接口: gone/api/star_categories");
        PathConsts.setHost(server.url());
        final RecyclerView byName = (RecyclerView) openStarTab().get().findViewById(R.id.fav_list);
        waitFor("the star list", () -> byName.getAdapter().getItemCount() == 8);
        // Only the successful third load stores today's date.
        assertEquals(StringUtil.getDateFormat(new Date()), fetchedDay());
    }

    private static View sticky(ActivityController<MainActivity> controller) {
        StarStickyFragment fragment = new StarStickyFragment();
        // commitNow attaches the fragment synchronously, so getView is not null when it returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.fragments_content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void stickyStarListRetriesAfterAFailureAndMineEmptiesWithTheFavourites() throws Exception {
        QuyiApplication.favStarDao.insertOrReplace(new SimpleName(12L, "高德顺"));
        PathConsts.setHost(server.url() + "api/gone/");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The same failures as the tab test, in reverse order, each on a new fragment added to the
        // same activity.
        sticky(controller);
        failedWith("未知接口: gone/api/star_categories");
        PathConsts.setHost("http://127.0.0.1:1/");
        sticky(controller);
        failedWith("加载失败，请稍后重试");
        PathConsts.setHost(server.url());
        View view = sticky(controller);
        final RecyclerView byName = (RecyclerView) view.findViewById(R.id.fav_list);
        waitFor("the star list", () -> byName.getAdapter().getItemCount() == 8);

        GridView likes = (GridView) view.findViewById(R.id.layout_like_grid);
        // The one favourite stored above is all that "mine" shows, so no favourites were added on
        // top of it.
        assertEquals(1, likes.getAdapter().getCount());
        QuyiApplication.favStarDao.deleteAll();
        controller.pause().resume();
        // Resuming alone empties the likes grid after the table is cleared; no idle is needed.
        assertEquals(0, likes.getAdapter().getCount());
    }

    @Test
    public void eachCategoryRowShowsItsOwnStars() {
        StarChannelAdapter adapter = new StarChannelAdapter(RuntimeEnvironment.getApplication());
        ItemCategoryStar[] rows = new ItemCategoryStar[2];
        for (int i = 0; i < 2; i++) {
            ItemStar star = new ItemStar();
            star.setName("star" + i);
            rows[i] = new ItemCategoryStar();
            rows[i].setName("category" + i);
            rows[i].setItemStar(Arrays.asList(star));
        }
        adapter.setData(Arrays.asList(rows));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // Each row is built with a null convertView; rendering row 1 must leave row 0's grid
        // showing its own star.
        View first = adapter.getView(0, null, list);
        adapter.getView(1, null, list);
        assertEquals("star0", ((ItemStar) ((GridView) first.findViewById(R.id.item_grid)).getAdapter().getItem(0)).getName());
    }
}
