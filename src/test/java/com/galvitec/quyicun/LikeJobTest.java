/*
 * Checks liking from the player, with helpers shared from PlayerJobTest. The first test waits for
 * the video's details, likes it, and checks the toast and the stored FavCollect. It then checks
 * that MyLikeActivity lists the like and that a second tap removes it. The second test starts with
 * 1001 liked, switches to recommended video 1008, and expects the first tap to add 1008 while
 * keeping 1001.
 */
package com.galvitec.quyicun;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dao.FavCollect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.galvitec.quyicun.PlayerJobTest.idle;
import static com.galvitec.quyicun.PlayerJobTest.last;
import static com.galvitec.quyicun.PlayerJobTest.open;
import static com.galvitec.quyicun.PlayerJobTest.text;
import static com.galvitec.quyicun.PlayerJobTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LikeJobTest extends JobTestBase {

    @Test
    public void likeStoresTheVideoForMyLikesAndASecondTapTakesItBack() throws Exception {
        MediaPlayerActivity a = open("1001", "说方言").get();
        // The details, play count included, must have arrived before the tap, since the stored
        // like takes its name, picture and length from them.
        waitFor("the video's details", () -> text(a, R.id.play_count).length() > 0);
        a.findViewById(R.id.play_like).performClick();
        assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
        FavCollect liked = QuyiApplication.favCollectDao.load(1001L);
        assertEquals("说方言", liked.getName());
        assertTrue(liked.getImg().contains("/img/video/1001.png"));
        assertEquals("02:45", liked.getLastup());

        MyLikeActivity likes = Robolectric.buildActivity(MyLikeActivity.class).setup().get();
        idle(1);
        RecyclerView list = likes.findViewById(R.id.recyclerView);
        assertEquals("说方言", ((TextView) list.getChildAt(0).findViewById(R.id.video_name)).getText().toString());

        a.findViewById(R.id.play_like).performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertNull(QuyiApplication.favCollectDao.load(1001L));
    }

    @Test
    public void afterALikedVideoTheNextVideosFirstTapLikesIt() throws Exception {
        QuyiApplication.favCollectDao.insertOrReplace(new FavCollect(1001L, "说方言", "", "02:45"));
        MediaPlayerActivity a = open("1001", "说方言").get();
        RecommendJobTest.recommended(a, 0).findViewById(R.id.layout_item).performClick();
        // Both must hold: the last request is for 1008's media and the player is playing it.
        waitFor("the tapped video", () -> last().contains("/media/1008/") && video(a).isPlaying());
        // The first tap must add, so the liked state has to be read again for the new video and
        // not carried over from 1001.
        a.findViewById(R.id.play_like).performClick();
        assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(QuyiApplication.favCollectDao.load(1008L));
        assertNotNull(QuyiApplication.favCollectDao.load(1001L));
    }
}
