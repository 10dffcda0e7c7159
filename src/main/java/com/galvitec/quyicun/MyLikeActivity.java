/*
 * Lists the entries of favCollectDao in a RecyclerView through MyLikeAdapter and lets the user
 * delete chosen ones. The delete label doubles as the edit-mode switch and shows a bottom bar with
 * select-all and delete actions. Selected rows are gathered by position from the adapter's
 * selection array into video_selected, which the confirm dialog then removes from the DAO and from
 * list_like. initView must run before initData, because initData hands the list to the adapter
 * that initView creates.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MyLikeAdapter;
import com.base.BaseActivity;
import com.dao.FavCollect;
import com.util.MyToast;
import com.views.DividerListItemDecoration;
import com.views.PublicDialog;

import java.util.ArrayList;
import java.util.List;

public class MyLikeActivity extends BaseActivity {
	public static final String TYPE = "type";
	private RecyclerView mRecyclerView;
	private Activity mActivity;
	private LinearLayout layout_bottom;
	private TextView fav_delete;
	private TextView data_delete;
	private TextView select_all;
	private MyLikeAdapter mAdapter;
	/**
	 * Replaced by the DAO result in initData; its positions are the ones the adapter's selection
	 * array indexes.
	 */
	private List<FavCollect> list_like = new ArrayList<FavCollect>(); // 存放收藏数据列表
	private ArrayList<FavCollect> video_selected; // 存放用户选中的视频列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_like);
		mActivity = this;
		init();
	}

	private void init() {
		initView();
		initData();
	}

	/**
	 * 初始化详细数据
	 */
	public void initData() {
		list_like = QuyiApplication.favCollectDao.queryBuilder().list();
		// With no records, only the tip is made visible and the adapter gets no data.
		if (list_like == null || list_like.size() == 0) {
			findViewById(R.id.txt_tip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.fav_delete).setVisibility(View.VISIBLE);
			mAdapter.setDatas(list_like);
		}

	}

	/**
	 * 新建详细列表
	 */
	private void initView() {
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		data_delete = (TextView) findViewById(R.id.delete_data);
		select_all = (TextView) findViewById(R.id.select_all);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
				mActivity);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.addItemDecoration(new DividerListItemDecoration(mActivity,
				LinearLayoutManager.VERTICAL, 1));
		mAdapter = new MyLikeAdapter(mActivity);
		mRecyclerView.setAdapter(mAdapter);
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fav_delete = (TextView) findViewById(R.id.fav_delete);

		/* 添加全选功能 */
		select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The label holds the state: from 全选 it calls setSelectAll(false) and shows 全不选,
				// otherwise it calls setSelectAll(true) and shows 全选.
				if (select_all.getText().equals("全选")) {
					mAdapter.setSelectAll(false);
					select_all.setText("全不选");
				} else {
					mAdapter.setSelectAll(true);
					select_all.setText("全选");
				}

			}
		});
		fav_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button text holds the edit state; entering edit mode also resets the
				// select-all label to 全选.
				if (fav_delete.getText().toString().equals("删除")) {
					fav_delete.setText("取消");
					select_all.setText("全选");
					layout_bottom.setVisibility(View.VISIBLE);
					mAdapter.setEditable(true);
				} else {
					fav_delete.setText("删除");
					layout_bottom.setVisibility(View.GONE);
					mAdapter.setEditable(false);
				}
			}
		});
		data_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				video_selected = new ArrayList<FavCollect>();
				// Relies on entry i of getArray_selected matching position i in list_like.
				for (int i = 0; i < mAdapter.getArray_selected().size(); i++) {
					if (mAdapter.getArray_selected().get(i)) {
						video_selected.add(list_like.get(i));
					}
				}
				if (video_selected.size() == 0) {
					MyToast.makeText(mActivity, "请选择要删除的视频",
							Toast.LENGTH_SHORT).show();
				} else {
					showDeleteDialog();
				}
			}
		});
	}

	protected void showDeleteDialog() {
		PublicDialog dialog = new PublicDialog(this);
		dialog.setTip("您确定要删除吗？");
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new PublicDialog.OnConfrimListener() {

			@Override
			public void onConfrim() {
				// Each chosen favourite is deleted from the DAO by its id and taken out of
				// list_like, the list given to the adapter.
				for (int i = 0; i < video_selected.size(); i++) {
					QuyiApplication.favCollectDao.deleteByKey(video_selected.get(i).getId());
					list_like.remove(video_selected.get(i));
				}
				mAdapter.setfinishDelete(false);
				fav_delete.setText("删除");
				layout_bottom.setVisibility(View.GONE);
				// When no favourites are left, the delete toggle is hidden and the empty tip is
				// shown.
				if (list_like.size() == 0) {
					fav_delete.setVisibility(View.GONE);
					findViewById(R.id.txt_tip).setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
