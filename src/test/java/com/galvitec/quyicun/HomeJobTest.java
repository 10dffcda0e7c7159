package com.galvitec.quyicun;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobTest extends JobTestBase {

    @Test
    public void homeShowsRowsAndATapPlaysTheVideo() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        for (int i = 0; i < 10; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("COUNT " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        System.out.println("ROW " + ((TextView) row.findViewById(R.id.category_name)).getText());
        GridView videos = row.findViewById(R.id.item_grid_video);
        System.out.println("VIDEOS " + videos.getAdapter().getCount() + " children " + videos.getChildCount());
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        TextView title = main.findViewById(R.id.scroll_title);
        System.out.println("TITLE0 '" + title.getText() + "'");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(3500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("TITLE1 '" + title.getText() + "'");
    }
}
