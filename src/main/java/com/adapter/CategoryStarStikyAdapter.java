/*
 * Flattens a list of categories into one row per star for a RecyclerView with sticky headers.
 * setDatas builds two parallel lists, the stars and each star's category index, and replaces the
 * category list; every later call reads those three lists by position. Rows are bound through
 * StarStikyAdapter.bindStar. The sticky header library groups neighbouring rows that share a
 * header id, so each category's stars appear under one header showing the category name.
 */
package com.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.entity.ItemCategoryStar;
import com.entity.ItemStar;
import com.galvitec.quyicun.R;
import com.lanvoZo.ViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stars of every category one after another, each category under its sticky name header;
 * tapping a row opens the star's personal page.
 */
public class CategoryStarStikyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Kept so a header can look up its category's name from the index stored for each row.
     */
    private List<ItemCategoryStar> mCategories = new ArrayList<>();
    // One entry per row: the star, and the index of its category (the row's header id).
    private List<ItemStar> mStars = new ArrayList<>();
    /**
     * Always the same length as mStars, because setDatas adds to both lists in the same step.
     */
    private List<Integer> mCategoryIndexes = new ArrayList<>();

    public CategoryStarStikyAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Example: category A with 2 stars and B with 1 give mStars [a1, a2, b1] and mCategoryIndexes
     * [0, 0, 1]. A category with no stars adds no row, so it never gets a header. Fresh lists are
     * built rather than cleared, and then the whole adapter is redrawn.
     */
    public void setDatas(List<ItemCategoryStar> categories) {
        mCategories = categories;
        mStars = new ArrayList<>();
        mCategoryIndexes = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            for (ItemStar star : categories.get(i).getItemStar()) {
                mStars.add(star);
                mCategoryIndexes.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mStars.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; child views
        // are found later through the library ViewHolder tied to itemView.
        return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_star_sticky, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StarStikyAdapter.bindStar(mContext, ViewHolder.getViewHolder(viewHolder.itemView), R.id.item_star, mStars.get(position));
    }

    @Override
    public long getHeaderId(int position) {
        // The category index serves as the header id, so rows with equal ids share one sticky
        // header; this works because setDatas keeps each category's stars next to each other.
        return mCategoryIndexes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_star_header, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Maps the row back to its category and shows that category's name.
        ViewHolder.getViewHolder(holder.itemView).getTextView(R.id.header_name)
                .setText(mCategories.get(mCategoryIndexes.get(position)).getName());
    }
}
