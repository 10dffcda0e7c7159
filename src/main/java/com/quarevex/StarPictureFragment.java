/*
 * Shows one author's pictures, whose id comes from the "star_id" argument, in a two-column
 * staggered grid that the server fills page by page. onCreateView inflates the layout once, builds
 * the grid and requests the first page with cursor "0". Each later page is requested when the
 * adapter calls onLoadMore. parseResult appends the page to list_pics, stores the server's last_id
 * and have_next, and hands the whole list to the adapter. mLastId is the cursor shared between
 * each response and the next request.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adapter.StarPictureAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseFragment;
import com.entity.PathConsts;
import com.entity.StarPicture;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.util.MyToast;
import com.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 作者的作品
 */
public class StarPictureFragment extends BaseFragment implements LoadMoreAdapter.OnLoadMoreListener {
    /**
     * Paging cursor sent as last_id; it starts at "0" and is replaced by each response's last_id
     * in parseResult.
     */
    private String mLastId = "0";
    /**
     * The server's have_next flag from the latest page, passed to the adapter with the list.
     */
    private boolean mHaveNext;
    private Activity mActivity;
    private View mMainView;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private StarPictureAdapter mAdapter;
    /**
     * Every page received is appended here in arrival order; nothing in this class clears it.
     */
    private List<StarPicture> list_pics = new ArrayList<>();
    private String star_id;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated: on a later call it is detached
        // from its old parent and returned again, so init and the first request run only once per
        // fragment instance.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_star_masterpice, container, false);
            // The arguments must hold "star_id"; it is sent as the id parameter on every request.
            star_id = getArguments().getString("star_id");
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

    /**
     * 初始化
     */
    private void init() {
        initView();
        initData();
    }

    public void initData() {
        // Fetches only while nothing has been loaded, so calling it after pictures have arrived
        // does nothing.
        if (list_pics.isEmpty()) {
            loadData("0");
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Two vertical columns; items of different heights are placed in whichever column is
        // shorter.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new StarPictureAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter calls onLoadMore here, which requests the next page.
        mAdapter.setOnLoadMoreListener(this);
    }

    private void loadData(final String lastId) {
        // Only the first page ("0") shows the blocking dialog.
        if (lastId.equals("0")) {
            showDialog(mActivity);
        }

        // When offline with nothing listed, the dialog is closed and a toast shown. When offline
        // with pictures already listed, the request is still sent.
        if (!NetworkUtil.dataConnected(mActivity) && list_pics.isEmpty()) {
            dissMissDialog();
            MyToast.showShortToast(mActivity, R.string.no_network);
        } else {
            // The cursor in the URL is read from the mLastId field, which is still "0" on the
            // first load.
            String mUrl = PathConsts.getUrlStarPicture("&last_id=" + mLastId + "&id=" + star_id);
            OkHttpUtils
                    .post().url(mUrl)
                    .tag("first")
                    .build()
                    .execute(new Callback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            MyToast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public Object parseNetworkResponse(Response response) throws Exception {
                            // The body is parsed into a fastjson JSONObject, which onResponse
                            // casts back.
                            return JSON.parseObject(response.body().string());
                        }

                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            // errorCode 1 means the author does not exist, so the hosting activity
                            // is finished and a toast shown. Any other code is parsed as a page.
                            if (jsonObject.getInteger("errorCode") == 1) {
                                mActivity.finish();
                                MyToast.makeText(mActivity, "该作家不存在", Toast.LENGTH_SHORT).show();
                            } else {
                                parseResult(jsonObject);
                            }
                        }

                        @Override
                        public void onAfter() {
                            // The dialog and the adapter's loading flag are reset here, not in
                            // onResponse or onError.
                            super.onAfter();
                            dissMissDialog();
                            mAdapter.setLoading(false);
                        }
                    });
        }
    }

    private void parseResult(JSONObject jsonObject) {
        JSONObject data = jsonObject.getJSONObject("data");
        // The cursor and flag are stored before the list is read, so a response without a list
        // still moves the cursor forward.
        mHaveNext = data.getBoolean("have_next");
        mLastId = data.getString("last_id");
        JSONArray jsonArray = data.getJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                StarPicture picture = new StarPicture();
                // Maps the server keys pic, h and w onto each StarPicture.
                picture.setPic_url(obj.getString("pic"));
                picture.setPic_height(obj.getInteger("h"));
                picture.setPic_width(obj.getInteger("w"));
                list_pics.add(picture);
            }
        }
        // Passes the whole accumulated list each time, not just the new page.
        mAdapter.setDatas(list_pics, mHaveNext);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the current cursor.
        loadData(mLastId);
    }


    /**
     * Returns the live list itself, so callers also see pages appended later.
     */
    public List<StarPicture> getPicLists() {
        return list_pics;
    }
}
