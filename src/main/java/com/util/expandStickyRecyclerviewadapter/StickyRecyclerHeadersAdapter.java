package com.util.expandStickyRecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Items whose getHeaderId values are equal share one header; the header holder is created and
 * bound separately from item holders.
 */
public interface StickyRecyclerHeadersAdapter<HVH extends RecyclerView.ViewHolder> {

    /**
     * 返回当前item对应的相同header的ID
     * 如果返回的IDs相同说明返回的header也相同
     *
     * @param position the item position
     *
     * @return the header ID
     */
    long getHeaderId(int position);

    /**
     *
     * 创建一个新的头部视图持有者视图RecyclerView //onCreateViewHolder()
     *
     * @param parent the header's view's parent
     *
     * @return a new {@link android.support.v7.widget.RecyclerView.ViewHolder} that holds a header item view
     */
    HVH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * 根据adapter的数据更新分隔条字段等参数 //onBindViewHolder
     * @param holder   不能为空
     * @param position
     */
    void onBindHeaderViewHolder(HVH holder, int position);

    /**
     * 返回数据的项目总数
     * @return 数据的项目总数
     */
    int getItemCount();

}
