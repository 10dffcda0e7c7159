/*
 * Exercises the search screen under Robolectric. openSearch builds the activity and waits for its
 * hot words, and search types a keyword, taps the search button and waits for the expected result
 * count. The tests check keyword highlighting, the next-page load, the intent a tapped row starts,
 * the empty-field toast, the empty view, back navigation, and the history words kept in searchDao.
 * Each call to search replaces the previous results on the same activity, so a later call waits on
 * the new count.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bean.Series;
import com.dao.SimpleName;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobTest extends JobTestBase {

    /**
     * Waiting for exactly 4 hot words makes sure the screen's first load has finished before a
     * test taps anything.
     */
    private static SearchActivity openSearch() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final GridView hot = search.findViewById(R.id.grid_hot);
        waitFor("hot words", () -> hot.getAdapter().getCount() == 4);
        return search;
    }

    /** Types the keyword, taps the search button and waits for the answer (rows plus the footer). */
    private static RecyclerView search(SearchActivity search, String keyword, final int count) throws Exception {
        ((EditText) search.findViewById(R.id.search_content)).setText(keyword);
        search.findViewById(R.id.start_search).performClick();
        final RecyclerView result = search.findViewById(R.id.search_result);
        // Requiring at least one laid-out child as well as the count means callers can use
        // getChildAt(0) without it being null.
        waitFor("results of " + keyword, () -> result.getAdapter().getItemCount() == count && result.getChildCount() > 0);
        return result;
    }

    @Test
    public void searchShowsHighlightedPagedResultsAndSavesTheKeyword() throws Exception {
        SearchActivity search = openSearch();
        final RecyclerView result = search(search, "马春来", 7);
        assertEquals(View.GONE, search.findViewById(R.id.layout_hint).getVisibility());
        Spanned name = (Spanned) ((TextView) result.getChildAt(0).findViewById(R.id.video_name)).getText();
        // The first foreground-colour span must cover exactly the keyword inside the title, which
        // is what proves the highlighting.
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("马春来", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());
        // unique() expects at most one stored row, so this also checks that the keyword was saved
        // once.
        assertEquals("马春来", QuyiApplication.searchDao.queryBuilder().unique().getChannel());

        // Scrolling to the last row loads the next page, raising the item count from 7 to 8.
        result.scrollToPosition(6);
        waitFor("the next page", () -> result.getAdapter().getItemCount() == 8);
        result.scrollToPosition(0);
        // One idle second lets the list settle at the top, so child 0 is the first result before
        // it is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        result.getChildAt(0).findViewById(R.id.layout_item).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("vid"));
        assertEquals("1001", ((Series) play.getSerializableExtra("Series")).getVideo_id());
    }

    @Test
    public void anEmptyFieldToastsAndASearchWithNoHitShowsOnlyTheEmptyView() throws Exception {
        SearchActivity search = openSearch();
        // Tapping search with the field left empty must only show the toast: the hint layout stays
        // and nothing is saved.
        search.findViewById(R.id.start_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_hint).getVisibility());
        assertEquals(0, QuyiApplication.searchDao.count());

        search(search, "回娘家", 2);
        // A search with no hit still reports one item, while the empty view is shown.
        search(search, "没有这个节目", 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());

        // The first back press leaves the results for the hint screen and hides the empty view;
        // only the second one finishes the activity.
        search.onBackPressed();
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_hint).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void historyWordsSearchWithoutReorderingAndClear() throws Exception {
        // Ids 1 and 2 are inserted in order, and the grid shows the later one (id 2) first.
        QuyiApplication.searchDao.insert(new SimpleName(1L, "三国"));
        QuyiApplication.searchDao.insert(new SimpleName(2L, "回娘家"));
        SearchActivity search = openSearch();
        GridView history = search.findViewById(R.id.grid_history);
        assertEquals("回娘家", ((SimpleName) history.getAdapter().getItem(0)).getChannel());
        history.performItemClick(history.getChildAt(0), 0, 0);
        final RecyclerView result = search.findViewById(R.id.search_result);
        waitFor("results", () -> result.getAdapter().getItemCount() == 2);
        assertEquals("回娘家", ((EditText) search.findViewById(R.id.search_content)).getText().toString());
        // After the history word is searched, its row still has id 2 and is still second in query
        // order, so the search did not insert it again or move it.
        assertEquals(2L, (long) QuyiApplication.searchDao.queryBuilder().list().get(1).getId());

        // clear_search returns to the hint layout; clear_history then empties the table and hides
        // the whole history section.
        search.findViewById(R.id.clear_search).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_hint).getVisibility());
        search.findViewById(R.id.clear_history).performClick();
        assertEquals(0, QuyiApplication.searchDao.count());
        assertEquals(View.GONE, search.findViewById(R.id.linear_history).getVisibility());
    }
}
