/*
 * Shows the settings screen: the size of the image cache folder, a clear-cache action and, when a
 * user is logged in, a logout action. Each action first opens PromptDialogActivity for a result
 * and acts in onActivityResult only on confirmation. The cache size is computed on a background
 * thread and posted back with runOnUiThread. Clearing runs in an AsyncTask that sends progress
 * text through handler_clear and sets isCleared, so a later tap only shows a toast.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.util.FileDownloadUtil;
import com.util.MyToast;

import java.io.File;

public class SettingActivity extends BaseActivity {
	private TextView cache_size;
	private int request_code_clear_cache = 100;
	/**
	 * Set when the cache is found under 1024 bytes or after a clear finishes. Once true,
	 * clear-cache taps skip the prompt.
	 */
	private boolean isCleared = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		cache_size = (TextView) findViewById(R.id.cache_size);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		if (QuyiApplication.current_user != null) {
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
		}
		setCacheSize();
	}

	// 另开启一线程计算缓存文件夹大小
	private void setCacheSize() {
		new Thread(new Runnable() {
			@Override public void run() {
				String path_img = FileDownloadUtil.getDefaultLocalDir("/quyicun/imgCache/");
				// If no cache directory path is returned, the size text is left as the layout set
				// it.
				if (path_img != null) {
					File dir_img = new File(path_img);
					long size_img = FileDownloadUtil.getDirSize(dir_img);
					// Example: 3,145,728 bytes gives 3.0, shown as "3.00MB".
					final double size_mb = 1.0 * size_img / (1024 * 1024);
					// Under 1 KB counts as already cleared.
					if (size_img < 1024) {
						isCleared = true;
					}
					runOnUiThread(new Runnable() {
						@Override public void run() {
							cache_size.setText(String.format("%.2f", size_mb) + "MB");
						}
					});
				}
			}
		}).start();

	}

	public void item_click(View view) {
		// Dispatches the clear-cache and logout rows by view id; other ids do nothing.
		switch (view.getId()) {
		case R.id.layout_clear_cache:
			if (isCleared) {
				MyToast.makeText(this, "已经清理完毕", Toast.LENGTH_SHORT).show();
			} else {
				showPromptClear();
			}
			break;
		case R.id.logout:
			confirmLogout();
			break;
		}
	}

	public void showPromptClear() {
		Intent intent = new Intent();
		intent.setClass(this, PromptDialogActivity.class);
		intent.putExtra("prompt", "(′▽`)╯需要清理图片缓存吗？");
		intent.putExtra("cancle", "取消");
		intent.putExtra("commit", "确定");
		startActivityForResult(intent, request_code_clear_cache);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PROMPT_OK is the result code PromptDialogActivity returns for confirmation. The same check is
		// used for both prompts.
		if (requestCode == request_code_clear_cache && resultCode == PromptDialogActivity.PROMPT_OK) {
			showDialog(SettingActivity.this);
			new ClearTask().execute();
		}
		if (requestCode == REQUESTCODE_LOGOUT && resultCode == PromptDialogActivity.PROMPT_OK) {
			logout();
		}
	}

	/**
	 * Created on the main thread when the activity is built, so messages sent from doInBackground
	 * update cache_size on the UI thread.
	 */
	Handler handler_clear = new Handler() {
		@Override public void handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			// The "finish" message is ignored here, leaving the text that onPostExecute set.
			if (!"finish".equals(message)) {
				cache_size.setText(message);
			}
		}
	};
	private int REQUESTCODE_LOGOUT = 1112;

	class ClearTask extends AsyncTask<String, Integer, Boolean> {
		@Override protected Boolean doInBackground(String... params) {
			Message msg_img = new Message();
			Bundle data_img = new Bundle();
			msg_img.setData(data_img);
			data_img.putString("message", "清除缓存中...");
			// Shows "clearing" text while files are deleted in the background.
			handler_clear.sendMessage(msg_img);
			String path_img = FileDownloadUtil.getDefaultLocalDir("/quyicun/imgCache/");
			if (path_img != null)
				FileDownloadUtil.deleteAllFiles(new File(path_img));
			FileDownloadUtil.getDefaultLocalDir("/quyicun/offlineData/");
			return true;
		}

		@Override protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after deletion. The size is set to zero directly rather than
			// measured again.
			isCleared = true;
			cache_size.setText("0.00MB");
			dissMissDialog();
			Message msg_finish = new Message();
			Bundle data_finish = new Bundle();
			msg_finish.setData(data_finish);
			data_finish.putString("message", "finish");
			handler_clear.sendMessageDelayed(msg_finish, 1000);
		}
	}

	public void confirmLogout() {
		Intent intent = new Intent();
		intent.setClass(this, PromptDialogActivity.class);
		intent.putExtra("title", "退出提示");
		intent.putExtra("prompt", "确定 退出当前用户？");
		startActivityForResult(intent, REQUESTCODE_LOGOUT);
	}

	private void logout() {
		// Logs out through the application object, then closes settings.
		QuyiApplication.getInstance().logout();
		finish();
	}

}
