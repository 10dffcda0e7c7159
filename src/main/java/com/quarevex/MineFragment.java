/*
 * Shows the "Mine" tab: the user's avatar and name above rows that each open another screen. The
 * view is inflated and wired once, then reused. onResume reads QuyiApplication.current_user on
 * every resume, showing that user's avatar and name, or a default icon and a login prompt when no
 * user is set.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.galvitec.quyicun.AboutActivity;
import com.galvitec.quyicun.DownloadActivity;
import com.galvitec.quyicun.FeedbackActivity;
import com.galvitec.quyicun.LoginActivity;
import com.galvitec.quyicun.MyHistoryActivity;
import com.galvitec.quyicun.MyLikeActivity;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.galvitec.quyicun.SettingActivity;
import com.galvitec.quyicun.UserGroupActivity;
import com.galvitec.quyicun.WebPageActivity;
import com.util.GlideUtil;

public class MineFragment extends BaseFragment {
	private ImageView mine_icon;
	private TextView mine_name;
	private Activity mActivity;
	private View mineView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mActivity is updated on every call, even when the saved view is reused.
		this.mActivity = getActivity();
		// Inflates and wires the view only once; a reused view is first removed from its old
		// parent, since a view can have only one parent.
		if (null == mineView) {
			mineView = inflater.inflate(R.layout.fragment_mine, null);
			initView(mineView);
			initListeners();
		} else {
			ViewGroup group = (ViewGroup) mineView.getParent();
			if (null != group) {
				group.removeView(mineView);
			}
		}
		return mineView;
	}

	private void initView(View v) {
		// Finds the avatar and name views that onResume fills in.
		mine_icon = (ImageView) mineView.findViewById(R.id.mine_icon);
		mine_name = (TextView) mineView.findViewById(R.id.my_name);
	}

	/**
	 * All nine rows share clickListener, which chooses a screen by view id.
	 */
	private void initListeners() {
		mineView.findViewById(R.id.my_setting).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_download).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_feedback).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_history).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_like).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_aboutus).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_policy).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_group).setOnClickListener(clickListener);
		mineView.findViewById(R.id.layout_mine).setOnClickListener(clickListener);
	}

	/**
	 * Each row opens its own screen. The profile row opens login only when no user is set; for a
	 * signed-in user it does nothing. Downloads adds FLAG_ACTIVITY_NEW_TASK, and the policy row
	 * opens the web page with from_local set to true.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
				case R.id.layout_mine:
					if (null == QuyiApplication.current_user) {
						intent.setClass(mActivity, LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.my_setting:
					intent.setClass(mActivity, SettingActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_history:
					intent.setClass(mActivity, MyHistoryActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_like:
					intent.setClass(mActivity, MyLikeActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_download:
					intent.setClass(mActivity, DownloadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				case R.id.layout_feedback:
					intent.setClass(mActivity, FeedbackActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_group:
					intent.setClass(mActivity, UserGroupActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_aboutus:
					intent.setClass(mActivity, AboutActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_policy:
					intent.setClass(mActivity, WebPageActivity.class);
					intent.putExtra("from_local", true);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a login or logout done on another screen shows up when this tab
		// comes back.
		if (null != QuyiApplication.current_user) {
			GlideUtil.showWithCenterCrop(mActivity, QuyiApplication.current_user.getHead_pic(), mine_icon);
			mine_name.setText(QuyiApplication.current_user.getUsername());
		} else {
			// No user: shows the default icon and the login prompt text.
			mine_icon.setImageResource(R.mipmap.mine_icon);
			mine_name.setText("点击登录");
		}

	}
}
