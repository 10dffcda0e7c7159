/*
 * Lists the downloaded videos of one series, identified by seriesId and type from the launching
 * intent or from saved state, through a DownloadedListAdapter refilled on each onResume. Tapping a
 * row toggles its selection in edit mode, or otherwise opens MediaPlayerActivity for offline
 * playback. Sizes returned by deletes accumulate in size_delete, which survives recreation via
 * onSaveInstanceState and goes back to the caller as a result extra on exit.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.DownloadedListAdapter;
import com.base.BaseActivity;
import com.dao.DownloadVideo;
import com.util.MyToast;
import com.views.PublicDialog;

import java.util.List;

public class DownloadedListActivity extends BaseActivity{
	private View bt_back,layout_bts;

	private TextView bt_edit,txt_title;
	
	private DownloadedListAdapter downloadedAdapter;
	private ListView list_downloaded;

	private Button bt_selectAll,bt_delete;
	private String seriesId;
	private String seriesName;
	private String type;
	 
	
	/**
	 * Running total of sizes returned by deleteSelected during this screen's life; starts at 0 and
	 * only grows.
	 */
	private long size_delete = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloaded_list);

		list_downloaded = (ListView) findViewById(R.id.list_downloaded);
		bt_back = findViewById(R.id.bt_back);
		bt_edit = (TextView) findViewById(R.id.bt_edit);
		txt_title = (TextView) findViewById(R.id.txt_title);
		bt_selectAll = (Button) findViewById(R.id.bt_selectAll);
		bt_delete = (Button) findViewById(R.id.bt_delete);
		layout_bts = findViewById(R.id.layout_bts);

		// Extras are read only on a fresh start; after recreation the saved bundle also restores
		// size_delete.
		if(savedInstanceState==null){
			seriesId = getIntent().getStringExtra("seriesId");
			seriesName = getIntent().getStringExtra("seriesName");
			type = getIntent().getStringExtra("type");
			
		}else{
			seriesId =  savedInstanceState.getString("seriesId");
			seriesName =  savedInstanceState.getString("seriesName");
			type = savedInstanceState.getString("type");
			size_delete = savedInstanceState.getLong("size_delete");
		}  

		txt_title.setText(seriesName);

		downloadedAdapter = new DownloadedListAdapter(this);

		list_downloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if(downloadedAdapter.isEditable()){
					boolean is_selected = downloadedAdapter.selectAt(position);
					// Sets the tapped row's checkbox directly instead of refreshing the whole
					// list.
					CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
					checkbox.setChecked(is_selected);
				}else{
					DownloadVideo downloadVideo=downloadedAdapter.getData().get(position);	

					Intent intent = new Intent();
					intent.putExtra("id", String.valueOf(downloadVideo.getId()));
					intent.putExtra("vid", downloadVideo.getVid());
					intent.putExtra("seriesId", downloadVideo.getSeriesId());
					intent.putExtra("resource_type", 2);//区分是网络播放还是离线播放
					intent.putExtra("vname", downloadVideo.getVname());
					intent.putExtra("from", downloadVideo.getVideo_from());
					// Episode number parsed from the name; see getCurrentVid.
					intent.putExtra("current_vid", getCurrentVid(downloadVideo.getVname()));

					intent.setClass(DownloadedListActivity.this, MediaPlayerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
				}
			}
		});

		list_downloaded.setAdapter(downloadedAdapter);





		bt_back.setOnClickListener(btListener);
		bt_edit.setOnClickListener(btListener);
		bt_selectAll.setOnClickListener(btListener);
		bt_delete.setOnClickListener(btListener);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("seriesId", seriesId);
		outState.putString("seriesName", seriesName);
		outState.putString("type", type);
		outState.putLong("size_delete", size_delete);
		super.onSaveInstanceState(outState);
	}

	private View.OnClickListener btListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.bt_back:
				exit();
				break;

			case R.id.bt_edit:
				switchEditable();
				break;

			case R.id.bt_selectAll:

				boolean is_select_all = downloadedAdapter.selectAll();

				bt_selectAll.setText(is_select_all?"全不选":"全选");

				break;

			case R.id.bt_delete:
				int count_selected = downloadedAdapter.getSelectedCount();

				if(count_selected==0){
					MyToast.makeText(DownloadedListActivity.this, "请先选择要删除的记录。", Toast.LENGTH_SHORT).show();
				}else{
					showDeleteDialog();
				}
				break;


			default:
				break;
			}
		}
	};
	
	/**
	 * Takes the text between the first "第" and the following "集", e.g. "X第12集" gives "12". Names
	 * without both characters keep "1", and any exception, such as a null name or "集" before "第",
	 * is printed and also keeps "1".
	 */
	public String getCurrentVid(String vname) {
		String current_vid = "1";// 默认播放第一集
		try {
			if(vname.contains("第")&&vname.contains("集")){
				current_vid = vname.split("第")[1].split("集")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return current_vid;
	}

	private int getMaxId(){

		int max_id = 0;

		List<DownloadVideo> videos = downloadedAdapter.getData();

		for(DownloadVideo video:videos){
			if((int)video.getId()>max_id){
				max_id = (int)video.getId();
			}
		}

		return max_id;
	}


	@Override
	protected void onResume() {

		if(downloadedAdapter!=null){
			// Refilled on every resume so rows deleted or changed elsewhere show when returning to
			// this screen.
			downloadedAdapter.setDownloadedData(seriesId,type);
		}
		  
		super.onResume();
	}



	private void switchEditable(){

		// switchEditable returns the new state; the button bar and the edit label follow it.
		boolean is_open = downloadedAdapter.switchEditable();

		layout_bts.setVisibility(is_open?View.VISIBLE:View.GONE);
		bt_edit.setText(is_open?"取消":"编辑");
	}

	/**
	 * 显示点击删除确认提示框
	 */
	protected void showDeleteDialog() {
		final PublicDialog dialog = new PublicDialog(this);
		dialog.setTip("删除后将不可恢复,您确定要删除吗？");
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");

		dialog.setOnConfrimListener(new PublicDialog.OnConfrimListener() {
			@Override
			public void onConfrim() {

				// Posted to the main looper, so switchEditable below runs first and the delete
				// happens on a later pass; size_delete grows only when that task runs.
				new Handler().post(new Runnable() {
					@Override
					public void run() {

						size_delete += downloadedAdapter.deleteSelected();

					}
				});

				switchEditable();
			}
		});
		dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause(); 
	}


	private void exit(){

		Intent intent = new Intent();
		intent.putExtra("size_delete", size_delete);
		// Result code is RESULT_CANCELED, and the caller reads the freed size from the size_delete
		// extra.
		setResult(RESULT_CANCELED, intent);

		finish();
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}
	
	 
}
