/*
 * Registers each activity with AppManager from onCreate until onDestroy. It reports the start and
 * end of the page to StatService on resume and on pause, under the class's simple name. It also
 * creates one LoadingDialog per activity, only when first needed, and shows or dismisses it on
 * request.
 */
package com.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.galvitec.quyicun.R;
import com.util.AppManager;
import com.views.LoadingDialog;

/**
 * AppCompat variant of BaseActivity (PersonalActivity's TabLayout and toolbar): same AppManager
 * stack, statistics and loading dialog.
 */
public class BaseCompActivity extends AppCompatActivity {
    /**
     * Created on the first showDialog call and reused after that.
     */
    protected LoadingDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, getClass().getSimpleName());
    }

    public void showDialog(Context mContext) {
        // With a null context nothing is created or shown.
        if (mContext != null) {
            if (mDialog == null) {
                // The dialog keeps the context from the first call; later calls reuse it even when
                // they pass a different context.
                mDialog = new LoadingDialog(mContext, R.style.loading_dialog);
            }
            mDialog.show();
        }
    }

    public void dissMissDialog() {
        // Does nothing if showDialog never created the dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate, so the stack drops the activity once it is
        // destroyed.
        AppManager.getAppManager().removeActivity(this);
    }
}
