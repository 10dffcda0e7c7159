package com.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;
import com.galvitec.quyicun.R;
import com.views.LoadingDialog;

/**
 * Base of the main tab fragments: page statistics under the fragment's class name and the shared
 * loading dialog, as BaseNormalFragment does.
 */
public class BaseFragment extends Fragment {
    protected LoadingDialog mDialog = null;

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is attached between onResume and onPause, so both calls get the same host.
        StatService.onPageStart(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    /**
     * The dialog is created once with the first non-null context and reused. A null context shows
     * nothing.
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
     * This does nothing until a dialog has been shown.
     */
    public void dissMissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
