package com.galvitec.quyicun;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quarevex.ChannelFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChannelJobTest extends JobTestBase {

    @Test
    public void channelTabFavouritesAChannelAndOpensItsList() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_channel).performClick();
        waitFor("channel tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
            return f instanceof ChannelFragment && f.isResumed();
        });
        final GridView all = main.findViewById(R.id.layout_all_grid);
        waitFor("channels", () -> all.getAdapter().getCount() == 4);
        for (int i = 0; i < 5; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("ALL children " + all.getChildCount());
        all.getChildAt(1).findViewById(R.id.tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView like = main.findViewById(R.id.layout_like_grid);
        System.out.println("LIKE " + like.getAdapter().getCount() + " children " + like.getChildCount());
        for (int i = 0; i < 5; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("LIKE " + like.getAdapter().getCount() + " children " + like.getChildCount());
        like.performItemClick(like.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        final ChannelListActivity cla = Robolectric.buildActivity(ChannelListActivity.class, next).setup().get();
        final RecyclerView grid = cla.findViewById(R.id.recyclerView);
        waitFor("videos", () -> grid.getAdapter().getItemCount() > 1);
        System.out.println("CLA COUNT " + grid.getAdapter().getItemCount() + " title " + ((TextView) cla.findViewById(R.id.top_title)).getText());
        System.out.println("RECENT " + QuyiApplication.recentChannelDao.queryBuilder().list().get(0).getId());
    }
}
