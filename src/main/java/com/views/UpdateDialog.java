/*
 * Shows an app update prompt built from a VersionInfo, and once the user starts the update it
 * turns into a progress view fed by broadcasts. The three-argument constructor inflates the
 * layout, finds the views, and wires one click listener plus a dismiss listener. It then fills the
 * texts and adjusts the controls for the chosen style. For IS_FORCE_STYLE, show() can skip a
 * version the user chose to ignore, and the dismiss listener saves that choice. Downloads run in
 * UpdateService, and the dialog listens through UpdateReceiver until it is detached from the
 * window.
 */
package com.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.entity.VersionInfo;
import com.galvitec.quyicun.R;
import com.service.UpdateService;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.SharedPreferencesUtil;

public class UpdateDialog extends Dialog {
	/**
	 * 提示用户更新
	 */
	public static final int IS_FORCE_STYLE = 1;
	/**
	 * 强制用户更新
	 */
	public static final int IS_UPDATE_FORCE_STYLE = 2;
	/**
	 * 用户主动检查更新
	 */
	public static final int IS_INITIATIVE_STYLE = 3;

	private Button mClose;

	private Button mBackground;

	private Button mUpdate;

	private CheckBox mCheckBox;

	private TextView mNewFeature;

	private TextView mOldVersion;

	private TextView mSize;

	private TextView mVersion;

	private String nDownUrl;

	private OnCloseListener mOnCloseListener;

	private boolean mIsFromAbout;

	private VersionInfo mVersionInfo;
    /**
     * 控件的三种风格：IS_FORCE_STYLE、IS_UPDATE_FORCE_STYLE、IS_INITIATIVE_STYLE
     */
	private int mSytle;

	private ProgressBar mPb;

	private Button mCancel;

	protected UpdateReceiver mUpdateReceiver;

	private OnConfrimListener mOnConfrimListener;

	private OnExitListener mOnExitListener;

	public void setOnConfrimListener(OnConfrimListener onConfrimListener) {
		mOnConfrimListener = onConfrimListener;
	}

