/*
 * Shows the download records whose status is not 2 (finished) in a ListView, and supports an edit
 * mode for choosing and deleting rows. It keeps three pieces of state in step: list_downloading
 * holds the rows, array_selected holds one flag per row at the same index, and list_selected holds
 * the chosen records. setDownloadingData builds all three, so it has to run before the other
 * methods. Selection changes through switchSelectAll, selectAt and the checkbox listener.
 * deleteSelected sends a broadcast for each chosen record, deletes its DAO row, drops its flag and
 * then removes its files on a background thread. Status codes shown in getView: 1 downloading, 2
 * finished, 3 waiting, 4 paused, 5 failed.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dao.DownloadVideo;
import com.dao.DownloadVideoDao;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.util.FileDownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {
// -- Variables
// ------------------------------------------------------------------------------------------------------------------------------------------------------------

private List<DownloadVideo> list_downloading;

/**
 * Index i matches row i of list_downloading; getView and getSelectedCount read it.
 */
private ArrayList<Boolean> array_selected;

/**
 * Records in the order they were picked; deleteSelected walks this list rather than the flags.
 */
private List<DownloadVideo> list_selected;

private Context context;

/**
 * When true, getView shows each row's checkbox and hides its action button.
 */
private boolean editable = false;

private boolean selectedAll = false;
// Constructor
// ------------------------------------------------------------------------------------------------------------------------------------------------------------

public DownloadingAdapter(Context context) {
	this.context = context;
}
// Methods
// ------------------------------------------------------------------------------------------------------------------------------------------------------------

/**
 * 设置正在缓存数据信息
 */
public void setDownloadingData() {
	// A reload leaves edit mode but keeps selectedAll as it was.
	editable = false;
	// 状态 2 表示已完成，这里只取未完成的项
	list_downloading = QuyiApplication.downloadVideoDao.queryBuilder().where(DownloadVideoDao.Properties.Status.notEq(2)).orderAsc(DownloadVideoDao.Properties.DownloadTime).list();
	// A fresh all-false flag list sized to the new rows, so the indexes line up again.
	array_selected = new ArrayList<Boolean>();
	for (int i = 0; i < list_downloading.size(); i++) {
		array_selected.add(false);
	}
	list_selected = new ArrayList<DownloadVideo>();
	notifyDataSetChanged();
}

/**
 * 返回下载中(1)与等待(3)的项数
 */
public int getRunningCount() {
	int count = 0;
	for (DownloadVideo cache : list_downloading)
		if (cache.getStatus()==1 || cache.getStatus()==3) count++;
	return count;
}

/**
 * 所有项开始下载
 */
public void startAll() {
	if (list_downloading != null) {
		for (DownloadVideo task : list_downloading)
			if (task.getStatus() != 1) task.setStatus(3);
		notifyDataSetChanged();
	}
}

public void pauseAll() {
	for (DownloadVideo video : list_downloading) {
		// Every row becomes 4, including rows that are downloading.
		video.setStatus(4);
	}
	notifyDataSetChanged();
}

/**
 * 获取当前是否处于编辑状态
 */
public boolean isEditable() {
	return editable;
}

/**
 * 是否处于全选状态
 */
public boolean isSelectAll() {
	return selectedAll;
}

/**
 * 获取当前正在缓存的数据信息
 */
public List<DownloadVideo> getData() {
	return list_downloading;
}

/**
 * 切换编辑状态
 */
public boolean switchEditable() {
	// Only the mode flips; the selection flags are kept.
	editable = !editable;
	this.notifyDataSetChanged();
	return editable;
}

/**
 * 切换选择全部状态/取消全部
 */
public boolean switchSelectAll() {
	// Flips the stored flag rather than looking at the real selection, so if every row was ticked
	// by hand the first call still selects all.
	selectedAll = !selectedAll;
	for (int i = 0; i < array_selected.size(); i++) {
		array_selected.set(i, selectedAll);
	}
	list_selected.clear();
	if (selectedAll) list_selected.addAll(list_downloading);
	notifyDataSetChanged();
	return selectedAll;
}

/**
 * Resets the flags and list_selected; selectedAll keeps its value, and no redraw is requested.
 */
