/*
 * Backs a ListView of play history with a parallel list of selection flags used by an edit mode.
 * setData resets the flags to one false per entry and leaves edit mode. switchEditable shows or
 * hides each row's checkbox, and switchAll sets every flag to one value. A checkbox click toggles
 * a single flag through the position stored in the checkbox tag, and getSelected gathers the
 * entries whose flags are set. setData must run before any method that reads array_selected.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dao.PlayHistory;
import com.galvitec.quyicun.R;
import com.util.GlideUtil;
import com.util.StringUtil;
import com.util.ViewUtil;

import java.util.ArrayList;

public class MyHistoryAdapter extends BaseAdapter {

    private Context context;

    /**
     * Selection flag per history entry, at the same index as list_history; null until setData
     * runs.
     */
    private ArrayList<Boolean> array_selected;

    private ArrayList<PlayHistory> list_history;

    private LayoutInflater mInflater;
    private boolean editable;
    private boolean selectAll;
    private int series_image_width = 0;
    private RelativeLayout.LayoutParams layoutParams_series;

    public MyHistoryAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // The cover is 20/54 of the screen wide and 9/15 of that tall, so a 1080 px screen gives
        // 400 by 240. This one LayoutParams object is shared by every row's image.
        series_image_width = ViewUtil.getScreenWidth(context) * 20 / 54;
        layoutParams_series = new RelativeLayout.LayoutParams(series_image_width, series_image_width * 9 / 15);
    }

    public void setData(ArrayList<PlayHistory> list_history) {
        this.list_history = list_history;
        // A fresh list is built on each call so its size matches the new data.
        array_selected = new ArrayList<Boolean>();
        for (int i = 0; i < list_history.size(); i++) {
            array_selected.add(false);
        }
        editable = false;
        selectAll = false;
        notifyDataSetChanged();
    }

    //点击编辑
    public boolean switchEditable() {
        editable = !editable;
        notifyDataSetChanged();
        return editable;
    }

    //点击全选
    public boolean switchAll() {
        // The new value comes from flipping selectAll, not from inspecting the flags, and every
        // flag is then set to it.
        selectAll = !selectAll;
        for (int i = 0; i < array_selected.size(); i++) {
            array_selected.set(i, selectAll);
        }
        notifyDataSetChanged();
        return selectAll;
    }


    public boolean getEditable() {
        return editable;
    }


    //选择哪一个
    public boolean selectAt(int index) {
        boolean isSelected;

        // Flips the flag and returns the new state. No redraw is requested here; the clicked
        // CheckBox already changes its own checked state on click.
        if (!array_selected.get(index))
            isSelected = true;
        else
            isSelected = false;
        array_selected.set(index, isSelected);
        return isSelected;
    }


    //最终点击删除：删除被选中的
    public ArrayList<PlayHistory> getSelected() {
        // Walks the flags in index order, so the result keeps list order and has one entry per set
        // flag.
        ArrayList<PlayHistory> video_selected = new ArrayList<PlayHistory>();
        for (int i = 0; i < array_selected.size(); i++) {
            if (array_selected.get(i))
                video_selected.add(list_history.get(i));
        }
        return video_selected;
    }


    public ArrayList<PlayHistory> getData() {
        return list_history;
    }


    //移除被选中项的选中状态，并退出编辑
    public void clearSelected() {
        // Walks backwards so that removing an element does not shift the indexes still to be
        // visited.
        for (int i = array_selected.size() - 1; i >= 0; i--) {
            if (array_selected.get(i))
                array_selected.remove(i);
        }
        editable = false;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        // A null list before setData counts as empty, so the ListView draws no rows.
        return list_history == null ? 0 : list_history.size();
    }

    @Override
    public Object getItem(int position) {

        return list_history.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderHistory holder;
        if (convertView == null) {
            holder = new ViewHolderHistory();
            convertView = mInflater.inflate(R.layout.item_my_history, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.image.setLayoutParams(layoutParams_series);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);
            holder.checkEdit = (CheckBox) convertView.findViewById(R.id.item_check);
            // One shared listener is attached per inflated view; the row it acts on comes from the
            // tag set on each bind.
            holder.checkEdit.setOnClickListener(checkBoxListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHistory) convertView.getTag();
        }
        PlayHistory item = list_history.get(position);
        GlideUtil.showAsBitmapWithCenterCrop(context,item.getCover_url(),holder.image);
        holder.name.setText(item.getVname());
        holder.time.setText("上次观看到：   " + StringUtil.getTimeFormat(item.getPosition(), true));
        // Tag, visibility and checked state are set on every bind because a recycled view still
        // carries the values of the row it showed before.
        holder.checkEdit.setTag(position);
        holder.checkEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.checkEdit.setChecked(array_selected.get(position));
        return convertView;
    }


    private View.OnClickListener checkBoxListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            selectAt(index);
        }
    };


    private final class ViewHolderHistory {
        private ImageView image;
        private TextView name;
        private TextView time;
        private CheckBox checkEdit;
    }

}
