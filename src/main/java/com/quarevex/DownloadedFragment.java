/*
 * Lists finished downloads grouped by series, through DownloadedAdapter, which loads its own data
 * in setDownloadedData. In edit mode a tap toggles the row's selection. Otherwise it opens
 * DownloadedListActivity for that series, and any return from it reloads the groups. The host can
 * reach the adapter through getAdapter and can call loadData.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.adapter.DownloadedAdapter;
import com.base.BaseFragment;
import com.bean.Series_Downloaded;
import com.galvitec.quyicun.DownloadedListActivity;
import com.galvitec.quyicun.R;

/**
 * 已下载：完成的下载按系列分组；点一组打开该系列的已下载列表
 */
public class DownloadedFragment extends BaseFragment {

    private Activity mActivity;
    private View mMainView;
    private DownloadedAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_downloaded, container, false);
            ListView listView = (ListView) mMainView.findViewById(R.id.list_downloaded);
            // The tip view is shown in place of the list whenever the adapter is empty.
            listView.setEmptyView(mMainView.findViewById(R.id.txt_tip));
            adapter = new DownloadedAdapter(mActivity);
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

    public DownloadedAdapter getAdapter() {
        return adapter;
    }

    /**
     * The null guard covers calls from the host that come before onCreateView has built the
     * adapter.
     */
    public void loadData() {
        if (adapter != null) {
            adapter.setDownloadedData();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.isEditable()) {
                ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(adapter.selectAt(position));
                return;
            }
            Series_Downloaded series = adapter.getData().get(position);
            Intent intent = new Intent(mActivity, DownloadedListActivity.class);
            intent.putExtra("seriesId", series.getId());
            intent.putExtra("seriesName", series.getName());
            intent.putExtra("type", series.getType());
            // Request code 1. onActivityResult reloads whatever the code or result is.
            startActivityForResult(intent, 1);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Episodes may have been deleted there.
        loadData();
    }
}
