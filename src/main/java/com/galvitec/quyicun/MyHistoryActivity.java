/*
 * Shows the play history from playHistoryDao in three sections, today, yesterday and older, each a
 * titled ListView with its own MyHistoryAdapter kept in adapters. initData runs on every onResume,
 * clears the container and rebuilds the sections through addListItemData. One edit button switches
 * selection mode on all adapters at once, and select-all, delete and row taps then act across the
 * three slots. Confirmed deletions are removed from the DAO and from the adapters' data, after
 * which the sections may be rebuilt. Outside edit mode, a row tap opens MediaPlayerActivity for
 * that record.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MyHistoryAdapter;
import com.base.BaseActivity;
import com.bean.History;
import com.dao.PlayHistory;
import com.util.MyToast;
import com.views.PublicDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MyHistoryActivity extends BaseActivity {
	private LinearLayout show_bottom;
	private ImageView bt_back;
	private Button bt_delete;
	private TextView bt_edit;
	private Button bt_select_all;
	private ViewGroup layout_list_history;
	private ArrayList<PlayHistory> list_today;//存放今天的数据列表
	private ArrayList<PlayHistory> list_yesterday; //存放昨天的数据列表
	private ArrayList<PlayHistory> list_older;
	private RelativeLayout text_tip;
	private String[] section_titles = { "今天", "昨天", "两天前" };
	/**
	 * Slot i pairs with section_titles[i]; a null slot means that section is not shown, and every
	 * loop over adapters skips nulls.
	 */
	private MyHistoryAdapter adapters[] = new MyHistoryAdapter[3];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		show_bottom = (LinearLayout)findViewById(R.id.show_bottom);
		bt_back = (ImageView) findViewById(R.id.bt_back);
		layout_list_history = (ViewGroup) findViewById(R.id.layout_list_history);
		bt_edit = (TextView) findViewById(R.id.bt_edit);
		bt_edit.setOnClickListener(btClickListener);
		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(btClickListener);
		bt_delete = (Button) findViewById(R.id.bt_delete);
		bt_delete.setOnClickListener(btClickListener);
		bt_select_all = (Button) findViewById(R.id.bt_select_all);
		bt_select_all.setOnClickListener(btClickListener);
		text_tip = (RelativeLayout) findViewById(R.id.txt_tip);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("test","MyHistoryActivity onResume");
		super.onResume();
		// Reloading here rather than in onCreate refreshes the sections each time the screen
		// returns to the front.
		initData();
	}

	private void showBlankTip() {
		bt_edit.setVisibility(View.INVISIBLE);
		text_tip.setVisibility(View.VISIBLE); 
		layout_list_history.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		// 加载播放历史记录
		List<PlayHistory> list_history = QuyiApplication.playHistoryDao.queryBuilder().list();
		// With no records, the old section views are only hidden behind the tip, and any adapters
		// from an earlier load are told to refresh.
		if (list_history.size() == 0) {
			showBlankTip();
			bt_edit.setVisibility(View.INVISIBLE);
			//没数据也要刷新列表
			for (MyHistoryAdapter adapter : adapters) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			text_tip.setVisibility(View.GONE);
			layout_list_history.setVisibility(View.VISIBLE);
			bt_edit.setVisibility(View.VISIBLE);
			// Old section views are removed first so repeated loads do not stack duplicates.
			layout_list_history.removeAllViews();
			list_today=new ArrayList<PlayHistory>();
			list_yesterday=new ArrayList<PlayHistory>();
			list_older=new ArrayList<PlayHistory>();
			Calendar c = Calendar.getInstance();
			int current_year = c.get(Calendar.YEAR);
			int current_month = c.get(Calendar.MONTH);
			// Today's year, month and day are read before the loop, because c is then reused for
			// each record's play time.
			int current_date = c.get(Calendar.DATE);
			Calendar yesterday = Calendar.getInstance();
			// Subtracting a day through Calendar handles month and year rollover: on 1 January,
			// yesterday is 31 December of the year before.
			yesterday.add(Calendar.DATE, -1);
			/*遍历历史记录表获取数据*/
			for (PlayHistory history : list_history) {
				long playTime = history.getPlaytime().getTime();
				c.setTimeInMillis(playTime);
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int date = c.get(Calendar.DATE);
				/*将历史记录按照年月日区分*/
				if (year == current_year && month == current_month
						&& date == current_date) {
					list_today.add(history);//添加到list_today中
				} else if (year == yesterday.get(Calendar.YEAR) && month == yesterday.get(Calendar.MONTH)
						&& date == yesterday.get(Calendar.DATE)) {
					list_yesterday.add(history);//添加到list_yesterday中
				} else {
					list_older.add(history);//添加到list_older中
				}
			}

			// The index selects both the title in section_titles and the slot in adapters. Empty lists
			// add no section.
			addListItemData(0, list_today);
			addListItemData(1, list_yesterday);
			addListItemData(2, list_older);
			/*设置编辑按钮显示为删除*/
			bt_edit.setText("删除");
		}
		show_bottom.setVisibility(View.GONE);
	}

	private void addListItemData(int index, ArrayList<PlayHistory> list_history) {
		// Indexes outside 0..2 would run past section_titles and adapters, so they are ignored.
		if (index < 0 || index > 2) {
			return;
		}
		// An empty section shows nothing, so no adapter from an earlier load stays in its slot.
		if (list_history == null || list_history.size() == 0) {
			adapters[index] = null;
			return;
		}
		// 排序
		try {
			// Relies on PlayHistory's natural ordering; if sorting throws, the error is printed
			// and the section is still built.
			Collections.sort(list_history);
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view_item = LayoutInflater.from(this).inflate(
				R.layout.item_time_list, null);
		TextView title = (TextView) view_item.findViewById(R.id.txt_title);
		title.setText(section_titles[index]);
		ListView listView = (ListView) view_item.findViewById(R.id.list_data);
		MyHistoryAdapter adapter = new MyHistoryAdapter(this);
		listView.setAdapter(adapter);
		adapter.setData(list_history);
		// Stored so the edit, select-all and delete handlers can reach this section.
		adapters[index] = adapter;
		// The listener gets this section's own list and adapter, so a row position maps into the
		// right section.
		listView.setOnItemClickListener(new ItemClickListener(list_history,
				adapter));
		layout_list_history.addView(view_item);
	}

	private void startPlay(PlayHistory history) {
		Intent intent = new Intent();
		intent.putExtra("id", String.valueOf(history.getId()));
		intent.putExtra("vid", String.valueOf(history.getId()));
		intent.putExtra("seriesId", String.valueOf(history.getId()));
		intent.putExtra("resource_type", history.getResource_type());
		intent.putExtra("vname", history.getVname());
		intent.putExtra("from", history.getVfrom());
		intent.putExtra("source", 6);
		// The episode number comes from the title through getCurrentVid.
		intent.putExtra("current_vid", getCurrentVid(history.getVname()));
		intent.setClass(MyHistoryActivity.this, MediaPlayerActivity.class);
		startActivity(intent);
	}
	/**
	 * 获取当前为第几集
	 * @param vname
	 * @return
	 */
	public String getCurrentVid(String vname) {
		// Falls back to "1" when the name lacks both 第 and 集 or when parsing throws, for example
		// on a null name.
		String current_vid="1";
		try {
			if (vname.contains("第") && vname.contains("集")) {
				// For "第12集", splitting on 第 gives "" and "12集", and splitting the last part on 集
				// gives "12". Taking the last part means "A第2季第5集" yields "5".
				String[] parts = vname.split("第");
				
				String num = parts[parts.length - 1];
				String num_parts[] = num.split("集");
				current_vid=num_parts[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return current_vid;
	}

	private View.OnClickListener btClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.bt_edit:
				// Every shown adapter is toggled; is_editable ends with the state returned by the
				// last non-null slot, and that value sets the button text and the bottom bar.
				boolean is_editable = false;
				for (MyHistoryAdapter adapter : adapters) {
					if (adapter != null) {
						is_editable = adapter.switchEditable();
					}
				}
				bt_edit.setText(is_editable ? "取消" : "删除");
				//如果删除按钮变为取消，顺便将全选按钮变为全选
				if(is_editable){
					bt_select_all.setText("全选");
				}
				show_bottom.setVisibility(is_editable?View.VISIBLE:View.GONE);
				break;
			case R.id.bt_delete:
				// Counts selections across all sections, so the confirm dialog opens only when at
				// least one record is chosen.
				int selected_count = 0;
				for (MyHistoryAdapter adapter : adapters) {
					if (adapter != null) {
						selected_count += adapter.getSelected().size();
					}
				}
				if (selected_count == 0) {
					MyToast.makeText(MyHistoryActivity.this, "请选择要删除的记录", Toast.LENGTH_SHORT)
							.show();
				} else {
					showDeleteDialog();
				}
				break;

			case R.id.bt_select_all:
				boolean is_select_all = false;
				// Toggles every shown section together; the label follows the result from the last
				// non-null adapter.
				for (MyHistoryAdapter adapter : adapters) {
					if (adapter != null) {
						is_select_all = adapter.switchAll();
					}
				}
				bt_select_all.setText(is_select_all ? "全不选" : "全选");
				break;
			}
		}
	};

	class ItemClickListener implements AdapterView.OnItemClickListener {
		private MyHistoryAdapter adapter;
		private ArrayList<PlayHistory> list_history;

		public ItemClickListener(ArrayList<PlayHistory> list_history,
				MyHistoryAdapter adapter) {
			this.list_history = list_history;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In edit mode a tap toggles the row's selection and syncs the row's checkbox instead
			// of playing.
			if (adapter.getEditable()) {
				boolean is_selected = adapter.selectAt(position);
				CheckBox check = (CheckBox) view.findViewById(R.id.item_check);
				check.setChecked(is_selected);
			} else {
				startPlay(list_history.get(position));
			}
		}
	}

	/**
	 * Runs only after the dialog is confirmed. Each selected record is deleted from the DAO by its
	 * seriesId parsed as a long and removed from its adapter's data, then that adapter's selection
	 * is cleared.
	 */
	private void deleteSelected() {
		for (MyHistoryAdapter adapter : adapters) {
			if (adapter != null) {
				for (History history : adapter.getSelected()) {
					PlayHistory h =(PlayHistory)history;
					QuyiApplication.playHistoryDao.deleteByKey(Long.parseLong(h.getSeriesId()));
					adapter.getData().remove(history);
				}
				adapter.clearSelected();
			}
		}

		// The sections are rebuilt whenever any one of the three day lists is empty; otherwise the
		// adapters keep their edited data as shown.
		if (list_today.size() == 0 || list_yesterday.size() == 0
				|| list_older.size() == 0) {
			initData();
		} 
		// Leaves edit mode by resetting the edit label and hiding the bottom bar.
		bt_edit.setText("删除");
		show_bottom.setVisibility(View.GONE);
	}

	protected void showDeleteDialog() {
		PublicDialog dialog = new PublicDialog(this);
		dialog.setTip("您确定要删除吗？");
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");
		// Deletion happens only on confirm; cancelling leaves records and selections as they are.
		dialog.setOnConfrimListener(new PublicDialog.OnConfrimListener() {
			
			@Override
			public void onConfrim() {
				deleteSelected();
			}
		});
		dialog.show();
	}

}
