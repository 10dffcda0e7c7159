/*
 * Shows the app's About screen: it sizes the launcher icon to the screen width, shows the
 * installed version name, and starts a version check when a data connection exists. The check's
 * callback stores the returned VersionInfo and toggles the new-version marker. The update row
 * reads that stored info, so a tap before the check returns falls through to the "already latest"
 * toast. If UpdateService is running, a tap only reports that a download is in progress.
 */
package com.galvitec.quyicun;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.entity.VersionInfo;
import com.service.UpdateService;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.UpdateHelper2;
import com.util.ViewUtil;
import com.views.UpdateDialog;

public class AboutActivity extends BaseActivity
{
	/**
	 * Null until checkVersion's callback runs; the update row's click handler treats null as
	 * having no newer version.
	 */
	protected VersionInfo mVersionInfo;
	private TextView mVersionView;
	private ImageView icon_view;
	private AboutActivity mActivity;
	private View mUpdateView;
	private View mNewVersionView;
	private UpdateHelper2 mUpdateHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mActivity = this;
		// Created before initData runs, because initData calls checkVersion on it.
		mUpdateHelper = new UpdateHelper2(mActivity);
		initView();
		initListener();
		initData();
	}

	private void initView()
	{

		mVersionView = (TextView) findViewById(R.id.tv_version);
		icon_view = (ImageView) findViewById(R.id.riv_ic_launcher);
		ViewGroup.LayoutParams layoutParams = icon_view.getLayoutParams();
		// 图标边长占屏幕宽度的2/7
		int size = ViewUtil.getScreenWidth(this) * 2 / 7;
		// The side is a square two sevenths of the screen width with integer truncation, e.g. 1080
		// * 2 / 7 = 308.
		layoutParams.width = size;
		layoutParams.height = size;
		icon_view.setLayoutParams(layoutParams);
		mNewVersionView = findViewById(R.id.v_new_version);
		try
		{
			// Shows the app-name prefix followed by versionName from the package manager; if the
			// lookup fails, the text stays as the layout set it.
			mVersionView.setText("曲艺村" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		mUpdateView = findViewById(R.id.lay_update);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				AboutActivity.this.finish();
			}
		});

	}

	private void initListener()
	{
		mUpdateView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The running-download check comes first, so no update dialog is offered while a
				// download is already in progress.
				if (UpdateService.isServiceRunning(mActivity))
				{
					MyToast.showShortToast(mActivity, "最新版本正在下载");
				} else
				{
					if (mVersionInfo != null && mVersionInfo.isNew())
					{
						UpdateDialog updateDialog = new UpdateDialog(mActivity, mVersionInfo, UpdateDialog.IS_INITIATIVE_STYLE);
						updateDialog.show();
					} else
					{
						MyToast.showShortToast(mActivity, "当前已经是最新版本");
					}
				}

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// Without a connection the check is skipped, so mVersionInfo stays null and the marker
		// keeps its layout visibility.
		if (NetworkUtil.dataConnected(mActivity))
		{
			mUpdateHelper.checkVersion(new UpdateHelper2.OnCheckUpdateFinishedListener()
			{

				@Override
				public void onCheckUpdateFinished(VersionInfo versionInfo)
				{
					// 检测是否有新版本
					mVersionInfo = versionInfo;
					if (versionInfo.isNew())
					{
						mNewVersionView.setVisibility(View.VISIBLE);
					} else
					{
						mNewVersionView.setVisibility(View.GONE);
					}

				}
			});
		} else
		{
			MyToast.showShortToast(mActivity, R.string.no_network);
		}

	}
}
