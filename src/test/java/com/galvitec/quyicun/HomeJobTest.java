/*
 * Drives MainActivity's home tab against the local backend. homeWithRows waits for the recycler's
 * five items, row scrolls to and returns a channel row, and tapItem clicks a grid cell and returns
 * the started intent. The tests cover grid taps, banner advance and taps, the "more" link and
 * shortcut icons, and the offline fallback to the cached homepage.json. They also cover the retry
 * tip, pull-to-refresh reloading only once, the banner timer stopping on destroy, and a refresh
 * that shrinks the banner list. Several of them point PathConsts at a dead loopback port to force
 * a failed load. They restore the server host before a reload.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.quarevex.HomepageFragment;
import com.util.FileDownloadUtil;
import com.views.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobTest extends JobTestBase {

    /** Launches the app's main screen (home tab first) and waits for its four channel rows. */
    private static MainActivity homeWithRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        // Five items means position 0 plus the four channel rows; channel row i sits at adapter
        // position 1 + i.
        waitFor("home rows", () -> list.getAdapter().getItemCount() == 5);
        return main;
    }

    private static View row(MainActivity main, int index) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for positions not bound, so the row is
        // scrolled in and the looper idled first.
        list.scrollToPosition(1 + index);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(1 + index).itemView;
    }

    private static Intent tapItem(MainActivity main, int row, int grid, int position) {
        GridView g = row(main, row).findViewById(grid);
        // getChildAt(position) needs that grid cell laid out; the item id passed is 0.
        g.performItemClick(g.getChildAt(position), position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheChannelRowsAndATapPlaysTheVideo() throws Exception {
        MainActivity main = homeWithRows();
        assertEquals("相声", ((TextView) row(main, 0).findViewById(R.id.category_name)).getText().toString());
        Intent play = tapItem(main, 0, R.id.item_grid_video, 0);
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("id"));
        assertEquals("马春来 高德顺《说方言》", play.getStringExtra("vname"));
        assertEquals(3, play.getIntExtra("resource_type", 0));
    }

    @Test
    public void theAdvancingBannerRowStarsMoreAndIconsOpenWhatTheyName() throws Exception {
        MainActivity main = homeWithRows();
        final TextView title = main.findViewById(R.id.scroll_title);
        // This title appearing means the banner timer moved the pager to the second banner, so dot
        // 1 is focused and dot 0 is not.
        waitFor("the banner to advance", () -> "相声名家马春来".equals(title.getText().toString()));
        ViewGroup dots = main.findViewById(R.id.layout_dots);
        assertEquals(4, dots.getChildCount());
        assertEquals(R.mipmap.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // The banner pager is the first child of view_pager_content.
        MyViewPager pager = (MyViewPager) ((ViewGroup) main.findViewById(R.id.view_pager_content)).getChildAt(0);
        String[][] banners = {{MediaPlayerActivity.class.getName(), "vid", "1001"}, {PersonalActivity.class.getName(), "star_id", "11"},
                {ChannelListActivity.class.getName(), "channel_name", "小品"}, {WebPageActivity.class.getName(), "url", server.url() + "share?from=banner"}};
        for (int i = 0; i < banners.length; i++) {
            // The test expects page 4 + i to open banner i, positions wrapping over the four
            // banners: page 6 gives 6 % 4 = 2, the channel banner.
            pager.setCurrentItem(4 + i, false);
            long t = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            // A down and up at the same point 50 ms apart count as a tap, which opens the current
            // page's target.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(banners[i][0], next.getComponent().getClassName());
            // Each banner kind carries its target in a different extra, given by the middle
            // column.
            assertEquals(banners[i][2], next.getStringExtra(banners[i][1]));
        }
        // This is the second cell of the star grid in channel row 1.
        Intent star = tapItem(main, 1, R.id.item_grid_star, 1);
        assertEquals(PersonalActivity.class.getName(), star.getComponent().getClassName());
        assertEquals("14", star.getStringExtra("star_id"));
        assertEquals("孙大强", star.getStringExtra("star_name"));
        row(main, 1).findViewById(R.id.more_series).performClick();
        assertEquals("小品", shadowOf(main).getNextStartedActivity().getStringExtra("channel_name"));
        // icons and opened are paired by index.
        int[] icons = {R.id.my_download, R.id.my_history, R.id.my_search};
        Class<?>[] opened = {DownloadActivity.class, MyHistoryActivity.class, SearchActivity.class};
        for (int i = 0; i < icons.length; i++) {
            main.findViewById(icons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offlineHomeShowsTheCachedPageWithAToast() throws Exception {
        homeWithRows();
        // String.valueOf turns a missing file into "null". Ending in "}" is the test's sign that
        // the whole JSON was written.
        waitFor("homepage.json", () -> String.valueOf(FileDownloadUtil.getDataFromDisk("homepage.json")).endsWith("}"));
        AdJobTest.goOffline();
        // Port 1 on loopback is expected to refuse connections, so the fetch fails quickly and the
        // rows must come from the cache.
        PathConsts.setHost("http://127.0.0.1:1/");
        MainActivity main = homeWithRows();
        assertEquals("快板", ((TextView) row(main, 3).findViewById(R.id.category_name)).getText().toString());
        // The cached page shows, with the no_network toast.
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadShowsTheRetryTipAndPullToRefreshReloadsOnce() throws Exception {
        // The first load is pointed at a dead port, so it fails and shows the retry tip.
        PathConsts.setHost("http://127.0.0.1:1/");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View tip = main.findViewById(R.id.txt_tip);
        waitFor("the retry tip", () -> tip.getVisibility() == View.VISIBLE);
        // The real host is restored before the tip is tapped so the retry can succeed.
        PathConsts.setHost(server.url());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor("home rows", () -> list.getAdapter().getItemCount() == 5);

        pullToRefresh(main);
        // After the refresh there are still five items and four dots; a reload must replace rows
        // and dots, not add to them.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.layout_dots)).getChildCount());
    }

    private static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshView);
        // SwipeRefreshLayout keeps its listener in the private field mListener, read here by
        // reflection to start a refresh without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the wait below only passes once the screen switches
        // it off after loading.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor("the refresh", () -> !refresh.isRefreshing());
    }

    @Test
    public void theTipTappedAfterARefreshReloadsOnceAndClosingStopsTheBanner() throws Exception {
        PathConsts.setHost("http://127.0.0.1:1/");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final View tip = main.findViewById(R.id.txt_tip);
        waitFor("the retry tip", () -> tip.getVisibility() == View.VISIBLE);
        PathConsts.setHost(server.url());
        pullToRefresh(main);
        // A refresh and a tip tap both start loads here; the counts below expect one set of rows
        // and dots.
        tip.performClick();
        // The wait is for OkHttp to finish every running call; the idle then delivers their
        // results on the main looper.
        waitFor("the reload", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.layout_dots)).getChildCount());

        Field field = HomepageFragment.class.getDeclaredField("timer");
        field.setAccessible(true);
        // The first fragment is taken to be the home tab's HomepageFragment.
        Timer timer = (Timer) field.get(main.getSupportFragmentManager().getFragments().get(0));
        controller.pause().stop().destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // this proves destroy stopped the banner timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void aRefreshWithFewerBannersKeepsTapsInRangeAndEachPageItsPicture() throws Exception {
        MainActivity main = homeWithRows();
        waitFor("homepage.json", () -> String.valueOf(FileDownloadUtil.getDataFromDisk("homepage.json")).endsWith("}"));
        MyViewPager pager = (MyViewPager) ((ViewGroup) main.findViewById(R.id.view_pager_content)).getChildAt(0);
        // Page 3 is the fourth of the four banners loaded first.
        pager.setCurrentItem(3, false);
        // The cache is overwritten with two banners, both type 4. The offline refresh then loads
        // them in place of the four.
        FileDownloadUtil.cacheResult("homepage.json", "{\"errorCode\":\"0\",\"data\":{\"scroll\":["
                + "{\"id\":\"1\",\"mid\":\"小品\",\"type\":4,\"pic\":\"" + server.url() + "img/a.png\",\"title\":\"a\"},"
                + "{\"id\":\"2\",\"mid\":\"相声\",\"type\":4,\"pic\":\"" + server.url() + "img/b.png\",\"title\":\"b\"}]}}");
        AdJobTest.goOffline();
        pullToRefresh(main);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // The tap on page 3 must map into the two banners, e.g. 3 % 2 = 1, and type 4 opens the
        // channel list.
        assertEquals(ChannelListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // ViewPager keeps one page either side of the current one by default, so three children
        // means each page was built.
        assertEquals(3, pager.getChildCount());
    }
}
