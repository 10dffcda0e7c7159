package com.galvitec.quyicun;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.entity.CurrentUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class StarPageJobTest extends JobTestBase {
    static void idle(int s) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }

    @Test
    public void explore() throws Exception {
        QuyiApplication.current_user = null;
        Intent in = new Intent().putExtra("star_id", "11").putExtra("star_name", "马春来");
        final PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class, in).setup().get();
        final TextView intro = (TextView) a.findViewById(R.id.expandable_text);
        waitFor("intro", () -> intro.getText().length() > 0);
        final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        final RecyclerView works = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView);
        Thread.sleep(500); idle(1);
        System.out.println("WORKS " + works.getAdapter().getItemCount() + " kids " + works.getChildCount() + " h " + works.getHeight());
        works.scrollToPosition(works.getAdapter().getItemCount() - 1);
        works.measure(0, 0); works.layout(0, 0, 480, 800);
        Thread.sleep(500); idle(1);
        System.out.println("WORKS2 " + works.getAdapter().getItemCount());
        System.out.println("RECENT " + QuyiApplication.recentStarDao.loadAll().size() + " FAV " + QuyiApplication.favStarDao.load(11L));
        a.findViewById(R.id.add_fav_star).performClick();
        System.out.println("FAV " + QuyiApplication.favStarDao.load(11L) + " " + ShadowToast.getTextOfLatestToast() + " img " + shadowOf(((android.widget.ImageView) a.findViewById(R.id.add_fav_star)).getDrawable()).getCreatedFromResId() + " on " + R.mipmap.public_fav_star_on);
        a.findViewById(R.id.add_fav_star).performClick();
        System.out.println("FAV " + QuyiApplication.favStarDao.load(11L) + " " + ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        idle(1);
        EditText content = (EditText) a.findViewById(R.id.comment_content);
        a.findViewById(R.id.comment_send).performClick();
        System.out.println("EMPTY " + ShadowToast.getTextOfLatestToast());
        char[] c = new char[201]; Arrays.fill(c, '好');
        content.setText(" " + new String(c, 0, 200) + " ");
        a.findViewById(R.id.comment_send).performClick();
        idle(1);
        System.out.println("200 " + ShadowToast.getTextOfLatestToast() + " dialog " + ShadowDialog.getLatestDialog());
        content.setText(new String(c));
        a.findViewById(R.id.comment_send).performClick();
        System.out.println("201 " + ShadowToast.getTextOfLatestToast());
        content.setText("好");
        a.findViewById(R.id.comment_send).performClick();
        idle(1);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("LOGIN dialog " + d + " showing " + (d != null && d.isShowing()));
        if (d != null) {
            d.findViewById(R.id.bt_commit).performClick();
            System.out.println("NEXT " + shadowOf(a).getNextStartedActivity());
        }
        pager.setCurrentItem(2);
        idle(1);
        System.out.println("BAR on pics " + a.findViewById(R.id.layout_sendComment).getVisibility());
        final RecyclerView pics = (RecyclerView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.recyclerView);
        waitFor("pics", () -> pics.getAdapter().getItemCount() > 1);
        pics.scrollToPosition(pics.getAdapter().getItemCount() - 1);
        pics.measure(0, 0); pics.layout(0, 0, 480, 800);
        Thread.sleep(500); idle(1);
        System.out.println("PICS " + pics.getAdapter().getClass().getSimpleName() + " " + pics.getAdapter().getItemCount());
        pics.scrollToPosition(0);
        pics.layout(0, 0, 480, 800); idle(1);
        pics.getChildAt(0).findViewById(R.id.item_image).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<PreviewPictureActivity> pc = Robolectric.buildActivity(PreviewPictureActivity.class, next).setup();
        PreviewPictureActivity p = pc.get();
        System.out.println("PAGER before " + p.findViewById(R.id.viewpager).getVisibility());
        idle(2);
        ViewPager vp = (ViewPager) p.findViewById(R.id.viewpager);
        System.out.println("PAGER " + vp.getVisibility() + " dl " + p.findViewById(R.id.lay_download).getVisibility() + " n " + vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        idle(1);
        p.findViewById(R.id.lay_download).performClick();
        Thread.sleep(1500); idle(2);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStorageDirectory(), "quyicun/userPic");
        System.out.println("FILES " + Arrays.toString(dir.listFiles()));
        p.findViewById(R.id.lay_download).performClick();
        Thread.sleep(1500); idle(2);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        View photo = vp.findViewWithTag(null);
        for (int i = 0; i < vp.getChildCount(); i++) System.out.println("CHILD " + vp.getChildAt(i));
        p.onBackPressed();
        System.out.println("after back finishing=" + p.isFinishing() + " smooth " + p.findViewById(R.id.smooth_image).getVisibility());
        idle(1);
        System.out.println("after anim finishing=" + p.isFinishing());
    }
}
