package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.entity.ItemStar;
import com.galvitec.quyicun.PersonalActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.EasyRecyclerAdapter;
import com.lanvoZo.ViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.util.GlideUtil;

/**
 * Stars sorted A-Z under sticky letter headers (one header per sort letter); tapping a row opens
 * the star's personal page.
 */
public class StarStikyAdapter extends EasyRecyclerAdapter<ItemStar> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    public StarStikyAdapter(Activity context) {
        super(context, R.layout.item_star_sticky);
    }

    @Override
    protected void onBindDatas(ViewHolder holder, ItemStar data, int position) {
        bindStar(mContext, holder, R.id.item_star, data);
    }

    /**
     * The star's name and round picture; tapping the item view itemId opens the star's personal
     * page. Also binds the rows of CategoryStarStikyAdapter and StarChannelItemAdapter.
     */
    static void bindStar(final Context context, ViewHolder holder, int itemId, final ItemStar data) {
        holder.getTextView(R.id.star_name).setText(data.getName());
        GlideUtil.showRoundAsBitmapWithCenterCrop(context, data.getImage(), holder.getImageView(R.id.star_image));
        // A new listener replaces the previous one on every bind, so a recycled view always opens
        // the star it currently shows.
        holder.getView(itemId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PersonalActivity.class);
                // "star_id" and "star_name" are the same extra keys StarTopAdapter puts for
                // PersonalActivity.
                intent.putExtra("star_id", data.getId());
                intent.putExtra("star_name", data.getName());
                context.startActivity(intent);
            }
        });
    }

    /**
     * First row whose sort letter is the given one, or -1 if no star has it.
     */
    public int getPositionForSection(int section) {
        // This is a linear scan, and a null list gives -1. section is compared with a char, so
        // pass the letter's code: 'B' is 66.
        for (int i = 0; mDatas != null && i < mDatas.size(); i++) {
            // Only the first character of the sort letters counts.
            if (mDatas.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the first character's code, so 'A' gives 65. Rows must be sorted so
        // that equal letters are adjacent; otherwise the same letter shows several headers.
        return mDatas.get(position).getSortLetters().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_star_header, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header text is the row's whole sort letters string, while the header id uses only
        // its first character.
        ViewHolder.getViewHolder(holder.itemView).getTextView(R.id.header_name).setText(mDatas.get(position).getSortLetters());
    }
}
