/*
 * Builds and shows confirm/cancel dialogs on top of PublicDialog. Two variants with fixed texts
 * send the user to LoginActivity on confirm, either with startActivity or with
 * startActivityForResult. A third shows the prompt text the caller passes in and leaves confirm
 * handling to the caller. The private creata* helpers only fill in the tip and button texts; the
 * public methods attach the listener and then call show().
 */
package com.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.galvitec.quyicun.LoginActivity;
import com.views.PublicDialog;

public class DialogUtil {

    public static void showValidateLoginDialog(final Activity activity) {
        PublicDialog dialog = creataLoginDialog(activity);
        dialog.setOnConfrimListener(new PublicDialog.OnConfrimListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Use this overload when the caller needs the login outcome; it comes back to the given
     * activity's onActivityResult with requestCode.
     */
    public static void showValidateLoginDialog(final Activity activity, final int requestCode) {
        PublicDialog dialog = creataLoginDialog(activity);
        dialog.setOnConfrimListener(new PublicDialog.OnConfrimListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivityForResult(intent, requestCode);
            }
        });
        dialog.show();
    }

    @NonNull
    private static PublicDialog creataLoginDialog(Activity activity) {
        PublicDialog dialog = new PublicDialog(activity);
        dialog.setTip("您还没有登录哦~请先登录...");
        dialog.setCancelBtnText("我再看看");
        dialog.setConfrimBtnText("立即登录");
        return dialog;
    }


    /**
     * onConfrimListener is passed through as-is, so what confirm does is entirely up to the
     * caller.
     */
    public static void showPromptDialog(Activity activity, String strPrompt, PublicDialog.OnConfrimListener onConfrimListener) {
        PublicDialog dialog = creataPromptDialog(activity, strPrompt);
        dialog.setOnConfrimListener(onConfrimListener);
        dialog.show();
    }

    @NonNull
    private static PublicDialog creataPromptDialog(Activity activity, String strPrompt) {
        PublicDialog dialog = new PublicDialog(activity);
        dialog.setTip(strPrompt);
        dialog.setCancelBtnText("再想想");
        dialog.setConfrimBtnText("确定");
        return dialog;
    }

}