	public UpdateDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		mOnCloseListener = onCloseListener;
	}

	/**
	 * Field initializers, including mOnClickListener, run inside the two-argument constructor
	 * after super, so the listener exists before initListener runs. setContentView must precede
	 * initView, and mVersionInfo and mSytle must be set before initData reads them.
	 */
	public UpdateDialog(Context context, VersionInfo versionInfo, int style) {
		this(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_update);
		mVersionInfo = versionInfo;
		mSytle = style;
		initView(context);
		initListener();
		initData();
	}

	private void initListener() {
		mClose.setOnClickListener(mOnClickListener);
		mUpdate.setOnClickListener(mOnClickListener);
		mCancel.setOnClickListener(mOnClickListener);
		mBackground.setOnClickListener(mOnClickListener);
		// Every dismissal of the prompt style, whatever button caused it, saves the ignore choice:
		// when checked it stores the version number to skip, otherwise it clears that number.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSytle != IS_FORCE_STYLE) {
					// The other styles hide the checkbox, so the saved choice stays as it is.
				} else if (mCheckBox.isChecked()) {
					// Example: checking the box while version_num is 12 saves 12 and sets
					// is_ignore to true, so show() stays silent until a version_num above 12
					// arrives.
					SharedPreferencesUtil.saveInt(getContext(),
							"ignore_version_code",
							mVersionInfo.getVersion_num());
					SharedPreferencesUtil.saveBoolean(getContext(),
							"is_ignore", mCheckBox.isChecked());
				} else {
					SharedPreferencesUtil.saveBoolean(getContext(),
							"is_ignore", mCheckBox.isChecked());
					SharedPreferencesUtil.remove(getContext(),
							"ignore_version_code");
				}
				// Called on every dismissal in every style, after the ignore choice is saved.
				if (mOnCloseListener != null) {
					mOnCloseListener.onClose();
				}
			}

		});
	}

	/**
	 * 按钮点击
	 */
	@SuppressLint("NewApi")
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		private boolean isConfirm;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// From KitKat on, the dialog stays open as a progress view: the checkbox, close and
			// update buttons are hidden, the progress bar is shown and a receiver is registered.
			// Below KitKat the dialog just closes. In both cases the download is then requested.
			case R.id.bt_update:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mCheckBox.setVisibility(View.GONE);
					mPb.setVisibility(View.VISIBLE);
					// IS_UPDATE_FORCE_STYLE offers no background button, so the user can only wait
					// or cancel; IS_INITIATIVE_STYLE hides the cancel button instead.
					if (mSytle == IS_UPDATE_FORCE_STYLE) {
						mBackground.setVisibility(View.GONE);
					} else {
						mBackground.setVisibility(View.VISIBLE);
					}
					if (mSytle == IS_INITIATIVE_STYLE) {
						mCancel.setVisibility(View.GONE);
					} else {
						mCancel.setVisibility(View.VISIBLE);
					}
					mClose.setVisibility(View.GONE);
					mUpdate.setVisibility(View.GONE);

					String action = getContext().getPackageName() + ".update";
					// Only broadcasts whose action is the package name followed by ".update" reach
					// UpdateReceiver.
					IntentFilter intentFilter = new IntentFilter(action);
					mUpdateReceiver = new UpdateReceiver();
					// The receiver is unregistered in onDetachedFromWindow, which clears the field
					// so a later detach does not unregister it twice.
					getContext().registerReceiver(mUpdateReceiver,
							intentFilter);
				} else {
					dismiss();
				}
				MyToast.showShortToast(getContext(), "开始下载");
				update(getContext());
				break;
			case R.id.bt_close:
				dismiss();
				// The exit callback fires only in IS_UPDATE_FORCE_STYLE, when it is set, after the
				// dialog is dismissed.
				if (mSytle == IS_UPDATE_FORCE_STYLE && mOnExitListener != null) {
					mOnExitListener.onExit();
				}
				break;
			case R.id.bt_cancel:
				dismiss();
				// Stops UpdateService with an isCancel extra and tells the user the download was
				// cancelled.
				cancel(getContext());
				if (mSytle == IS_UPDATE_FORCE_STYLE && mOnExitListener != null) {
					mOnExitListener.onExit();
				}
				break;
			case R.id.bt_background:
				// Only closes the dialog and does not stop UpdateService; the detach unregisters
				// the receiver, so progress is no longer shown.
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	private void initView(Context context) {
		mNewFeature = (TextView) findViewById(R.id.tv_newFeature);
		mVersion = (TextView) findViewById(R.id.tv_version);
		mOldVersion = (TextView) findViewById(R.id.tv_old_version);
		mSize = (TextView) findViewById(R.id.tv_size);
		mCheckBox = (CheckBox) findViewById(R.id.cb_cancel);
		// The checkbox starts from the saved is_ignore flag.
		mCheckBox.setChecked(SharedPreferencesUtil.getBoolean(getContext(),
				"is_ignore"));
		mPb = (ProgressBar) findViewById(R.id.pb);
		mClose = (Button) findViewById(R.id.bt_close);
		mBackground = (Button) findViewById(R.id.bt_background);
		mUpdate = (Button) findViewById(R.id.bt_update);
		mCancel = (Button) findViewById(R.id.bt_cancel);
	}

	private void initData() {
		mVersion.setText(mVersionInfo.getVersion());
		mNewFeature.setText(mVersionInfo.getVersion_desc());
		String oldVerion;
		try {
			// The installed versionName is shown as the old version; if the lookup fails, the
			// field keeps its layout text.
			oldVerion = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).versionName;
			mOldVersion.setText(oldVerion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mSize.setText(mVersionInfo.getSize());
		switch (mSytle) {
		case IS_INITIATIVE_STYLE:
			mCheckBox.setVisibility(View.GONE);
			mClose.setText("关闭");
			break;
		case IS_UPDATE_FORCE_STYLE:
			mCheckBox.setVisibility(View.GONE);
			mClose.setText("退出");
			break;
		// IS_FORCE_STYLE keeps the checkbox visible and the close button's layout text.
		case IS_FORCE_STYLE:

			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// A style value other than the three constants never shows the dialog.
		switch (mSytle) {
		case IS_FORCE_STYLE:
			int ignoreVerion = SharedPreferencesUtil.getInt(getContext(),
					"ignore_version_code");
			boolean ignore = SharedPreferencesUtil.getBoolean(getContext(),
					"is_ignore");
			// Example: with is_ignore true and a saved code of 12, a version_num 12 prompt stays
			// hidden but 13 is shown with the box unchecked, so a plain dismissal clears the
			// stored ignore.
			if (ignore) {
				if (mVersionInfo.getVersion_num() > ignoreVerion) {
					mCheckBox.setChecked(false);
					super.show();
				}
			} else {
				super.show();
			}
			break;
		case IS_UPDATE_FORCE_STYLE:
			super.show();
			break;
		case IS_INITIATIVE_STYLE:
			super.show();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void update(Context context) {
		// With a data connection, starts UpdateService with the download URL and the version name;
		// otherwise it only shows a no-network toast.
		if (NetworkUtil.dataConnected(context)) {
			Intent intent = new Intent(context, UpdateService.class);
			intent.putExtra("url", mVersionInfo.getDownload_url());
			intent.putExtra("version_name", mVersionInfo.getVersion());
			context.startService(intent);
		} else {
			MyToast.showShortToast(context, R.string.no_network);
		}
	}

	@SuppressLint("NewApi")
	private void cancel(Context context) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("isCancel", true);
		context.stopService(intent);
		MyToast.showShortToast(context, "已经取消下载");
	}

	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the bar from the progress extra, or 0 when it is absent. A finished or error
			// flag dismisses the dialog, whose detach then unregisters this receiver.
			int progress = intent.getIntExtra("progress", 0);
			mPb.setProgress(progress);
			boolean isFinish = intent.getBooleanExtra("isFinished", false);
			if (isFinish) {
				dismiss();
			}
			boolean isError = intent.getBooleanExtra("isError", false);
			if (isError) {
				dismiss();
			}
		}

	}

	@Override
	public void onDetachedFromWindow() {
		// The receiver exists only after the update button was pressed on KitKat or later, hence
		// the null check.
		if (mUpdateReceiver != null) {
			getContext().unregisterReceiver(mUpdateReceiver);
			mUpdateReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	public void setOnExitListener(OnExitListener onExitListener) {
		mOnExitListener = onExitListener;
	}

	public interface OnConfrimListener {
		void onConfrim();
	}

	/**
	 * Called only in IS_UPDATE_FORCE_STYLE, after the close or cancel button.
	 */
	public interface OnExitListener {
		void onExit();
	}

	public interface OnCloseListener {
		void onClose();
	}
}
