/*
 * Lists the videos of one channel, named by the intent extras channel_name and channel_id, in a
 * two-column grid that loads page by page. On creation the channel is recorded as the most recent
 * one and the first page is requested. Each response goes to parseResult, which appends its items
 * to list_series, updates the mLastId cursor and the mHaveNext flag, and hands the whole list to
 * the adapter. The adapter's load-more callback requests the next page with the cursor the
 * previous response returned. Items that already appear in the play history are flagged as
 * watched.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ChannelListAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseActivity;
import com.bean.Series;
import com.dao.PlayHistoryDao;
import com.dao.RecentChannel;
import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.lanvoZo.LoadMoreAdapter;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ChannelListActivity extends BaseActivity implements LoadMoreAdapter.OnLoadMoreListener {
    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private ChannelListAdapter mAdapter;
    /**
     * Paging cursor sent as last_id; "0" requests the first page and is replaced by each
     * response's last_id.
     */
    private String mLastId = "0";
    private TextView top_title;
    /**
     * Taken from the response's have_next and passed to the adapter together with the list.
     */
    private boolean mHaveNext;
    /**
     * Grows across pages and is never cleared here, so each setDatas call receives every item
     * loaded so far.
     */
    private List<Series> list_series = new ArrayList<Series>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channle_list);
        mActivity = this;
        init();
        addRecentChannel();
    }
    private void init(){
        initView();
        initData();
    }
    public void initData(){
        // Fetches only when nothing has been loaded yet.
        if(list_series.isEmpty())
          loadData("0");
    }
    private void initView()
    {
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(getIntent().getStringExtra("channel_name"));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mGridLayoutManager = new GridLayoutManager(mActivity, 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(2,16,false));
        mAdapter = new ChannelListAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void loadData(String last_id)
    {
        // Only the first page shows the blocking dialog; later pages rely on the adapter's loading
        // state, which onAfter resets.
        if(last_id.equals("0")){
            showDialog(mActivity);
        }
        // The request is skipped for lack of a connection only when nothing is loaded; with items
        // already shown, it is still attempted.
        if (!NetworkUtil.dataConnected(mActivity)&&list_series.isEmpty())
        {
            dissMissDialog();
            MyToast.showShortToast(mActivity, R.string.no_network);
        } else
        {
            final String mUrl = PathConsts.getUrlChannelList("&last_id="+mLastId+"&name="+getIntent().getStringExtra("channel_name"));
            OkHttpUtils.get().url(mUrl).tag("first").build().execute(new Callback<JSONObject>() {
                @Override
                public JSONObject parseNetworkResponse(Response response) throws Exception {
                    return JSON.parseObject(response.body().string());
                }

                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                      // errorCode 1 means the channel does not exist, so the screen closes with a
                      // toast instead of parsing; any other code goes to parseResult.
                      if(jsonObject.getInteger("errorCode")==1)
                      {
                          mActivity.finish();
                          MyToast.makeText(mActivity,"该频道不存在",Toast.LENGTH_SHORT).show();
                      }else{
                          parseResult(jsonObject);
                      }
                }
                @Override
                public void onAfter() {
                    super.onAfter();
                    // Runs once the request ends, whatever its outcome, so both the dialog and the
                    // adapter's loading flag are cleared.
                    dissMissDialog();
                    mAdapter.setLoading(false);
                }
            });
        }
    }
    private void parseResult(JSONObject jsonObject)
    {
        JSONObject data = jsonObject.getJSONObject("data");
        mHaveNext =  data.getBoolean("have_next");
        mLastId =  data.getString("last_id");
        JSONArray jsonArray = data.getJSONArray("list");
        // A response without a list still updates the cursor and flag, and the adapter is
        // refreshed with the items already held.
        if(jsonArray!=null)
        {
            for (int i = 0; i < jsonArray.size(); i++) {
                Series series = new Series();
                JSONObject jo = jsonArray.getJSONObject(i);
                series.setVideo_id(jo.getString("id"));
                series.setName(jo.getString("title"));
                series.setPic(jo.getString("pic"));
                series.setDuration(jo.getString("duration"));
                series.setVideo_format(jo.getString("format_name"));
                series.setUpdateTime(jo.getString("update_time"));
                if(checkIfWatched(jo.getString("id")))
                    series.setHas_watched(true);
                list_series.add(series);
            }
        }
            mAdapter.setDatas(list_series,mHaveNext);
    }
    private boolean checkIfWatched(String id)
    {
        boolean haveWatched=false;
        // Counts play-history rows whose Id equals the video id; any count above zero marks the
        // video as watched.
        long count_watched = QuyiApplication.playHistoryDao.queryBuilder().where(PlayHistoryDao.Properties.Id.eq(id)).buildCount().count();
        if(count_watched>0) haveWatched = true;
        return haveWatched;
    }

    @Override
    public void onLoadMore() {
        // Uses the cursor from the last response, so the request continues after the last loaded
        // item.
        loadData(mLastId);
    }
    private void addRecentChannel(){
        // Any existing row for this channel id is deleted before a fresh row stamped with the
        // current time is inserted, so the channel appears once with its latest visit time. A
        // missing channel_id extra falls back to 0.
        RecentChannel current_channel = QuyiApplication.recentChannelDao.load(getIntent().getLongExtra("channel_id",0));
        RecentChannel recentChannel = new RecentChannel(getIntent().getLongExtra("channel_id",0),System.currentTimeMillis(),getIntent().getStringExtra("channel_name"));
        if(current_channel!=null)
           QuyiApplication.recentChannelDao.delete(current_channel);
         QuyiApplication.recentChannelDao.insertOrReplace(recentChannel);
    }
}
