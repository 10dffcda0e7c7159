/*
 * Lists the downloaded videos of one series, showing each one's size on disk and watch progress,
 * with edit-mode selection and deletion. setDownloadedData loads the series' DownloadVideo rows
 * and SerieItemHistory rows, and getView joins the two by matching a video's id to a history id.
 * array_selected holds one Boolean per entry of list_video at the same index. deleteSelected
 * removes database rows and list entries at once and deletes files on a background thread, while
 * delete and deleteAll change only the in-memory list.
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

import com.dao.DownloadVideo;
import com.dao.DownloadVideoDao;
import com.dao.SerieItemHistory;
import com.dao.SeriesItemHistoryDao;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.util.FileDownloadUtil;
import com.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedListAdapter extends BaseAdapter {
    private Context context;
    private boolean editable=false;
    private boolean selectedAll=false;
    private List<DownloadVideo> list_video;
    private List<SerieItemHistory> list_history;
    private ArrayList<Boolean> array_selected;
    private View.OnClickListener checkBoxListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            array_selected.set(position, !array_selected.get(position));
        }
    };

    public DownloadedListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Resets edit mode and selection, and loads the watch history of the series' episodes.
     */
    public void setDownloadedData(String seriesId,String type) {
        this.editable=false;
        // Rows are matched on Seriesid alone, with no status filter, so every download row of the
        // series is listed.
        this.list_video= QuyiApplication.downloadVideoDao.queryBuilder().where(DownloadVideoDao.Properties.Seriesid.eq(seriesId)).list();
        this.array_selected=new ArrayList<>();
        // Flags are rebuilt from scratch with one false per video, so the index alignment with
        // list_video holds after each reload.
        for(int i=0;i<list_video.size();i++)
        {
            array_selected.add(Boolean.valueOf(false));
        }
        this.list_history= QuyiApplication.seriesItemHistoryDao.queryBuilder().where(SeriesItemHistoryDao.Properties.SeriesId.eq(seriesId)).list();
        notifyDataSetChanged();
    }

    /**
     * Scans for the first history whose id equals the numeric value of id, and returns null when
     * the history list is not loaded or nothing matches. Long.parseLong throws
     * NumberFormatException for text that is not a decimal long.
     */
    private SerieItemHistory getItemHistory(String id)
    {
        SerieItemHistory item_history=null;
        if(list_history!=null)
        {
            for(SerieItemHistory history:list_history)
            {
                if(history.getId()==Long.parseLong(id))
                {
                    item_history=history;
                    break;
                }
            }
        }
        return item_history;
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

    public List<DownloadVideo> getData() {
        return this.list_video;
    }

    public boolean isEditable() {
        return editable;
    }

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
     * Sets every flag to the negation of the last select-all state, not of the current flags, so
     * manual ticks are overwritten all at once.
     */
    public boolean selectAll() {
        selectedAll=!selectedAll;
        for (int i = 0; i < array_selected.size(); ++i) {
            this.array_selected.set(i, this.selectedAll);
        }
        notifyDataSetChanged();
        return selectedAll;
    }

    public long deleteSelected() {
        final ArrayList<DownloadVideo> caches_delete = new ArrayList<>();
        long size_delete = 0;
        // Iterates backwards so removing index i keeps the lower indices valid. The id is read
        // before removal, and each directory is measured before its files are deleted off-thread.
        for (int i = array_selected.size() - 1; i >= 0; --i) {
            if (array_selected.get(i)) {
                DownloadVideo cache = this.list_video.get(i);
                long id=cache.getId();
                this.list_video.remove(i);
                array_selected.remove(i);
                caches_delete.add(cache);
                String dir = cache.getDownload_path();
                long size = 0;
                if (dir != null) {
                    File file = new File(dir);
                    size = FileDownloadUtil.getDirSize(file);
                }
                size_delete += size;
                QuyiApplication.downloadVideoDao.deleteByKey(id);
            }
        }
        notifyDataSetChanged();
        // Files are removed only after the database rows are gone and the list has been redrawn.
        // The returned value is the sum measured above, in the units getDirSize returns.
        new Thread() {
            public void run() {
                for (DownloadVideo cache : caches_delete) {
                    FileDownloadUtil.deleteDownloadFiles(cache.getDownload_path());
                }
            }
        }.start();
        return size_delete;
    }

    /**
     * Removes only the first entry whose id text equals vid, removing the flag at the same index
     * too. Neither the database nor any file is touched.
     */
    public boolean delete(String vid) {
        if (vid == null) {
            // A null vid becomes an empty string so that equals can be called on it.
            vid = "";
        }
        boolean isDeleted = false;
        for (int i = 0; i < list_video.size(); ++i) {
            DownloadVideo video = list_video.get(i);
            // the id is numeric, compare its text form with vid
            if (vid.equals(String.valueOf(video.getId()))) {
                list_video.remove(i);
                array_selected.remove(i);
                isDeleted = true;
                notifyDataSetChanged();
                break;
            }
        }
        return isDeleted;
    }

    /**
     * Clears list_video only, leaving array_selected and the database as they are.
     */
    public void deleteAll() {
        list_video.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return (this.list_video == null) ? 0 : this.list_video.size();
    }

    public Object getItem(int position) {

        return this.list_video.get(position);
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

        // The directory size is measured on every bind and written back into the entity with
        // setSize, so the shown size matches the files at draw time.
        DownloadVideo cache = this.list_video.get(position);
        String dir = cache.getDownload_path();
        long size = 0;
        if (dir != null) {
            File file = new File(dir);
            size = FileDownloadUtil.getDirSize(file);
        }
        cache.setSize(size);
        viewHolder.video_name.setText(cache.getVname());
        // Divides by 1024 twice and keeps two decimals in the default locale, so 5242880 gives
        // 5.00 and is shown as 5.00MB.
        viewHolder.video_size.setText(String.format("%.2f", Double.valueOf(size * 1.0 / 1024.0 / 1024.0)) + "MB");
        SerieItemHistory history=getItemHistory(String.valueOf(cache.getId()));
        viewHolder.cache_type.setImageResource(R.mipmap.type_video);
        if (history==null) {
            viewHolder.item_history.setVisibility(View.GONE);
        } else {
            // A stored position of -1 shows the finished label. Any other position is formatted by
            // StringUtil.getTimeFormat as the last watched point.
            if(history.getPosition()==-1)
               viewHolder.item_history.setText("已观看完毕");
            else
            {
                String history_time = StringUtil.getTimeFormat(history.getPosition(),false);
                viewHolder.item_history.setText("上次观看到：" + history_time);
            }
            viewHolder.item_history.setVisibility(View.VISIBLE);
        }
        // Edit mode swaps the operation button for the checkbox showing the stored flag. The tag
        // is refreshed on each bind so the shared listener toggles this row's index.
        if (this.editable) {
            viewHolder.checkEdit.setVisibility(View.VISIBLE);
            viewHolder.bt_op.setVisibility(View.GONE);
            viewHolder.checkEdit.setChecked(array_selected.get(position));
        } else {
            viewHolder.checkEdit.setVisibility(View.GONE);
            viewHolder.bt_op.setVisibility(View.VISIBLE);
        }
        viewHolder.checkEdit.setTag(position);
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