public void clearSelected() {
	for (int i = 0; i < array_selected.size(); i++) {
		array_selected.set(i, false);
	}
	list_selected.clear();
}

/**
 * 切换某一项的选择情况
 */
public boolean selectAt(int position) {
	// Flips the flag and returns the new state; no redraw is requested, so the caller has to ask
	// for one.
	boolean selected = array_selected.get(position) ? false : true;
	array_selected.set(position, selected);
	if (selected) {
		list_selected.add(list_downloading.get(position));
	} else {
		// Removal uses equals on the record taken from the same position.
		list_selected.remove(list_downloading.get(position));
	}
	return selected;
}

/**
 * 返回选中的项数
 */
public int getSelectedCount() {
	int count = 0;
	// Counts the flags, not list_selected.
	for (boolean selected : array_selected)
		if (selected) count++;
	return count;
}

/**
 * 删除选中的项
 *
 * @return 删除的文件总大小
 */
public long deleteSelected() {
	final ArrayList<DownloadVideo> caches_delete = new ArrayList<DownloadVideo>();
	long size_delete = 0;
	for (DownloadVideo cache : list_selected) {
		// Broadcasts the deletion with the record id as a string extra.
		final Intent intent_delete = new Intent("com.charles.download.delete");
		intent_delete.putExtra("id", String.valueOf(cache.getId()));
		context.sendBroadcast(intent_delete);
		String dir = cache.getDownload_path();
		long size = 0;
		if (dir != null) {
			File file = new File(dir);
			// The size is measured now, because the files are removed later on another thread; a
			// null path counts as 0.
			size = FileDownloadUtil.getDirSize(file);
		}
		size_delete += size;

		// Removed by object, so the row indexes shift and the flags are trimmed below to match.
		list_downloading.remove(cache);
		caches_delete.add(cache);

		if (cache instanceof DownloadVideo) {
			QuyiApplication.downloadVideoDao.deleteByKey(cache.getId());
		}
	}

	// Walks backwards so removing an index does not shift the flags still to be checked. Every
	// selected flag goes, so one flag per remaining row is left, and no deleted record stays selected.
	for (int i = array_selected.size() - 1; i >= 0; i--) {
		if (array_selected.get(i)) {
			array_selected.remove(i);
		}
	}
	list_selected.clear();
	this.notifyDataSetChanged();

	// 在后台线程删除已下载的文件
	new Thread() {
		public void run() {
			for (DownloadVideo cache : caches_delete) {
				FileDownloadUtil.deleteDownloadFiles(cache.getDownload_path());
			}
		}
	}.start();
	// The sum of getDirSize for each deleted record, e.g. directories of 300 and 500 give 800.
	return size_delete;
}

/**
 * 清空列表中的所有项
 */
public void deleteAll() {
	// Empties only the in-memory rows: no broadcast, no DAO delete and no file removal.
	list_downloading.clear();
	notifyDataSetChanged();
}

// ListView
// ------------------------------------------------------------------------------------------------------------------------------------------------------------

@Override
public int getCount() {
	return list_downloading == null ? 0 : list_downloading.size();
}

@Override
public Object getItem(int position) {
	return list_downloading.get(position);
}

@Override
public long getItemId(int position) {
	// The id is just the position, so it changes as rows are removed.
	return position;
}

