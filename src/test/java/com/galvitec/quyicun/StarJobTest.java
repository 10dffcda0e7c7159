package com.galvitec.quyicun;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.adapter.StarStikyAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StarJobTest extends JobTestBase {

    @Test
    public void starTabListsStarsByNameAndCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_star).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RecyclerView byName = (RecyclerView) main.findViewById(R.id.fav_list);
        waitFor("stars", () -> byName.getAdapter().getItemCount() > 1);
        main.findViewById(R.id.name).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("COUNT " + byName.getAdapter().getItemCount() + " children " + byName.getChildCount());
        for (int i = 0; i < byName.getChildCount(); i++) {
            System.out.println("ROW " + ((TextView) byName.getChildAt(i).findViewById(R.id.star_name)).getText());
        }
        byName.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        main.findViewById(R.id.category).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView cat = (RecyclerView) main.findViewById(R.id.category_list);
        System.out.println("CAT " + cat.getAdapter().getItemCount() + " children " + cat.getChildCount());
        main.findViewById(R.id.mine).performClick();
        GridView like = (GridView) main.findViewById(R.id.layout_like_grid);
        System.out.println("LIKE " + like.getAdapter().getCount() + " children " + like.getChildCount());
    }
}
