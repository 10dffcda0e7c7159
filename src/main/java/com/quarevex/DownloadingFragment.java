/*
 * Shows unfinished downloads and keeps each row current from the download broadcasts. Statuses
 * used here: 1 running, 2 completed, 3 waiting, 4 paused and 5 failed. The receiver is registered
 * in onCreate and removed in onDestroy, so it lives as long as the fragment, but it ignores
 * broadcasts until the adapter exists. A tap sends either a pause broadcast or a resume request to
 * DownloadService, and updates the row locally at once.
 */
package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.adapter.DownloadingAdapter;
import com.base.BaseFragment;
import com.dao.DownloadVideo;
import com.galvitec.quyicun.R;
import com.service.DownloadService;
import com.util.MyToast;

/**
 * 下载中：未完成的下载，随 DownloadTask 的广播更新进度、速度与状态；点一行暂停或继续
 */
public class DownloadingFragment extends BaseFragment {

    private Activity mActivity;
    private View mMainView;
    private DownloadingAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These action strings must match the ones the download code broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.charles.download.start");
        filter.addAction("com.charles.download.update");
        filter.addAction("com.charles.download.pause");
        filter.addAction("com.charles.download.error");
        filter.addAction("com.charles.download.completed");
        // The senders are inside the app, as with DownloadService's own receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag form exists from API 33 onward; older releases use the two-argument call.
            mActivity.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(downloadReceiver, filter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_downloading, container, false);
            ListView listView = (ListView) mMainView.findViewById(R.id.list_downloading);
            listView.setEmptyView(mMainView.findViewById(R.id.txt_tip));
            adapter = new DownloadingAdapter(mActivity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeView(mMainView);
            }
        }
        return mMainView;
    }

    public DownloadingAdapter getAdapter() {
        return adapter;
    }

    /**
     * The null guard lets the host call this before the view is built.
     */
    public void loadData() {
        if (adapter != null) {
            adapter.setDownloadingData();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.isEditable()) {
                ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(adapter.selectAt(position));
                return;
            }
            DownloadVideo video = adapter.getData().get(position);
            // Ids travel as Strings, and the receiver matches rows by that String form.
            String video_id = String.valueOf(video.getId());
            if (video.getStatus() == 1 || video.getStatus() == 3) {
                // Running or waiting: DownloadService pauses the task and stores status 4.
                Intent intent = new Intent("com.charles.download.pause");
                intent.putExtra("id", video_id);
                mActivity.sendBroadcast(intent);
                // The row shows paused at once, without waiting for the pause broadcast, which
                // sets 4 again.
                video.setStatus(4);
            } else if (video.getStatus() == 4 || video.getStatus() == 5) {
                // Paused or failed: taskType 3 restarts the queued task, which waits (3) for a slot.
                Intent intent = new Intent(mActivity, DownloadService.class);
                intent.putExtra("taskType", 3);
                intent.putExtra("episode_id", video_id);
                intent.putExtra("episode_name", video.getVname());
                mActivity.startService(intent);
                // The row shows waiting at once; a later start or update broadcast moves it to 1.
                video.setStatus(3);
            }
            // A tap on a completed row (status 2) changes nothing and only redraws.
            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before onCreateView has built the adapter are dropped.
            if (adapter == null) {
                return;
            }
            DownloadVideo video = null;
            // This is a linear search by id text. For example, extra "id" "42" matches the row
            // whose getId() is 42. If there are duplicates, the last one wins. Ids that are not in
            // the list are ignored.
            for (DownloadVideo item : adapter.getData()) {
                if (String.valueOf(item.getId()).equals(intent.getStringExtra("id"))) {
                    video = item;
                }
            }
            if (video == null) {
                return;
            }
            String action = intent.getAction();
            // An update carries percent (0 if missing) and downloadSpeed, and it also marks the
            // row as running.
            if (action.equals("com.charles.download.update")) {
                video.setProgress(intent.getIntExtra("percent", 0));
                video.setSpeed(intent.getLongExtra("downloadSpeed", 0));
                video.setStatus(1);
            } else if (action.equals("com.charles.download.start")) {
                video.setStatus(1);
            } else if (action.equals("com.charles.download.pause") || action.equals("com.charles.download.error")) {
                // Pause becomes 4 and error becomes 5. The optional "message" extra is shown as a
                // toast.
                video.setStatus(action.equals("com.charles.download.pause") ? 4 : 5);
                String message = intent.getStringExtra("message");
                if (message != null) {
                    MyToast.showShortToast(mActivity, message);
                }
            } else if (action.equals("com.charles.download.completed")) {
                // The row is marked 2 and 100% first, so in edit mode it stays visible as finished
                // until the next reload.
                video.setStatus(2);
                video.setProgress(100);
                // Finished rows leave the list, unless the user is selecting rows right now.
                if (!adapter.isEditable()) {
                    // Reloading drops the finished row, and the return skips the notify below.
                    loadData();
                    return;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same activity.
        mActivity.unregisterReceiver(downloadReceiver);
    }
}
