/*
 * Shows one star's works in a two-column grid that loads page by page inside PersonalActivity. The
 * star id comes from the "id" argument. Each request sends the id and the mLastId cursor;
 * parseResult updates the activity header from data.info, stores have_next and last_id, and
 * appends the returned works to list_series. When the adapter asks for more items it calls
 * onLoadMore, which requests the next page with the stored cursor, and onAfter clears the
 * adapter's loading flag after every request.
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

import com.adapter.ChannelListAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseFragment;
import com.bean.Series;
import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.galvitec.quyicun.PersonalActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/*作家作品*/
public class StarMasterpieceFragment extends BaseFragment implements LoadMoreAdapter.OnLoadMoreListener {

    /**
     * onAttach casts the host, so this fragment can only be attached to a PersonalActivity; any
     * other host throws ClassCastException.
     */
    private PersonalActivity mActivity;
    private View mMainView;
    private RecyclerView mRecyclerView;

    private ChannelListAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Paging state taken from each response; "0" is the cursor for the first page.
     */
    private boolean mHaveNext;
    private String mLastId="0";

    private List<Series> list_series = new ArrayList<Series>();

    private String star_id;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PersonalActivity) activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_star_masterpice,container,false);
            // The arguments must be set and carry "id" before the first onCreateView.
            star_id = getArguments().getString("id");
            init();
        }else {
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



    public void initData(){
        // Loads the first page only while nothing has been loaded, so a repeat call does not add
        // the first page twice.
        if(list_series.isEmpty())
        loadData("0");
    }

    private void initView() {
        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        mGridLayoutManager = new GridLayoutManager(mActivity,2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(2,8,false));

        mAdapter = new ChannelListAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(this);
    }

    /**
     * last_id only decides whether the dialog is shown; the URL is built from the field mLastId,
     * which is the same value on every caller here. When offline, a request is still sent if some
     * works are already loaded.
     */
    private void loadData(final String last_id) {
        if (last_id.equals("0"))
            showDialog(mActivity);
        if (!NetworkUtil.dataConnected(mActivity) && list_series.isEmpty()) {
            dissMissDialog();
            MyToast.showShortToast(mActivity, R.string.no_network);
        }else {

            String params = "&last_id=" + mLastId + "&id=" + star_id;
            String mUrl = PathConsts.getUrlStarWork(params);
            OkHttpUtils
                    .get()
                    .url(mUrl)
                    .tag("first")
                    .build()
                    .execute(new Callback() {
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
                            final JSONObject jsonObject = (JSONObject) response;
                            // Code 1 closes the host activity with a "writer does not exist"
                            // message; every other code is passed to parseResult.
                            if (jsonObject.getInteger("errorCode") == 1) {
                                mActivity.finish();
                                MyToast.makeText(mActivity, "该作家不存在", Toast.LENGTH_SHORT).show();
                            } else {
                                parseResult(jsonObject);
                            }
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

    private void parseResult(JSONObject jsonObject){
        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject info = data.getJSONObject("info");

        // The header is refreshed from info on every page, not only the first.
        mActivity.setHeadView(info);

        mHaveNext = data.getBoolean("have_next");
        mLastId = data.getString("last_id");
        JSONArray jsonArray = data.getJSONArray("list");
        // A missing list adds no works, but have_next and last_id above are still updated.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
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
        // The whole accumulated list is passed along with mHaveNext, which tells the adapter
        // whether more pages remain.
        mAdapter.setDatas(list_series,mHaveNext);
    }

    @Override
    public void onLoadMore() {
        loadData(mLastId);
    }


}
