/*
 * Hosts four bottom tabs, each swapping its fragment into the content area, and on start, when a
 * data connection exists, asks UpdateHelper2 for version info and may show an update dialog.
 * onCreate sets the static instance, then initView builds the tab and fragment arrays and
 * fragmentManager, which bottom_click relies on, before the update check runs. currentTabIndex and
 * index keep the highlighted tab in step with the fragment shown. The activity and its WebView are
 * handed out through static getters, and two back presses within two seconds finish the activity.
 */
package com.galvitec.quyicun;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.base.BaseFragmentActivity;
import com.entity.VersionInfo;
import com.quarevex.ChannelFragment;
import com.quarevex.HomepageFragment;
import com.quarevex.MineFragment;
import com.quarevex.StarFragment;
import com.service.UpdateService;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.SharedPreferencesUtil;
import com.util.UpdateHelper2;
import com.views.UpdateDialog;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created instance.
	 */
	private static MainActivity context;
	private int currentTabIndex = 0; // 当前fragment的index
	private int index;// 要更改的Fragment 的index
	private TextView[] bottom_tabs; // 底部四个tab
	private Fragment[] bottom_fragments;// 定义底部四个Fragment
	private HomepageFragment recFragment;
	private ChannelFragment channelFragment;
	private StarFragment starFragment;
	private MineFragment mineFragment;
	private FragmentManager fragmentManager;// fragment管理器
	/**
	 * Assigned from the layout in initView and returned by getWebView, so it is null until an
	 * instance has been created.
	 */
	public static WebView webView;
	private UpdateHelper2 mUpdateHelper;
	UpdateDialog updateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initView and initInBackgroud, since the network check reads context.
		context = MainActivity.this;
		setContentView(R.layout.activity_main);

		initView();
		initInBackgroud();
	}

	public static WebView getWebView() {
		return webView;
	}

	public static MainActivity getInstance() {
		return context;
	}

	private void initInBackgroud() {
		// Without a data connection no check is made and updateDialog stays null.
		if (NetworkUtil.dataConnected(context)) {

			mUpdateHelper = new UpdateHelper2(MainActivity.this);
			mUpdateHelper.checkVersion(new UpdateHelper2.OnCheckUpdateFinishedListener() {
				public void onCheckUpdateFinished(final VersionInfo versionInfo) {
					if (versionInfo != null
							&& !UpdateService.isServiceRunning(MainActivity.this)) {
						int oldVersionCode = 0;
						try {
							// If the package lookup fails, oldVersionCode stays 0, so any
							// version_num above 0 counts as newer.
							oldVersionCode = QuyiApplication.getInstance()
									.getPackageManager()
									.getPackageInfo(
											QuyiApplication.getInstance()
													.getPackageName(), 0).versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						// The update-force style is tried first, so a record with both flags set
						// gets that style. Either style needs version_num above the installed
						// code: 12 against 11 shows a dialog, while 11 against 11 returns without
						// one.
						if (versionInfo.isIs_update_force()
								&& versionInfo.getVersion_num() > oldVersionCode) {
							updateDialog = new UpdateDialog(MainActivity.this,
									versionInfo, UpdateDialog.IS_UPDATE_FORCE_STYLE);
						} else if (versionInfo.isIs_force()
								&& versionInfo.getVersion_num() > oldVersionCode) {
							updateDialog = new UpdateDialog(MainActivity.this,
									versionInfo, UpdateDialog.IS_FORCE_STYLE);
						} else {

							return;

						}
						updateDialog.setOnExitListener(new UpdateDialog.OnExitListener() {
							public void onExit() {
								finish();
							}
						});
						updateDialog
								.setOnCloseListener(new UpdateDialog.OnCloseListener() {
									@Override
									public void onClose() {

										// Closing the update-force dialog ends the activity unless
										// the is_downloading preference is true; closing the other
										// style only closes the dialog.
										boolean isDownloading = SharedPreferencesUtil
												.getBoolean(MainActivity.this,
														"is_downloading");

										if (versionInfo
												.isIs_update_force()
												&& !isDownloading) {

											finish();
										}
									}
								});
						updateDialog.show();

					}
				}
			});
		}
	}

	private void initView() {
		// 绑定相应tab和Fragment
		webView = (WebView) findViewById(R.id.play_download_webview);
		bottom_tabs = new TextView[4];
		bottom_tabs[0] = (TextView) findViewById(R.id.bottom_homepage);
		bottom_tabs[1] = (TextView) findViewById(R.id.bottom_channel);
		bottom_tabs[2] = (TextView) findViewById(R.id.bottom_star);
		bottom_tabs[3] = (TextView) findViewById(R.id.bottom_self);
		// Highlights tab 0 to match the fragment committed below.
		bottom_tabs[currentTabIndex].setSelected(true);

		recFragment = new HomepageFragment();
		channelFragment = new ChannelFragment();
		starFragment = new StarFragment();
		mineFragment = new MineFragment();
		bottom_fragments = new Fragment[] { recFragment, channelFragment,
				starFragment, mineFragment };
		// 添加显示第一个fragment
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragments_content, bottom_fragments[currentTabIndex]);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Called with the tapped tab view, whose id picks the slot in bottom_fragments. An id outside
	 * the four cases commits nothing and leaves index equal to currentTabIndex, so the highlight
	 * is redrawn unchanged.
	 */
	public void bottom_click(View v) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.bottom_homepage:
			index = 0;
			ft.replace(R.id.fragments_content, bottom_fragments[0]);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;

		case R.id.bottom_channel:
			index = 1;
			ft.replace(R.id.fragments_content, bottom_fragments[1]);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;

		case R.id.bottom_star:
			index = 2;
			ft.replace(R.id.fragments_content, bottom_fragments[2]);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;

		case R.id.bottom_self:
			index = 3;
			ft.replace(R.id.fragments_content, bottom_fragments[3]);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		}

		// Clearing the old tab before setting the new one keeps exactly one tab highlighted,
		// including when the same tab is tapped twice.
		bottom_tabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		bottom_tabs[index].setSelected(true);
		currentTabIndex = index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog exists only if the update check chose a style.
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
		QuyiApplication.getInstance().exit();
	}

	/**
	 * waitTime is the window in milliseconds for the second back press; touchTime records when the
	 * last toast was shown and starts at 0.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long currentTime = System.currentTimeMillis();
			// Because touchTime starts at 0, the first press always shows the toast. With a toast
			// at time t, a press at t+1500 finishes the activity, while a press at t+2500 shows
			// the toast again and restarts the window.
			if ((currentTime - touchTime) >= waitTime) {
				MyToast.showShortToast(this, "再按一次退出应用");
				touchTime = currentTime;
			} else {
				finish();
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
