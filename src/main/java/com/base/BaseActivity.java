package com.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.galvitec.quyicun.R;
import com.util.AppManager;
import com.views.LoadingDialog;

/**
 * Base of the ordinary screens: keeps the activity on AppManager's stack (so QuyiApplication.exit
 * can finish it), reports the page to the statistics and offers the shared loading dialog.
 */
public class BaseActivity extends FragmentActivity {
    protected LoadingDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered here and removed in onDestroy, so the stack holds only
        // activities not yet destroyed.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired by the simple class name, so each subclass is
        // reported as its own page.
        StatService.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, getClass().getSimpleName());
    }

    /**
     * The dialog is built once, with the first non-null context, and then reused; later contexts
     * are ignored. A null context shows nothing.
     */
    public void showDialog(Context mContext) {
        if (mContext != null) {
            if (mDialog == null) {
                mDialog = new LoadingDialog(mContext, R.style.loading_dialog);
            }
            mDialog.show();
        }
    }

    /**
     * This does nothing if no dialog has been shown yet.
     */
    public void dissMissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }
}