@SuppressLint("InflateParams")
@Override
public View getView(int position, View contentView, ViewGroup parent) {
	ViewHolder viewHolder = null;
	// A recycled row reuses the holder stored in its tag, so the view lookups and the listener
	// setup happen once per inflated view.
	if (contentView == null) {
		viewHolder = new ViewHolder();
		contentView = LayoutInflater.from(context).inflate(R.layout.item_downloading, null);
		viewHolder.checkEdit = (CheckBox) contentView.findViewById(R.id.checkbox);
		viewHolder.cache_item_title = (TextView) contentView.findViewById(R.id.cache_name);
		viewHolder.cache_item_progress = (ProgressBar) contentView.findViewById(R.id.cache_progress);
		viewHolder.cache_percentage = (TextView) contentView.findViewById(R.id.cache_percentage);
		viewHolder.cache_speed = (TextView) contentView.findViewById(R.id.cache_speed);
		viewHolder.cache_bt = (ImageView) contentView.findViewById(R.id.cache_bt);
		viewHolder.cache_status = (TextView) contentView.findViewById(R.id.cache_status);
		viewHolder.cache_clear = (TextView) contentView.findViewById(R.id.cache_clear);
		viewHolder.cache_type = (ImageView) contentView.findViewById(R.id.item_type);
		// One shared listener; it finds its row from the position tag set at the end of getView.
		viewHolder.checkEdit.setOnClickListener(checkBoxListener);
		contentView.setTag(viewHolder);
	} else {
		viewHolder = (ViewHolder) contentView.getTag();
	}
	DownloadVideo item = list_downloading.get(position);

	viewHolder.cache_type.setImageResource(R.mipmap.type_video);

	viewHolder.cache_item_title.setText(item.getVname());
	viewHolder.cache_item_progress.setProgress(item.getProgress());
	viewHolder.cache_percentage.setText(item.getProgress() + "%");

	// Picks the status label, the speed visibility and the button icon; a status outside 1 to 5
	// leaves the recycled view's previous values.
	if (item.getStatus() == 2) {
		viewHolder.cache_status.setText("完成");
		viewHolder.cache_speed.setVisibility(View.INVISIBLE);
		viewHolder.cache_bt.setEnabled(false);
	} else if (item.getStatus() == 1) {
		viewHolder.cache_status.setText("下载中");
		viewHolder.cache_speed.setText("速度：" + item.getSpeed() + "kB/s");
		viewHolder.cache_speed.setVisibility(View.VISIBLE);
		viewHolder.cache_bt.setImageResource(R.mipmap.bt_downloading);
	}else if (item.getStatus() == 4) {
		viewHolder.cache_status.setText("暂停");
		viewHolder.cache_speed.setVisibility(View.INVISIBLE);
		viewHolder.cache_bt.setImageResource(R.mipmap.bt_download_pause);
	}else if (item.getStatus() == 5) {
		viewHolder.cache_status.setText("失败");
		viewHolder.cache_speed.setVisibility(View.INVISIBLE);
		viewHolder.cache_bt.setImageResource(R.mipmap.bt_download_fail);
	}else if (item.getStatus() == 3) {
		viewHolder.cache_status.setText("等待");
		viewHolder.cache_speed.setVisibility(View.INVISIBLE);
		viewHolder.cache_bt.setImageResource(R.mipmap.bt_download_wait);
	}
	if (editable) {
		viewHolder.checkEdit.setVisibility(View.VISIBLE);
		// The checkbox mirrors array_selected, so a recycled view shows the state of its current
		// row.
		viewHolder.checkEdit.setChecked(array_selected.get(position));
		viewHolder.cache_bt.setVisibility(View.GONE);
	} else {
		viewHolder.checkEdit.setVisibility(View.GONE);
		viewHolder.cache_bt.setVisibility(View.VISIBLE);
	}

	viewHolder.cache_clear.setVisibility(View.VISIBLE);
	// video_clear 1, 2 and 3 map to the standard, high and super definition labels; any other
	// value hides the label.
	switch (item.getVideo_clear()) {
		case 1:
			viewHolder.cache_clear.setText("标清");
			break;
		case 2:
			viewHolder.cache_clear.setText("高清");
			break;
		case 3:
			viewHolder.cache_clear.setText("超清");
			break;
		default:
			viewHolder.cache_clear.setVisibility(View.GONE);
			break;
	}
	// The tag is reset on every bind so that a recycled checkbox points at its current row.
	viewHolder.checkEdit.setTag(position);
	return contentView;
}

private View.OnClickListener checkBoxListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Toggles the flag and list_selected without a redraw, because the CheckBox already shows
		// its own new state.
		int position = (Integer) v.getTag();
		array_selected.set(position, !array_selected.get(position));
		if (array_selected.get(position)) {
			list_selected.add(list_downloading.get(position));
		} else {
			list_selected.remove(list_downloading.get(position));
		}
	}
};

/**
 * Caches the views of each row so that findViewById runs only when a row is inflated.
 */
private class ViewHolder {
	CheckBox checkEdit;
	ImageView cache_bt;
	TextView cache_percentage, cache_speed, cache_status, cache_clear, cache_item_title;
	ProgressBar cache_item_progress;
	ImageView cache_type;
}
}
