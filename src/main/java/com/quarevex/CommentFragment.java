/*
 * Lists comments for the item named by the "id" and "type" arguments. Pages are fetched with a
 * last_id cursor and appended to list_comment, and that whole list is handed to the adapter. The
 * adapter's load-more callback calls loadData again with the saved cursor. sendData posts a new
 * comment and inserts the returned comment at the front of the same list.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.adapter.ItemCommentAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseNormalFragment;
import com.bean.CommentInfo;
import com.entity.PathConsts;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.lanvoZo.LoadMoreAdapter;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.views.DividerListItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 评论：视频（type "video"）或明星（type "artist"）的评论列表与发表评论
 */
public class CommentFragment extends BaseNormalFragment implements LoadMoreAdapter.OnLoadMoreListener {

    private Activity mActivity;
    private View mMainView;
    private RecyclerView mRecyclerView;
    private ItemCommentAdapter mAdapter;
    /**
     * Paging cursor: empty for the first page, then the last_id of the previous response.
     */
    private String mLastId = "";
    /**
     * Set from the have_next field of the last page and passed to the adapter together with the
     * list.
     */
    private boolean mHaveNext;
    /**
     * A single list holds both the appended pages and the comments this user has sent.
     */
    private List<CommentInfo> list_comment = new ArrayList<>();
    private String id;
    private String type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_comment, container, false);
            // The arguments must hold "id" and "type". They are read only once, because the view
            // is cached.
            id = getArguments().getString("id");
            type = getArguments().getString("type");
            initView();
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeView(mMainView);
            }
        }
        return mMainView;
    }

    private void initView() {
        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new DividerListItemDecoration(mActivity, LinearLayoutManager.VERTICAL, 1));
        mAdapter = new ItemCommentAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter calls onLoadMore, which runs loadData with the current cursor.
        mAdapter.setOnLoadMoreListener(this);
    }

    private void loadData() {
        // The dialog appears only for the first page. Later pages rely on the adapter's loading
        // state, which onAfter clears.
        if (mLastId.equals("")) {
            showDialog(mActivity);
        }
        // Stops only when offline and nothing has loaded yet. With comments already shown, the
        // request is sent anyway.
        if (!NetworkUtil.dataConnected(mActivity) && list_comment.isEmpty()) {
            dissMissDialog();
            MyToast.showShortToast(mActivity, R.string.no_network);
        } else {
            // The first page sends an empty cursor, for example "&last_id=&id=5&type=video"; later
            // pages send the stored last_id.
            String mUrl = PathConsts.getUrlCommentList("&last_id=" + mLastId + "&id=" + id + "&type=" + type);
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
                    if (jsonObject.getString("errorCode").equals("0")) {
                        parseResult(jsonObject.getJSONObject("data"));
                    } else {
                        MyToast.makeText(mActivity, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dissMissDialog();
                    // Clearing the loading flag lets the adapter ask for the next page.
                    mAdapter.setLoading(false);
                }
            });
        }
    }

    /**
     * Appends this page (newest first) and hands the whole list to the adapter.
     */
    private void parseResult(JSONObject data) {
        // The cursor moves before the page is appended. If the first page returns last_id "88",
        // the next onLoadMore requests last_id=88.
        mHaveNext = data.getBoolean("have_next");
        mLastId = data.getString("last_id");
        list_comment.addAll(JSON.parseArray(data.getJSONArray("list").toJSONString(), CommentInfo.class));
        // The adapter gets the whole accumulated list, not only the new page.
        mAdapter.setDatas(list_comment, mHaveNext);
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * Sends the host's comment_content text (already checked by the host) as the logged-in user;
     * the new comment is shown at the top.
     */
    public void sendData() {
        // Without a logged-in user, the base class login prompt is shown and nothing is sent.
        if (QuyiApplication.current_user == null) {
            showValidateLogin();
            return;
        }
        if (!NetworkUtil.dataConnected(mActivity)) {
            MyToast.showShortToast(mActivity, R.string.no_network);
            return;
        }
        final EditText comment_content = (EditText) mActivity.findViewById(R.id.comment_content);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("content", comment_content.getText().toString());
        // uid and accesskey come from current_user and go with every post.
        params.put("uid", QuyiApplication.current_user.getId());
        params.put("accesskey", QuyiApplication.current_user.getAccessKey());
        showDialog(mActivity);
        OkHttpUtils.post().url(PathConsts.getUrlCommentSend()).params(params).build().execute(new Callback<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response) throws Exception {
                return JSON.parseObject(response.body().string());
            }

            @Override
            public void onError(Call call, Exception e) {
                MyToast.makeText(mActivity, "评论失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject.getString("errorCode").equals("0")) {
                    // The input is cleared only on success, so the text stays for a retry after an
                    // error.
                    comment_content.setText("");
                    // The returned comment goes in at index 0. mLastId is not touched, so paging
                    // continues from the old cursor.
                    list_comment.add(0, JSON.parseObject(jsonObject.getString("data"), CommentInfo.class));
                    mAdapter.setDatas(list_comment, mHaveNext);
                    mRecyclerView.scrollToPosition(0);
                    MyToast.makeText(mActivity, "评论成功", Toast.LENGTH_SHORT).show();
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
}
