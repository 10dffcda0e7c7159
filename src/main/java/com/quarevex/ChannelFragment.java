/*
 * Shows three channel grids. Favourites and recent channels are read from local DAO tables, and
 * the full channel list is fetched once from the backend. Tapping a favourite or recent channel
 * opens ChannelListActivity with that channel's id and name. The all-channels adapter toggles
 * favourites itself, and a DataSetObserver then re-reads the favourites grid. onResume re-reads
 * both local tables, so changes made elsewhere appear when the tab comes back.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ChannelTopFavAdapter;
import com.adapter.ChannelTopRecentAdapter;
import com.adapter.EditChannelAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseFragment;
import com.dao.EditChannel;
import com.dao.FavChannel;
import com.dao.RecentChannel;
import com.dao.RecentChannelDao;
import com.entity.PathConsts;
import com.galvitec.quyicun.ChannelListActivity;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.util.MyToast;
import com.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 频道：我的收藏、最近浏览和全部频道（点击全部频道中的一项切换收藏）
 */
public class ChannelFragment extends BaseFragment {

    /**
     * Set in onAttach. It is the Context for the adapters, toasts and intents.
     */
    private Activity mActivity;
    private View mMainView;
    private TextView title_my_like, title_my_recent;
    private GridView gridView_like, gridView_recent, gridView_all;
    private ChannelTopFavAdapter like_adapter;
    private ChannelTopRecentAdapter recent_adapter;
    private EditChannelAdapter all_adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same reuse pattern as the other tabs: the view and the channel list are built once.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_channel, container, false);
            initView();
            loadData();
        } else {
            // The cached view may still belong to the previous container. Detaching it lets it be
            // returned again without an "already has a parent" IllegalStateException.
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeView(mMainView);
            }
        }
        return mMainView;
    }

    /**
     * The title and adapter fields set here are used by initMyLike and initMyRecent. Those run
     * from onResume, which the lifecycle calls after onCreateView.
     */
    private void initView() {
        title_my_like = (TextView) mMainView.findViewById(R.id.title_my_like);
        title_my_recent = (TextView) mMainView.findViewById(R.id.title_my_recent);
        gridView_like = (GridView) mMainView.findViewById(R.id.layout_like_grid);
        gridView_recent = (GridView) mMainView.findViewById(R.id.layout_recent_grid);
        gridView_all = (GridView) mMainView.findViewById(R.id.layout_all_grid);

        like_adapter = new ChannelTopFavAdapter(mActivity);
        recent_adapter = new ChannelTopRecentAdapter(mActivity);
        all_adapter = new EditChannelAdapter(mActivity);
        gridView_like.setAdapter(like_adapter);
        gridView_recent.setAdapter(recent_adapter);
        gridView_all.setAdapter(all_adapter);

        // The all-channels adapter writes favourites itself on a tap; the favourites grid follows.
        all_adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Any notify from the all-channels adapter re-queries the favourites table. The
                // favourites grid therefore follows taps without passing data between adapters.
                initMyLike();
            }
        });
        gridView_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list, so getData must return the same
                // list the grid is showing.
                FavChannel channel = like_adapter.getData().get(position);
                openChannel(channel.getId(), channel.getChannel());
            }
        });
        gridView_recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentChannel channel = recent_adapter.getData().get(position);
                openChannel(channel.getId(), channel.getChannel());
            }
        });
    }

    /**
     * channel_id goes in as a long, so the receiving activity must read it as a long.
     */
    private void openChannel(long channel_id, String channel_name) {
        Intent intent = new Intent(mActivity, ChannelListActivity.class);
        intent.putExtra("channel_name", channel_name);
        intent.putExtra("channel_id", channel_id);
        startActivity(intent);
    }

    /**
     * Runs once per fragment instance, because the view is cached. With no connection it only
     * shows a toast and returns, and the list is not retried while the view is reused.
     */
    private void loadData() {
        if (!NetworkUtil.dataConnected(mActivity)) {
            MyToast.showShortToast(mActivity, R.string.no_network);
            return;
        }
        showDialog(mActivity);
        // The progress dialog opened above is closed in onAfter.
        OkHttpUtils.get().url(PathConsts.getUrlChannels()).tag("first").build().execute(new Callback<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response) throws Exception {
                return JSON.parseObject(response.body().string());
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The backend marks success with errorCode "0". For any other code, errorMsg is
                // shown and the grid stays as it was.
                if (jsonObject.getString("errorCode").equals("0")) {
                    parseResult(jsonObject);
                } else {
                    MyToast.makeText(mActivity, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dissMissDialog();
            }
        });
    }

    private void parseResult(JSONObject jsonObject) {
        // Expects data.list to be an array of objects that each have an id and a name.
        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
        List<EditChannel> list_channel = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            // getLongValue gives 0 when id is missing.
            long id = json.getLongValue("id");
            // A channel already stored in favChannelDao starts marked as a favourite.
            int is_like = QuyiApplication.favChannelDao.load(id) == null ? 0 : 1;
            // For example, if id 12 is stored in the favourites table, the entry becomes
            // EditChannel(12, name, 1), and the grid can show it as already liked.
            list_channel.add(new EditChannel(id, json.getString("name"), is_like));
        }
        all_adapter.setData(list_channel);
    }

    /**
     * Refreshes both local lists each time the tab comes back, for example after
     * ChannelListActivity has added a recent entry.
     */
    @Override
    public void onResume() {
        super.onResume();
        initMyLike();
        initMyRecent();
    }

    private void initMyLike() {
        // Takes every favourite row in the DAO's default order. The heading is hidden when the
        // table is empty, so an empty grid has no title.
        List<FavChannel> list_fav = QuyiApplication.favChannelDao.queryBuilder().list();
        title_my_like.setVisibility(list_fav.isEmpty() ? View.GONE : View.VISIBLE);
        like_adapter.setData(list_fav);
    }

    private void initMyRecent() {
        // Newest first: ChannelListActivity stamps sysid with the time the channel was opened.
        List<RecentChannel> list_recent = QuyiApplication.recentChannelDao.queryBuilder()
                .orderDesc(RecentChannelDao.Properties.Sysid).list();
        // The same rule applies here: with no recent rows, the heading disappears.
        title_my_recent.setVisibility(list_recent.isEmpty() ? View.GONE : View.VISIBLE);
        recent_adapter.setData(list_recent);
    }
}
