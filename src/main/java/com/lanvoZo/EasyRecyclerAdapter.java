/*
 * A RecyclerView adapter that lays out header views, then data rows, then footer views in one
 * position space. Each added header or footer gets its own view type from a counter starting at
 * 10000 or 20000, and onCreateViewHolder uses the stored view itself as the item view. Data rows
 * take their type from getItemType and their layout from a sparse map. getItemCount recomputes
 * where the footers begin, and isFooter, getItemViewType and onBindViewHolder read that cached
 * boundary, so they rely on getItemCount having run since the last change. Grid and staggered
 * layouts are told to stretch headers and footers across all columns.
 */
package com.lanvoZo;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class EasyRecyclerAdapter<T> extends RecyclerView.Adapter<EasyRecyclerAdapter.EasyRecyclerHolder> {
    public static final int TYPE_NORMAL = 0;
    protected SparseArray<View> mFooterViews;
    private SparseIntArray mLyoutIds;
    /**
     * Keys only grow and are never reused after a removal.
     */
    private int mHeaderBaseKey = 10000;
    private int mFooterBaseKey = 20000;
    private SparseArray<View> mHeaderViews;
    /**
     * Count of header plus data rows, set only by getItemCount; it is the first footer position.
     */
    private int mCountBeforeFooter;
    private int mFooterViewCount;
    private int mHeaderViewCount;
    protected List<T> mDatas;
    private int mItemCount;
    private RecyclerView.LayoutParams mParams;
    protected LayoutInflater mInflater;
    protected Activity mContext;

    private EasyRecyclerAdapter(Activity context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderViews = new SparseArray<>();
        mFooterViews = new SparseArray<>();
        initParams();
    }

    public EasyRecyclerAdapter(Activity context, SparseIntArray lyoutIds, List<T> datas) {
        this(context);
        mLyoutIds = lyoutIds;
        // Not setDatas: a subclass's override would run before the subclass is initialised.
        mDatas = datas;
    }

    public EasyRecyclerAdapter(Activity context, SparseIntArray lyoutIds) {
        this(context);
        mLyoutIds = lyoutIds;
    }

    public EasyRecyclerAdapter(Activity context, int lyoutIds, List<T> datas) {
        this(context);
        mLyoutIds = new SparseIntArray();
        mLyoutIds.put(TYPE_NORMAL, lyoutIds);
        mDatas = datas;
    }

    public EasyRecyclerAdapter(Activity context, int lyoutIds) {
        this(context, lyoutIds, null);
    }

    /**
     * Set new Datas.Must call this method once
     * if you want to show every thing.
     *
     * @param datas new Datas List
     */
    public void setDatas(List<T> datas) {
        if (datas != null) {
            mDatas = datas;
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(View headerView) {
        addHeaderView(headerView, false);
    }

    /**
     * With userDefaultParams true the one shared full-width, wrap-content params object from
     * initParams is set on the view; no change is notified here.
     */
    public void addHeaderView(View headerView, boolean userDefaultParams) {
        if (userDefaultParams) {
            headerView.setLayoutParams(mParams);
        }
        mHeaderViews.append(mHeaderBaseKey++, headerView);
        mHeaderViewCount++;
    }

    public void addFooterView(View footerView) {
        addFooterView(footerView, false);
    }

    public void addFooterView(View footerView, boolean userDefaultParams) {
        if (userDefaultParams) {
            footerView.setLayoutParams(mParams);
        }
        mFooterViews.append(mFooterBaseKey++, footerView);
        mFooterViewCount++;
    }

    private void initParams() {
        if (mParams == null) {
            mParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setFooterView(int index, View footerView) {
        // Replaces the view at that footer index but keeps its view type key, without notifying.
        if (index < 0 || index >= mFooterViews.size()) {
            return;
        }
        mFooterViews.setValueAt(index, footerView);
    }

    public void removeHeaderAtIndex(int i) {
        // Removes by index in the header array, not by key; the key counter is left as is.
        if (i < mHeaderViewCount) {
            mHeaderViews.removeAt(i);
            mHeaderViewCount--;
            notifyDataSetChanged();
        }
    }

    public void removeFooterAtIndex(int i) {
        if (i < mFooterViewCount) {
            mFooterViews.removeAt(i);
            mFooterViewCount--;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                              @Override
                                              public int getSpanSize(int position) {
                                                  // Header and footer positions take the whole row's
                                                  // span count; every data row takes one span.
                                                  return (isHeader(position) || isFooter(position)) ? gridManager
                                                          .getSpanCount() : 1;
                                              }
                                          }
            );
        }
    }


    @Override
    public void onViewAttachedToWindow(EasyRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so full span is set on each header or footer holder
        // as it attaches.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && (isHeader(holder.getLayoutPosition()) || isFooter(holder.getLayoutPosition()))) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            params.setFullSpan(true);
        }
    }

    @Override
    public EasyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // A viewType from the header or footer range returns the one stored view, so each such
        // view backs a single holder.
        if (mHeaderViewCount > 0) {
            itemView = mHeaderViews.get(viewType);
        }
        if (itemView == null && mFooterViewCount > 0) {
            itemView = mFooterViews.get(viewType);
        }
        if (itemView == null) {
            int id = mLyoutIds.get(viewType, -1);
            // A data type with no layout id in the map gets a blank View instead of an inflated
            // one.
            if (id < 0) {
                itemView = new View(mContext);
            } else {
                itemView = mInflater.inflate(id, parent, false);
            }
        }
        EasyRecyclerHolder viewHolder = new EasyRecyclerHolder(itemView);
        onItemViewCreated(viewHolder.getHolder(), viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EasyRecyclerHolder holder, int position) {
        if (isHeader(position)) {
            // A header's position equals its index in the header array.
            onHeaderViewVisiable(mHeaderViews.valueAt(position), position);
        } else if (isFooter(position)) {
            // Example: 2 headers, 5 items and 1 footer give mCountBeforeFooter 7, so position 7
            // becomes footer index 0, and position 3 below becomes data index 1.
            position -= mCountBeforeFooter;
            onFooterViewVisiable(mFooterViews.valueAt(position), position);
        } else {
            position -= mHeaderViewCount;
            int itemType = getItemType(position);
            //只有ItemViewType对应的布局存在的时候才会Bind数据才会回调，如果有多个ItemViewType都交给onBindDatas处理那么所有的布局都应该存在
            if (mLyoutIds.get(itemType, -1) != -1) {
                onBindDatas(holder.getHolder(), mDatas.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        mItemCount = 0;
        if (mDatas != null) {
            // Headers and footers are counted only when a list is set; with a null list the count
            // is 0 and mCountBeforeFooter keeps its old value.
            mItemCount += mDatas.size() + mHeaderViewCount + mFooterViewCount;
            mCountBeforeFooter = mHeaderViewCount + mDatas.size();
        }
        return mItemCount;
    }

    private boolean isHeader(int position) {
        return position < mHeaderViewCount;
    }

    private boolean isFooter(int position) {
        return position >= mCountBeforeFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and none removed, position 1 has type 10001; data positions are shifted
        // by the header count before getItemType sees them.
        return isHeader(position) ? mHeaderViews.keyAt(position) :
                isFooter(position) ? mFooterViews.keyAt(position - mCountBeforeFooter) :
                        getItemType(position - mHeaderViewCount);
    }

    /**
     * Override to map a data index, not an adapter position, to a key in the layout map.
     */
    protected int getItemType(int position) {
        return TYPE_NORMAL;
    }

    protected void onItemViewCreated(ViewHolder holder, int viewType) {

    }

    protected void onHeaderViewVisiable(View headView, int postion) {

    }

    protected void onFooterViewVisiable(View footerView, int position) {

    }

    /**
     * Called only for data rows whose type has a layout; position is the index into the data list.
     */
    protected abstract void onBindDatas(ViewHolder holder, T item, int position);

    /**
     * Fetches the ViewHolder once when the holder is created, so each bind reuses it.
     */
    static class EasyRecyclerHolder extends RecyclerView.ViewHolder {
        private ViewHolder holder;

        public EasyRecyclerHolder(View itemView) {
            super(itemView);
            holder = ViewHolder.getViewHolder(itemView);
        }

        public ViewHolder getHolder() {
            return holder;
        }
    }
}
