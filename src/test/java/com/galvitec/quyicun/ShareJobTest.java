/*
 * Checks sharing from the player under Robolectric. player opens video 1002 and waits for its
 * details, and shareVideo taps the share button and returns the intent it started. Tests build
 * ShareActivity or ShareResponseActivity from such intents, tap a target, and read what was sent
 * from the static lists WeiboShareSDK.sentRequests, Tencent.qqShares, Tencent.qzoneShares and
 * WXAPIFactory.sentReqs. Because those lists are static and outlive a test, each test clears the
 * ones it reads before it starts.
 */
package com.galvitec.quyicun;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.entity.PathConsts;
import com.entity.ShareContent;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareJobTest extends JobTestBase {
    /**
     * INVITATION embeds TITLE; the Weibo text below appends "!" and the address, while the Tencent
     * texts use a leading space and a full-width "！".
     */
    private static final String TITLE = "马春来《打灯谜》", INVITATION = "我正在#曲艺村#看《" + TITLE + "》快来跟我一起看吧";

    /** Opens the player on video 1002 and waits for its details, which hold the cover shared. */
    private static MediaPlayerActivity player() throws Exception {
        MediaPlayerActivity player = PlayerJobTest.open("1002", TITLE).get();
        // The details have arrived once the play-count view shows its label.
        waitFor("the video's details", () -> PlayerJobTest.text(player, R.id.play_count).startsWith("播放次数"));
        return player;
    }

    /** Taps the player's share button; the intent it starts, null when no sheet opens. */
    private static Intent shareVideo(MediaPlayerActivity player) {
        player.findViewById(R.id.play_share).performClick();
        return shadowOf(player).getNextStartedActivity();
    }

    @Test
    public void sharingAVideoToWeiboSendsTheInvitationWithItsAddress() throws Exception {
        WeiboShareSDK.sentRequests.clear();
        MediaPlayerActivity player = player();
        // The sheet is built from the exact intent the player started, so it receives the player's
        // extras.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareVideo(player)).setup().get();
        share.findViewById(R.id.share_to_weibo).performClick();
        // Tapping a target finishes the sheet; the next activity it started is the response screen
        // that sends to Weibo.
        assertTrue(share.isFinishing());
        ActivityController<ShareResponseActivity> controller =
                Robolectric.buildActivity(ShareResponseActivity.class, shadowOf(share).getNextStartedActivity()).setup();
        final ShareResponseActivity weibo = controller.get();
        waitFor("the Weibo request", () -> !WeiboShareSDK.sentRequests.isEmpty());
        SendMultiMessageToWeiboRequest request = WeiboShareSDK.sentRequests.get(0);
        assertEquals(INVITATION + "!" + PathConsts.GOV_URL, request.multiMessage.textObject.text);
        assertNotNull(request.multiMessage.mediaObject);
        // Weibo's answer comes back as a started activity; passing it back through newIntent is
        // what makes the response screen finish.
        waitFor("Weibo's answer", () -> shadowOf(weibo).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(weibo).getNextStartedActivity());
        assertTrue(weibo.isFinishing());
    }

    @Test
    public void eachTencentTargetGetsTheInvitationAndOfflineOpensNoSheet() throws Exception {
        Tencent.qqShares.clear();
        Tencent.qzoneShares.clear();
        WXAPIFactory.sentReqs.clear();
        MediaPlayerActivity player = player();
        // A new sheet is built for each target because every tap finishes the sheet it was made
        // on.
        for (int target : new int[]{R.id.share_to_qq_friend, R.id.share_to_qq_zone, R.id.share_qq_weixinfriend, R.id.share_to_weixin}) {
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareVideo(player)).setup().get();
            share.findViewById(target).performClick();
            assertTrue(share.isFinishing());
        }
        // The expected cover is the test server's 1002 image at 320x180.
        String pic = server.url() + "img/video/1002.png?w=320&h=180", desc = " " + INVITATION + "！";
        Bundle qq = Tencent.qqShares.get(0), qzone = Tencent.qzoneShares.get(0);
        assertEquals(asList("快来看", desc, PathConsts.GOV_URL, pic),
                asList(qq.getString("title"), qq.getString("summary"), qq.getString("targetUrl"), qq.getString("imageUrl")));
        assertEquals(asList(pic), qzone.getStringArrayList("imageUrl"));
        // Requests are recorded in tap order: the first one carries scene 1 with the whole text as
        // title and an empty description, and the second carries scene 0 with title and
        // description split.
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0), friend = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(1);
        assertEquals(asList(1, "快来看" + desc, ""), asList(moments.scene, moments.message.title, moments.message.description));
        assertEquals(asList(0, "快来看", desc), asList(friend.scene, friend.message.title, friend.message.description));
        assertEquals(PathConsts.GOV_URL, ((WXWebpageObject) friend.message.mediaObject).webpageUrl);

        // With no active network, the share button shows the no-network toast and starts no sheet,
        // so shareVideo returns null.
        shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(shareVideo(player));
        assertEquals(player.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShareWithoutPictureSendsItsTextToWeibo() throws Exception {
        WeiboShareSDK.sentRequests.clear();
        // Type 2 with a title and address but no picture; the text sent to Weibo is only the fixed
        // string checked below, without the title or the address.
        ShareContent content = new ShareContent();
        content.setType(2);
        content.setTitle("活动");
        content.setRedirect_url(PathConsts.GOV_URL);
        ActivityController<ShareResponseActivity> controller = Robolectric.buildActivity(ShareResponseActivity.class,
                new Intent().putExtra("share", content)).setup();
        final ShareResponseActivity weibo = controller.get();
        waitFor("the Weibo request", () -> !WeiboShareSDK.sentRequests.isEmpty());
        assertEquals("曲艺村", WeiboShareSDK.sentRequests.get(0).multiMessage.textObject.text);
        waitFor("Weibo's answer", () -> shadowOf(weibo).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(weibo).getNextStartedActivity());
        assertTrue(weibo.isFinishing());
    }
}
