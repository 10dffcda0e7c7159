/*
 * Base fragment that gives subclasses Baidu page statistics, a reusable loading dialog and a login
 * prompt. onResume and onPause send the start and end of one fixed page label, so every subclass
 * reports under the same name. showDialog creates the LoadingDialog once and reuses it after that.
 * dissMissDialog does nothing if the dialog was never created.
 */
package com.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;
import com.galvitec.quyicun.LoginActivity;
import com.galvitec.quyicun.R;
import com.views.LoadingDialog;
import com.views.PublicDialog;

public class BaseNormalFragment extends Fragment {
	protected LoadingDialog mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label must match the one in onPause so the start and end events pair up.
		StatService.onPageStart(getActivity(), "details_fragment");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "details_fragment");
	}
	public void showDialog(Context mContext){
		if(mContext!=null){
			// The dialog is built with the first non-null context passed in; later calls reuse it
			// even if they pass another context.
			if (mDialog==null) {
				mDialog = new LoadingDialog(mContext,
						R.style.loading_dialog);
			}
			mDialog.show();
		}
	}
	protected void showValidateLogin() {
		PublicDialog tPublicDialog = new PublicDialog(getActivity());
		tPublicDialog.setTip("您还没有登录哦~请先登录...");
		tPublicDialog.setCancelBtnText("我再看看");
		tPublicDialog.setConfrimBtnText("立即登录");
		// Only the confirm button gets a listener, and it opens LoginActivity; cancel just closes
		// the prompt.
		tPublicDialog.setOnConfrimListener(new PublicDialog.OnConfrimListener() {

			@Override
			public void onConfrim() {
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), LoginActivity.class);
				startActivity(mIntent);
			}
		});
		tPublicDialog.show();
	}
	public void dissMissDialog(){
		if (mDialog!=null) {
			mDialog.dismiss();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
