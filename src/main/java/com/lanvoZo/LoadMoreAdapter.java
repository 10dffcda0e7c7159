/*
 * A header/footer RecyclerView adapter that always adds a spinning loading footer and calls a
 * listener for the next page when that footer is bound. setDatas with hasMore shows or hides the
 * footer, and stops its animation when nothing is left. Each footer bind then fires the listener
 * only if more pages exist, no load is running and a listener is set. Loading is set true when the
 * listener fires and stays so until the caller calls setLoading(false), which keeps repeated binds
 * from starting a second load.
 */
package com.lanvoZo;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvitec.quyicun.R;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends EasyRecyclerAdapter<T> {

    /**
     * Set when an empty page arrives with more to come, so the next footer bind is skipped once
     * instead of loading.
     */
    private boolean mShowPre;
    private boolean mLoading;
    private View mDefaultFooterView;
    private ImageView mLoadingIcon;
    private Animation mAnimation;
    private boolean mHasMore;
    private String searchContent;

    public LoadMoreAdapter(Activity activity, SparseIntArray lyoutIds, List<T> datas) {
        super(activity, lyoutIds, datas);
        init();
    }

    public LoadMoreAdapter(Activity activity, SparseIntArray lyoutIds) {
        super(activity, lyoutIds);
        init();
    }

    public LoadMoreAdapter(Activity activity, int lyoutIds, List<T> datas) {
        super(activity, lyoutIds, datas);
        init();
    }

    public LoadMoreAdapter(Activity activity, int lyoutIds) {
        super(activity, lyoutIds);
        init();
    }

    /**
     * Runs right after the super constructor, so this footer is added before any other and takes
     * view type 20000.
     */
    private void init() {
        mDefaultFooterView = mInflater.inflate(R.layout.refresh_footer_loading, null);
        mDefaultFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadingIcon = (ImageView) mDefaultFooterView.findViewById(R.id.iv_load_icon);
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_loading);
        mLoadingIcon.setAnimation(mAnimation);
        mAnimation.start();
        addFooterView(mDefaultFooterView);
    }

    @Override
    protected void onFooterViewVisiable(View footerView, int position) {
        if (mShowPre) {
            mShowPre = false;
        } else {
            if (mHasMore && !mLoading && mOnLoadMoreListener != null) {
                mLoadingIcon.setAnimation(mAnimation);
                mAnimation.start();
                mLoading = true;
                mOnLoadMoreListener.onLoadMore();
            }
        }
    }

    public void setDatas(List<T> datas, boolean hasMore) {
        mHasMore = hasMore;
        if (mHasMore) {
            mDefaultFooterView.setVisibility(View.VISIBLE);
        } else {
            // The footer stays in the item count while gone; only its visibility changes.
            mDefaultFooterView.setVisibility(View.GONE);
            mLoadingIcon.clearAnimation();
        }
        if (datas!=null && datas.isEmpty() && hasMore) { //datas.isEmpty() --> Display the page once,then request for next page;
            mShowPre = true;
        }
        // A null list leaves the old list in place, but the footer's visibility and hasMore still
        // change above.
        super.setDatas(datas);
    }
    public void setDatas(List<T> datas, boolean hasMore,String search_content) {
        searchContent=search_content;//搜索内容
        mHasMore = hasMore;
        if (mHasMore) {
            mDefaultFooterView.setVisibility(View.VISIBLE);
        } else {
            mDefaultFooterView.setVisibility(View.GONE);
            mLoadingIcon.clearAnimation();
        }
        if (datas!=null && datas.isEmpty() && hasMore) { //datas.isEmpty() --> Display the page once,then request for next page;
            mShowPre = true;
        }
        super.setDatas(datas);
    }
    @Override
    public void setDatas(List<T> datas) {
        // Plain setDatas means no more pages, so the footer is hidden.
        setDatas(datas, false);
    }

    public void setLoading(boolean flag) {
        mLoading = flag;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public String getSearchContent() {
        return searchContent;
    }
}
