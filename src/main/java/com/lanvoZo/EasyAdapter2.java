/*
 * A list adapter that appends one loading footer row after the data rows and asks a listener to
 * load more each time that footer is bound while not loading. getItemViewType sends the position
 * just past the data to the footer type and every other position to getItemType. Layout ids sit in
 * a sparse map keyed by type, and getView inflates from that map, then either fires the listener
 * or hands the row to bindDatas. The loading flag changes only through setLoading, so the caller
 * must set and clear it around each load.
 */
package com.lanvoZo;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvitec.quyicun.R;

import java.util.List;

public abstract class EasyAdapter2<T> extends BaseAdapter{
    private static final int TYPE_DATA = 0;
    /**
     * The last of the getViewTypeCount() types keeps the footer apart from any type getItemType
     * returns, while the list view's recycler can still hold it.
     */
    private static final int TYPE_FOOTER = 99;
    private List<T> mDatas;
    private SparseIntArray mLoyoutIds;
    private boolean mLoading;
    public EasyAdapter2(Context context, int lyoutIds,List<T> datas) {
        super();
        mLoyoutIds=new SparseIntArray();
        mLoyoutIds.put(TYPE_DATA,lyoutIds);
        addFooter();
        mDatas=datas;
    }

    /**
     * Returning 0 or less from getFooterLayoutId leaves the footer type out of the map; since the
     * constructors call this, an override runs before subclass fields are set.
     */
    private void addFooter() {
        int footerLayoutId = getFooterLayoutId();
        if (footerLayoutId>0) {
            mLoyoutIds.put(TYPE_FOOTER, getFooterLayoutId());
        }
    }
    public EasyAdapter2(Context context, int lyoutIds) {
        this(context,lyoutIds,null);
    }
    /**
     * Leaves the list null, so the adapter reports no rows until setDatas is called.
     */
    public EasyAdapter2(Context context, SparseIntArray lyoutIds) {
        mLoyoutIds=lyoutIds;
        addFooter();
    }
    public int getFooterLayoutId(){
        return R.layout.refresh_footer_loading;
    }
    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // With 3 items and a footer layout the count is 4, position 3 being the footer; a null
        // list gives 0 and no footer.
        int count=0;
        if (mDatas!=null) {
            count+=mDatas.size();
            if (getFooterLayoutId()>0) {
                count++;
            }
        }
        return count;
    }
    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLoyoutIds.get(type), parent, false);
            // Runs once per new view, with the position and type it was first made for; reused
            // views skip it.
            onConvertViewCreated(parent, ViewHolder.getViewHolder(convertView), position, type);
        }
        if (TYPE_FOOTER == type) {//footer
            if (!mLoading&&mOnLoadMoreListener!=null) {
                mOnLoadMoreListener.onLoadMore();
            }
        }else{
            bindDatas(ViewHolder.getViewHolder(convertView), getItem(position), position);
        }
        return convertView;
    }
    @Override
    public int getItemViewType(int position) {
        return (getFooterLayoutId() > 0 && position == mDatas.size()) ? TYPE_FOOTER : getItemType(position);
    }
    public int getItemType(int position) {
        return TYPE_DATA;
    }
    /**
     * When create a new convertView call this method.You can bind some listeners or set something,just do what you want;
     * @param parent   The ViewGroup,
     * @param holder  The viewHolder of someView contains in the convertView.
     * @param position Item position
     * @param type ItemViewType
     */
    protected void onConvertViewCreated(ViewGroup parent,ViewHolder holder,int position,int type) {
    };
    @Override
    public int getViewTypeCount() {
        return 100;
    }
    protected abstract void bindDatas(ViewHolder holder, T item, int position);

    public void setLoading(boolean flag){
        mLoading=flag;
    }
    public interface OnLoadMoreListener{
        void onLoadMore();
    }
    private OnLoadMoreListener mOnLoadMoreListener;
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }
}
