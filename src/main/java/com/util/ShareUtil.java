/*
 * Packs video share data into a ShareContent and opens ShareActivity with it as the extra named
 * share. This happens only when a data connection exists; otherwise a short no-network toast is
 * shown.
 */
package com.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.entity.PathConsts;
import com.entity.ShareContent;
import com.galvitec.quyicun.R;
import com.galvitec.quyicun.ShareActivity;

public class ShareUtil {

    /**
     * 分享视频的方法
     * @param id  视频id
     * @param title   视频标题
     * @param content 简单描述
     * @param pic 图片封面的URL
     * @param share_url 分享链接，为空时使用默认地址
     */
    public static void shareVideo(Activity activity, String id, String title,
                                  String content, String pic,String share_url) {

        ShareContent share = new ShareContent();
        String summary = content;
        share.setImg_url(pic);
        share.setType(1);
        share.setId(id);
        share.setTitle(title);

        // A null or empty share_url falls back to PathConsts.GOV_URL, so the redirect URL is never
        // left unset.
        if (!TextUtils.isEmpty(share_url)){
            share.setRedirect_url(share_url);
        }else {
            share.setRedirect_url(PathConsts.GOV_URL);
        }
        share.setSummary(summary);
        ShareUtil.goToShareActivity(activity, share);
    }

    public static void goToShareActivity(Activity activity, ShareContent share) {
        if (!NetworkUtil.dataConnected(activity)) {
            MyToast.showShortToast(activity,
                    R.string.no_network);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, ShareActivity.class);
            intent.putExtra("share", share);
            activity.startActivity(intent);
            // Passing 0 for both animations turns off the activity transition.
            activity.overridePendingTransition(0, 0);
        }

    }
}
