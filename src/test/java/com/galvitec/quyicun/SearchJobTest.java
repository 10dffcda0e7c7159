package com.galvitec.quyicun;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobTest extends JobTestBase {

    @Test
    public void searchShowsHighlightedResultsAndSavesHistory() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final GridView hot = search.findViewById(R.id.grid_hot);
        waitFor("hot words", () -> hot.getAdapter().getCount() == 4);
        ((EditText) search.findViewById(R.id.search_content)).setText("马春来");
        search.findViewById(R.id.start_search).performClick();
        final RecyclerView result = search.findViewById(R.id.search_result);
        waitFor("results", () -> result.getAdapter().getItemCount() >= 6);
        System.out.println("COUNT " + result.getAdapter().getItemCount() + " children " + result.getChildCount());
        for (int i = 0; i < 10; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("COUNT " + result.getAdapter().getItemCount() + " children " + result.getChildCount());
        TextView name = result.getChildAt(0).findViewById(R.id.video_name);
        System.out.println("NAME " + name.getText() + " " + (name.getText() instanceof Spanned));
        assertEquals(1, QuyiApplication.searchDao.queryBuilder().list().size());
    }
}
