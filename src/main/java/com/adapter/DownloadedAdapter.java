/*
 * Lists completed downloads grouped by series, with an edit mode for multi-selecting and deleting
 * whole series. setDownloadedData reads the DownloadVideo rows with Status 2, folds them into
 * sorted Series_Downloaded entries and resets the flags. array_selected stays index-aligned with
 * list_series, and the checkbox listener and every selection and delete method rely on that
 * alignment. Deleting removes database rows at once and leaves file removal to a background
 * thread.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Series_Downloaded;
import com.dao.DownloadVideo;
import com.dao.DownloadVideoDao;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.util.FileDownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadedAdapter extends BaseAdapter {
    private Context context;
    private boolean editable=false;
    private boolean selectedAll=false;
    private List<Series_Downloaded> list_series;
    /**
     * Holds one flag per entry of list_series at the same index. Every add or remove on one list
     * must be mirrored on the other.
     */
    private ArrayList<Boolean> array_selected;
    /**
     * Shared by every row's checkbox. The row index comes from the tag set in getView, and the
     * flag is flipped without a redraw because the checkbox already shows its new state.
     */
    private View.OnClickListener checkBoxListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            array_selected.set(position, !array_selected.get(position));
        }
    };

    public DownloadedAdapter(Context context) {
        this.context = context;
    }

    public void setDownloadedData() {
        this.editable=false;
        List<DownloadVideo> list_download = QuyiApplication.downloadVideoDao.queryBuilder().
                where(DownloadVideoDao.Properties.Status.eq(2)).list();
        this.list_series = new ArrayList<>();
        this.array_selected = new ArrayList<>();
        // A video joins the already-built entry that has its series id and raises that entry's
        // last download time if the video is newer. Otherwise it starts a new entry named after
        // its vname. Rows A@5, B@3, A@9 give A with two videos and last time 9, and B with one
        // video and last time 3.
        for (DownloadVideo cache : list_download) {
            boolean isExisted = false;
            for (Series_Downloaded series : list_series) {
                String seriesId = cache.getSeriesId();
                if (seriesId.equals(series.getId())) {
                    if(cache.getDownloadTime().getTime()>(series.getLast_downloadTime()))
                    {
                        series.setLast_downloadTime(cache.getDownloadTime().getTime());
                    }
                    series.getList().add(cache);
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                Series_Downloaded series = new Series_Downloaded();
                series.setId(cache.getSeriesId());
                String name = cache.getVname();
                series.setType("video");
                series.setName(name);
                series.setList(new ArrayList<DownloadVideo>());
                series.getList().add(cache);
                series.setLast_downloadTime(cache.getDownloadTime().getTime());
                list_series.add(series);
                array_selected.add(Boolean.valueOf(false));
            }
        }
        // Sets a process-wide system property asking for the legacy merge sort. It stays set for
        // the rest of the process, not just for this sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Sorting after the flags were built cannot misalign them, because at this point every
        // flag is still false. The order comes from Series_Downloaded's own comparison.
        Collections.sort(list_series);
       notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        for (boolean selected : array_selected) {
            if (selected) {
                ++count;
            }
        }
        return count;
    }

    public List<Series_Downloaded> getData() {
        return this.list_series;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isSelectAll()
    {
        return selectedAll;
    }

    /**
     * Only flips the mode and redraws. Selection flags are kept, so re-entering edit mode shows
     * the earlier checks.
     */
    public boolean switchEditable() {
        this.editable = !this.editable;
        notifyDataSetChanged();
        return this.editable;
    }

    public boolean selectAt(int position) {
        boolean select = !array_selected.get(position);
        this.array_selected.set(position, select);
        return select;
    }

    /**
     * Negates the remembered select-all state instead of reading the current flags. Manually
     * ticked rows are therefore all overwritten with the same value.
     */
    public boolean switchSelectAll() {
        selectedAll=!selectedAll;
        for (int i = 0; i < array_selected.size(); ++i) {
            this.array_selected.set(i, this.selectedAll);
        }
        notifyDataSetChanged();
        return selectedAll;
    }


    public void clearSelected() {
        for (int i = 0; i < array_selected.size(); ++i) {
            this.array_selected.set(i, false);
        }
    }

    public long deleteSelected() {
        final ArrayList<DownloadVideo> videos_delete = new ArrayList<>();
        long size_delete = 0;
        // Walks from the end, so removing index i leaves the lower indices still to be visited
        // unchanged. For each selected series, it removes the entry from both lists, adds up its
        // videos' directory sizes while the files still exist, and deletes each video's database
        // row by key.
        for (int i = array_selected.size() - 1; i >= 0; --i) {
            if (array_selected.get(i)) {
                Series_Downloaded series = list_series.get(i);
                list_series.remove(i);
                array_selected.remove(i);
                videos_delete.addAll(series.getList());
                for (DownloadVideo cache : series.getList()) {
                    String dir = cache.getDownload_path();
                    long size = 0;
                    if (dir != null) {
                        File file = new File(dir);
                        size = FileDownloadUtil.getDirSize(file);
                    }
                    size_delete += size;
                    QuyiApplication.downloadVideoDao.deleteByKey(cache.getId());
                }
            }
        }
        notifyDataSetChanged();
        // Files are deleted on a plain thread after the lists and database are already updated, so
        // the summed size returns at once. The files may still exist when this method returns.
        new Thread() {
            public void run() {
                for (DownloadVideo cache : videos_delete) {
                    FileDownloadUtil.deleteDownloadFiles(cache.getDownload_path());
                }
            }
        }.start();
        return size_delete;
    }

    public int getCount() {
        return (this.list_series == null) ? 0 : this.list_series.size();
    }

    public Object getItem(int position) {

        return this.list_series.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = LayoutInflater.from(this.context).inflate(R.layout.item_downloaded, null);
            viewHolder.checkEdit = ((CheckBox) contentView.findViewById(R.id.checkbox));
            viewHolder.video_name = ((TextView) contentView.findViewById(R.id.video_name));
            viewHolder.video_size = ((TextView) contentView.findViewById(R.id.video_size));
            viewHolder.item_history = ((TextView) contentView.findViewById(R.id.item_history));
            viewHolder.bt_op = ((ImageView) contentView.findViewById(R.id.bt_op));
            viewHolder.cache_type = ((ImageView) contentView.findViewById(R.id.item_type));
            viewHolder.checkEdit.setOnClickListener(checkBoxListener);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // Edit mode shows the checkbox with the stored flag. The tag is reset on every bind
        // because a recycled row can move to a new position.
        if (this.editable) {
            viewHolder.checkEdit.setVisibility(View.VISIBLE);
            viewHolder.bt_op.setVisibility(View.GONE);
            viewHolder.checkEdit.setChecked(array_selected.get(position));
        } else {
            viewHolder.checkEdit.setVisibility(View.GONE);
            viewHolder.bt_op.setVisibility(View.VISIBLE);
        }
        viewHolder.checkEdit.setTag(position);
        Series_Downloaded item = this.list_series.get(position);
        viewHolder.cache_type.setImageResource(R.mipmap.type_video);
        viewHolder.video_name.setText(item.getName());
        // The size field shows the number of episodes finished in this series, not a byte size.
        viewHolder.video_size.setText("已完成"+item.getList().size()+"集");
        viewHolder.bt_op.setVisibility(View.GONE);
        viewHolder.item_history.setVisibility(View.GONE);
        return contentView;
    }

    private class ViewHolder {
        TextView video_name;
        CheckBox checkEdit;
        TextView video_size;
        ImageView bt_op;
        TextView item_history;
        ImageView cache_type;
    }
}
