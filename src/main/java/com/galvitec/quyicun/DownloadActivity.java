/*
 * Hosts a two-page download screen: page 0 holds a DownloadingFragment and page 1 a
 * DownloadedFragment, both shown through one pager adapter and tab bar. onCreate picks the opening
 * page and the start/pause-all button state from counts in QuyiApplication.downloadVideoDao, then
 * shows storage figures for the selected download card. The edit, select-all and delete buttons
 * act on whichever fragment's adapter sits at the pager's current item, so each handler reads that
 * index first. Changing page resets edit and select-all mode on the new page's adapter and reloads
 * its data after a delay. Storage text is read once and then adjusted locally after deletes.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.TabDownloadPagerAdapter;
import com.base.BaseActivity;
import com.dao.DownloadVideoDao;
import com.quarevex.DownloadedFragment;
import com.quarevex.DownloadingFragment;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.StorageUtil;
import com.util.ViewUtil;
import com.views.LoadingDialog;
import com.views.PublicDialog;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity{
	private Activity context;
	private TabLayout mTabLayout;
	private ViewPager viewpager;

	private DownloadingFragment fragment_downloading;
	private DownloadedFragment fragment_downloaded;
	private TabDownloadPagerAdapter tabDownloadPagerAdapter;


	/**
	 * layout_bts holds the edit-mode buttons and layout_storage the storage line; the handlers
	 * below show one while hiding the other.
	 */
	private View layout_bts,layout_storage,layout_start_pause_all,bt_delete;
	private TextView bt_edit,bt_selectAll;
	private ImageView bt_start_pause_all;
	private TextView txt_start_pause_all;
	private TextView storage_txt;
	/**
	 * Byte totals for the download card, filled by storageTip; available is then raised in place
	 * by storageTip_beforeDeleted instead of being re-read, so storageTip must have run first.
	 */
	private long total,available;
	
    private  SharedPreferences preferences_setting;
	private LoadingDialog loadingDialog;

 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_download);

		context = DownloadActivity.this;

		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm); 

		layout_start_pause_all =  findViewById(R.id.layout_start_pause_all);
		
		bt_edit =  (TextView) findViewById(R.id.bt_edit);
		layout_bts =  findViewById(R.id.layout_bts);
		layout_storage =  findViewById(R.id.layout_storage);

		bt_edit = (TextView) findViewById(R.id.bt_edit);
		bt_selectAll =(TextView)  findViewById(R.id.bt_selectAll);
		bt_delete =findViewById(R.id.bt_delete);
		bt_start_pause_all =(ImageView) findViewById(R.id.bt_start_pause_all);
		txt_start_pause_all =(TextView) findViewById(R.id.txt_start_pause_all);

		storage_txt  =(TextView)findViewById(R.id.storage_txt);

		loadingDialog=new LoadingDialog(context,R.style.loading_dialog);
 


		mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setPageMargin(ViewUtil.dip2px(context, 4));

		fragment_downloading = new DownloadingFragment();
		fragment_downloaded = new DownloadedFragment();

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(fragment_downloading);
		fragments.add(fragment_downloaded);

		tabDownloadPagerAdapter = new TabDownloadPagerAdapter(getSupportFragmentManager(), fragments);

		viewpager.setAdapter(tabDownloadPagerAdapter);

		mTabLayout.setupWithViewPager(viewpager);
		mTabLayout.setTabsFromPagerAdapter(tabDownloadPagerAdapter);
		viewpager.addOnPageChangeListener(pageChangeListener);

		// setupWithViewPager already links tabs and pages; this listener only moves the pager when
		// the tapped tab differs from the current item, so a tab chosen by a swipe does not
		// trigger a second setCurrentItem.
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();

				if(position != viewpager.getCurrentItem()){
					viewpager.setCurrentItem(position);
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// Read by start_pause_all for the is_download_no_wifi flag.
		preferences_setting = context.getSharedPreferences("preferences_setting", Context.MODE_PRIVATE);


		bt_edit.setOnClickListener(btListener);
		bt_selectAll.setOnClickListener(btListener);
		bt_delete.setOnClickListener(btListener);
		layout_start_pause_all.setOnClickListener(btListener);

		findViewById(R.id.bt_back).setOnClickListener(btListener);

		// status 2 marks a finished download
		int count_downloading = (int) QuyiApplication.downloadVideoDao.queryBuilder().where(DownloadVideoDao.Properties.Status.notEq(2)).buildCount().count();

		// With no data connection or no unfinished rows, opens on the finished page without
		// animation and hides start/pause all; the edit button is hidden too when there are no
		// finished rows, e.g. 0 unfinished and 0 finished hides both.
		if(!NetworkUtil.dataConnected(context) || count_downloading<=0){
			viewpager.setCurrentItem(1,false);

			layout_start_pause_all.setVisibility(View.GONE);

			int count_complete= (int) QuyiApplication.downloadVideoDao.queryBuilder().where(DownloadVideoDao.Properties.Status.eq(Integer.valueOf(2))).buildCount().count();

			if(count_complete==0){
				bt_edit.setVisibility(View.GONE);
			}
		}else{
			viewpager.setCurrentItem(0);

			// status 1 and 3 count as running downloads
			int count_running= (int) QuyiApplication.downloadVideoDao.queryBuilder().whereOr(DownloadVideoDao.Properties.Status.eq(1),DownloadVideoDao.Properties.Status.eq(3)).buildCount().count();

			// When any download is running the button opens in its pause-all form, so is_start_all
			// is set false to keep the flag and the label in step; otherwise the layout's own
			// start form stays.
			if(count_running>0){
				is_start_all =false;

				layout_start_pause_all.setBackgroundColor( Color.parseColor("#999999"));
				bt_start_pause_all.setImageResource(R.mipmap.bt_download_pause_all);
				txt_start_pause_all.setText("全部暂停");
			}
		}

		storageTip();

	}

	/**
	 * True while the button offers start all. Field initialisers run at construction, before
	 * onCreate, so onCreate may still set it false.
	 */
	private  boolean is_start_all = true;


	/**
	 * Flips is_start_all first and then acts on the new value: true pauses every task through the
	 * downloading adapter and broadcasts the pause-all action, false starts them and broadcasts
	 * start-all. Does nothing while the downloading fragment has no adapter.
	 */
	private void start_pause_all(){

		if(fragment_downloading!=null && fragment_downloading.getAdapter()!=null){
			is_start_all = !is_start_all;

			if(is_start_all){
				layout_start_pause_all.setBackgroundColor(Color.parseColor("#99CC33"));
				bt_start_pause_all.setImageResource(R.mipmap.bt_download_start_all);
				txt_start_pause_all.setText("全部开始");


				fragment_downloading.getAdapter().pauseAll();

				Intent intent = new Intent("com.charles.download.pause.all");
				Log.i("test", "发送全部暂停广播");
				context.sendBroadcast(intent);

			}else{


				// Defaults to true, which allows downloads off wifi. When the setting is false and
				// the device is not on wifi, the flip is undone, so the button keeps its
				// pause-all-free state and nothing starts.
				boolean is_download_no_wifi = preferences_setting.getBoolean("is_download_no_wifi", true);

				if(is_download_no_wifi==false && !NetworkUtil.isWifi(context)){
					MyToast.makeText(this, "您关闭了2G/3G网络的下载\n如需下载请到设置中更改", Toast.LENGTH_SHORT).show();
					is_start_all = !is_start_all;
				}else{
					layout_start_pause_all.setBackgroundColor(Color.parseColor("#999999"));
					bt_start_pause_all.setImageResource(R.mipmap.bt_download_pause_all);
					txt_start_pause_all.setText("全部暂停");

					fragment_downloading.getAdapter().startAll();



					Intent intent = new Intent("com.charles.download.start.all");
					Log.i("test", "发送全部开始广播");
					context.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * 显示点击删除确认提示框
	 */
	protected void showDeleteDialog() {
		// On confirm, leaves edit mode on the current page's adapter, then deletes its selected
		// rows and restores the storage line.
		final PublicDialog dialog = new PublicDialog(this);
		dialog.setTip("删除后将不可恢复,您确定要删除吗？");
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");

		dialog.setOnConfrimListener(new PublicDialog.OnConfrimListener() {
			@Override
			public void onConfrim() {

				loadingDialog.show();

				// Captured once so the edit toggle and the delete both target the same adapter
				// even if the page changes before the posted task runs.
				final int page_index = viewpager.getCurrentItem();

				if(page_index==0){
					fragment_downloading.getAdapter().switchEditable();
				}else{
					fragment_downloaded.getAdapter().switchEditable();
				}

				// Posting to the main looper lets the loading dialog draw before deleteSelected
				// runs on the same thread.
				new Handler().post(new Runnable() {
					@Override
					public void run() {

						long size_delete;

						if(page_index==0){
							size_delete = fragment_downloading.getAdapter().deleteSelected();
						}else{
							size_delete = fragment_downloaded.getAdapter().deleteSelected();
						}

						// The size returned by deleteSelected is added to the cached available
						// figure, e.g. 1000 available plus 200 deleted displays 1200, without
						// querying storage again.
						storageTip_beforeDeleted(size_delete);

						loadingDialog.dismiss();

						layout_bts.setVisibility(View.GONE);
						layout_storage.setVisibility(View.VISIBLE);
						bt_edit.setText("删除");
					}
				});
			}
		});
		dialog.show();
	}


	/**
	 * Runs after a swipe or a tab tap changes the page; it leaves the newly shown adapter in plain
	 * mode and rebuilds the bottom bar for it.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {

			Log.i("test","onPageSelected:"+index);

			int count_item = 0;

			switch (index) {
			case 0:
				if(fragment_downloading!=null){

					if(fragment_downloading.getAdapter()!=null){

						// Both switch methods toggle, so each is called only while its flag is
						// set, which always leaves the page out of edit and select-all mode.
						if(fragment_downloading.getAdapter().isEditable()){
							fragment_downloading.getAdapter().switchEditable();
						}

						if(fragment_downloading.getAdapter().isSelectAll()){
							fragment_downloading.getAdapter().switchSelectAll();
						}

						// Counted before the delayed reload, so the visibility choices below use
						// the data the adapter held on selection.
						count_item = fragment_downloading.getAdapter().getCount();
					}

					layout_start_pause_all.setVisibility(count_item==0?View.GONE:View.VISIBLE);

					// The reload runs 500 ms later on the main looper, after the page change has
					// settled.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							fragment_downloading.loadData();
						}
					}, 500);
				}else{
					// Returns before the shared bar reset below when the fragment is missing.
					return;
				}
				break;

			case 1:

				if(fragment_downloaded!=null){
					layout_start_pause_all.setVisibility(View.GONE);

					if(fragment_downloaded.getAdapter()!=null){
						if(fragment_downloaded.getAdapter().isEditable()){
							fragment_downloaded.getAdapter().switchEditable();
						}

						if(fragment_downloaded.getAdapter().isSelectAll()){
							fragment_downloaded.getAdapter().switchSelectAll();
						}

						count_item = fragment_downloaded.getAdapter().getCount();
					}


					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							fragment_downloaded.loadData();
						}
					}, 500);

				}else{
					return;
				}
				break;
			}

			layout_bts.setVisibility(View.GONE);
			layout_storage.setVisibility(View.VISIBLE);
			bt_edit.setText("删除");

			// Hides edit when the page had no items; count_item stays 0 if the adapter was null.
			bt_edit.setVisibility(count_item==0?View.GONE:View.VISIBLE);
			bt_selectAll.setText("全选");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * One listener for all buttons; page-dependent actions pick the adapter from the pager's
	 * current item.
	 */
	private View.OnClickListener btListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int page_index = viewpager.getCurrentItem();

			boolean is_open;

			switch (v.getId()) {

			case R.id.bt_back:
				finish();
				break;

			case R.id.bt_edit:
				try {
					if(page_index==0){
						// switchEditable returns the new edit state and clearSelected drops any
						// earlier picks. An exception here, such as a null adapter, is printed and
						// leaves the bar unchanged.
						is_open = fragment_downloading.getAdapter().switchEditable();
						fragment_downloading.getAdapter().clearSelected();
					}else{
						is_open =  fragment_downloaded.getAdapter().switchEditable();
						fragment_downloaded.getAdapter().clearSelected();
					}

					layout_bts.setVisibility(is_open?View.VISIBLE:View.GONE);
					layout_storage.setVisibility(is_open?View.GONE:View.VISIBLE);
					bt_edit.setText(is_open?"取消":"删除");
					bt_selectAll.setText("全选");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.bt_selectAll:

				boolean is_select_all = true;

				if(page_index==0){
					is_select_all = fragment_downloading.getAdapter().switchSelectAll();
				}else{
					is_select_all = fragment_downloaded.getAdapter().switchSelectAll();
				}

				// The label names the next action: after selecting everything it offers to select
				// none.
				bt_selectAll.setText(is_select_all?"全不选":"全选");

				break;

			case R.id.bt_delete:
				int count_selected = 0;
				if(page_index==0){
					count_selected = fragment_downloading.getAdapter().getSelectedCount();
				}else{
					count_selected = fragment_downloaded.getAdapter().getSelectedCount();
				}

				// Deleting with nothing selected only shows a toast; the confirm dialog opens only
				// for one or more rows.
				if(count_selected==0){
					MyToast.makeText(context, "请先选择要删除的记录。", Toast.LENGTH_SHORT).show();
				}else{
					showDeleteDialog();
				}
				break;

			case R.id.layout_start_pause_all:

				start_pause_all();

				break;

			default:
				break;
			}
		}
	};


	/**
	 * 更新存储空间
	 */
	private void storageTip(){
		// Reads total and free space of the selected card and formats both for storage_txt.
		total = StorageUtil.getFileSize(QuyiApplication.download_selected_sdcard);
		available = StorageUtil.getFileAvailable(QuyiApplication.download_selected_sdcard);


		String tip = "共"+StorageUtil.getSizeString(total)+"，剩余空间"+StorageUtil.getSizeString(available);
		storage_txt.setText(tip);

		Log.w("test", "更新存储空间："+tip);
	}

	/**
	 * Updates only the cached available figure, leaving total untouched, so the line reflects the
	 * delete without a storage query.
	 */
	private void storageTip_beforeDeleted(long size_delete){

		available += size_delete;

		String tip = "共"+StorageUtil.getSizeString(total)+"，剩余空间"+StorageUtil.getSizeString(available);
		storage_txt.setText(tip);

		Log.w("test", "删除："+size_delete +", 之后" +tip);
	}

}
