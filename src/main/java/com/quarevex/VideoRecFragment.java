/*
 * Shows a video's recommended series as a two-column grid inside MediaPlayerActivity and loads
 * pages from the server as needed. onCreateView inflates the layout once, reads the video id and
 * builds the list, then requests the first page. Scrolling calls onLoadMore for each further page.
 * parseResult handles each response: it passes the info and user objects to the activity, stores
 * the next-page cursor and flag, and appends the items to list_series, which the adapter always
 * receives whole.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adapter.VideoRecListAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseNormalFragment;
import com.bean.Series;
import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.galvitec.quyicun.MediaPlayerActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 视频详情界面  系列推荐
 *
 */

public class VideoRecFragment extends BaseNormalFragment implements LoadMoreAdapter.OnLoadMoreListener{

    private GridLayoutManager mGridLayoutManager;
    private View mMainView;
    private MediaPlayerActivity mActivity;
    private RecyclerView mRecyclerView;
    private VideoRecListAdapter mAdapter;
    /**
     * Paging cursor sent with every request; "0" asks for the first page, and each response
     * replaces it with the server's last_id.
     */
    private String mLastId = "0";
    private boolean mHaveNext;
    /**
     * Grows across pages and is never cleared here, so an empty list means no page has loaded yet.
     */
    private List<Series>  list_series = new ArrayList<>();
    private String video_id = "";
    private String type = "";



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MediaPlayerActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (MediaPlayerActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and then kept. A reused view is first detached from its
        // old parent, because Android forbids adding a view that already has a parent.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_star_masterpice, container, false);
            // Requires an arguments bundle that holds the video id under "id".
            video_id  = getArguments().getString("id");
            init();
        } else {
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeView(mMainView);
            }
        }
        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void init() {
        initView();
        initData();
    }

    public void initData() {
        // Skips the request once items are loaded, so calling this again does not add the first
        // page twice.
        if(list_series.isEmpty()){
            loadData("0");
        }

    }

    private void initView() {
        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mGridLayoutManager = new GridLayoutManager(mActivity,2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(2, 16, false));
        mAdapter = new VideoRecListAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
    }


    /**
     * 获取列表
     */
    private void loadData(final String lastId) {
        // Only the first-page request shows the dialog; load-more requests show none.
        if (lastId.equals("0")) {
            showDialog(mActivity);
        }
        // With no connection, the request is skipped only when nothing has loaded yet; if items
        // are present, it is still sent.
        if (!NetworkUtil.dataConnected(mActivity)&& list_series.isEmpty()) {
            dissMissDialog();
            MyToast.showShortToast(mActivity, R.string.no_network);
        }else {

            // The query uses the field mLastId, not the lastId argument, which only decides the
            // dialog. For example, after a response with last_id "42", the next URL carries
            // "&last_id=42&id=" followed by the video id.
            String mUrl = PathConsts.getUrlVideoDetail("&last_id" + "=" + mLastId + "&id=" + video_id);

            OkHttpUtils.get().url(mUrl).tag("first").build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response) throws Exception {
                    return JSON.parseObject(response.body().string());
                }
                @Override
                public void onError(Call call, Exception e) {
                    MyToast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(Object response) {
                    parseResult((JSONObject) response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dissMissDialog();
                    mAdapter.setLoading(false);
                }
            });
        }
    }


    private  void  parseResult(JSONObject jsonObject){
        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject info = data.getJSONObject("info");
        JSONObject author = data.getJSONObject("user");
        // Called for every page, so the activity's middle view is also refreshed on each
        // load-more.
        mActivity.setMiddleView(info,author);
        mHaveNext = data.getBoolean("have_next");
        mLastId= data.getString("last_id");
        JSONArray jsonArray = data.getJSONArray("list");
        // A missing list still updates the cursor and flag, and the current items are sent to the
        // adapter again.
        if(jsonArray!=null){
            for (int i =0;i<jsonArray.size();i++){
                Series series = new Series();
                JSONObject object = jsonArray.getJSONObject(i);
                series.setVideo_id(object.getString("id"));
                series.setName(object.getString("title"));
                series.setPic(object.getString("pic"));
                series.setDuration(object.getString("duration"));
                series.setVideo_format(object.getString("format_name"));
                series.setUpdateTime(object.getString("update_time"));
                list_series.add(series);
            }
        }
        // Passes the whole accumulated list together with the have-next flag.
        mAdapter.setDatas(list_series,mHaveNext);
    }


    @Override
    public void onLoadMore() {
        // Fetches the next page with the cursor stored by the previous parseResult.
        loadData(mLastId);
    }
}
