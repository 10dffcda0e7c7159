/*
 * Tests the star page, PersonalActivity, and the picture preview, PreviewPictureActivity, under
 * Robolectric. openStar builds the page from star_id and star_name extras and waits for the intro
 * text. page selects a tab and returns that tab's list once it has items, and scrollToEnd scrolls
 * to the last item so the next page loads. Tests check the header, paging, recent-star recording,
 * the favourite toggle, closing on an unknown id, and the preview's swipe, save, already-saved and
 * no-card cases, plus the flag that hides its save button.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dao.SimpleName;
import com.entity.StarPicture;
import com.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 the star page (PersonalActivity) and J11 its pictures (StarPictureFragment, PreviewPictureActivity). */
public class StarPageJobTest extends JobTestBase {

    /**
     * Moves the main looper's clock forward by the given seconds, running posts delayed up to
     * then.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static PersonalActivity openStar(String id, String name) throws Exception {
        Intent intent = new Intent().putExtra("star_id", id).putExtra("star_name", name);
        final PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        final TextView intro = (TextView) page.findViewById(R.id.expandable_text);
        // The intro arrives after a load, so an empty text means the page is not ready yet.
        waitFor("the star's intro", () -> intro.getText().length() > 0);
        return page;
    }

    /** The list of the given ViewPager page (works 0, comments 1, pictures 2) once its first page has come. */
    static RecyclerView page(PersonalActivity activity, int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
        idle(1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // This needs the pager's adapter to be a FragmentPagerAdapter whose fragment for this
        // index already has a view, which the tab selection and idle above must have produced.
        final RecyclerView list = (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(index).getView().findViewById(R.id.recyclerView);
        waitFor("page " + index, () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last item is what triggers the next page; an empty list would give
        // position -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(1);
    }

    @Test
    public void starPageShowsHeaderAndPagedWorksAndRecordsTheRecentStar() throws Exception {
        PersonalActivity page = openStar("11", "马春来");
        assertEquals("相声演员，擅长说学逗唱，作品贴近生活。", ((TextView) page.findViewById(R.id.expandable_text)).getText().toString());
        assertEquals("马春来", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabLayout);
        assertEquals("作品评论图片", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        // Opening the page records the star under its numeric id 11 with its name.
        assertEquals("马春来", QuyiApplication.recentStarDao.load(11L).getChannel());

        final RecyclerView works = page(page, 0);
        // Six works plus one extra item; the second page adds one work, giving 7 + 1.
        assertEquals(6 + 1, works.getAdapter().getItemCount());
        scrollToEnd(works);
        waitFor("the second page of works", () -> works.getAdapter().getItemCount() == 7 + 1);
    }

    @Test
    public void favouriteTogglesOffAndOnFromItsSavedState() throws Exception {
        // Saving the favourite first means the heart must start "on" from the stored state.
        QuyiApplication.favStarDao.insertOrReplace(new SimpleName(12L, "高德顺"));
        PersonalActivity page = openStar("12", "高德顺");
        ImageView heart = (ImageView) page.findViewById(R.id.add_fav_star);
        assertEquals(R.mipmap.public_fav_star_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // The first tap deletes the row and switches the icon to "off"; the second inserts it
        // again with the name.
        assertNull(QuyiApplication.favStarDao.load(12L));
        assertEquals("取消喜欢成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.public_fav_star_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals("高德顺", QuyiApplication.favStarDao.load(12L).getChannel());
        assertEquals("添加喜欢成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownStarClosesThePage() throws Exception {
        Intent intent = new Intent().putExtra("star_id", "99").putExtra("star_name", "无名");
        final PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        // The server has no star 99, so the page finishes itself after its load.
        waitFor("the page to close", page::isFinishing);
    }

    @Test
    public void picturesPageOpensAPreviewThatZoomsSwipesSavesAndZoomsOut() throws Exception {
        PersonalActivity page = openStar("11", "马春来");
        RecyclerView pictures = page(page, 2);
        // The pictures tab hides the comment input.
        assertEquals(View.GONE, page.findViewById(R.id.layout_sendComment).getVisibility());
        pictures.getChildAt(0).findViewById(R.id.item_image).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<StarPicture> images = (ArrayList<StarPicture>) intent.getSerializableExtra("images");

        PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        idle(1);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.lay_download).getVisibility());
        pager.setCurrentItem(1);
        idle(1);
        preview.findViewById(R.id.lay_download).performClick();
        // The saved file's name is the MD5 of the second picture's URL plus ".png" under
        // quyicun/userPic, which shows the save follows the swiped page.
        final File saved = new File(Environment.getExternalStorageDirectory(),
                "quyicun/userPic/" + StringUtil.getMD5Str(images.get(1).getPic_url()) + ".png");
        waitFor("the saved picture", saved::exists);
        assertEquals("图片保存至：/quyicun/userPic", ShadowToast.getTextOfLatestToast());

        // The first back press starts a zoom-out on smooth_image instead of finishing; the
        // activity finishes only after one more idle second.
        preview.onBackPressed();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.smooth_image).getVisibility());
        assertFalse(preview.isFinishing());
        idle(1);
        assertTrue(preview.isFinishing());
    }

    /** The preview's list: one 300x400 picture of the backend's. */
    private ArrayList<StarPicture> onePicture(String name) {
        StarPicture picture = new StarPicture();
        picture.setPic_url(server.url() + "img/picture/" + name + ".png?w=300&h=400");
        picture.setPic_width(300);
        picture.setPic_height(400);
        ArrayList<StarPicture> images = new ArrayList<>();
        images.add(picture);
        return images;
    }

    @Test
    public void savingAgainSaysAlreadySavedAndNoStorageSaysNoCard() throws Exception {
        ArrayList<StarPicture> images = onePicture("12_1");
        Bundle anim = new Bundle();
        // The thumbnail size passed is 150x200, half of the picture's 300x400.
        anim.putInt("INTENT_IMAGE_W_TAG", 150);
        anim.putInt("INTENT_IMAGE_H_TAG", 200);
        Intent intent = new Intent().putExtra("images", images).putExtra("position", 0).putExtra("anim_data", anim);
        PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        idle(1);
        final View save = preview.findViewById(R.id.lay_download);
        final File dir = new File(Environment.getExternalStorageDirectory(), "quyicun/userPic");
        save.performClick();
        waitFor("the first save", () -> "图片保存至：/quyicun/userPic".equals(ShadowToast.getTextOfLatestToast()));
        save.performClick();
        waitFor("the second save", () -> "已经下载过此图片！".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap writes nothing new, so the directory still holds one file.
        assertEquals(1, dir.listFiles().length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        save.performClick();
        waitFor("no card", () -> "未检测到sd卡！".equals(ShadowToast.getTextOfLatestToast()));
        // With storage removed, the no-card toast appears and the directory is left in place.
        assertNotNull(dir.listFiles());
    }

    @Test
    public void theSaveFlagAloneDecidesTheDownloadButton() throws Exception {
        ArrayList<StarPicture> images = onePicture("11_1");
        // With no arrow_sava extra, the save button shows.
        PreviewPictureActivity plain = Robolectric.buildActivity(PreviewPictureActivity.class, new Intent().putExtra("images", images)).setup().get();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.lay_download).getVisibility());

        Bundle anim = new Bundle();
        anim.putInt("INTENT_IMAGE_W_TAG", 150);
        anim.putInt("INTENT_IMAGE_H_TAG", 200);
        // arrow_sava set to false hides the button both before and after the one-second idle,
        // while the pager still becomes visible.
        Intent intent = new Intent().putExtra("images", images).putExtra("anim_data", anim).putExtra("arrow_sava", false);
        PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.lay_download).getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.lay_download).getVisibility());
    }
}
