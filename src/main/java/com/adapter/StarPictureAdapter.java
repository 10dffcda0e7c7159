/*
 * Binds star pictures into a two-column load-more list whose image heights follow each picture's
 * own aspect ratio. Tapping an image records its on-screen position and size. It then opens
 * PreviewPictureActivity with that data, the tapped position and the fragment's full picture list,
 * with the default transition turned off.
 */
package com.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.entity.StarPicture;
import com.quarevex.StarPictureFragment;
import com.galvitec.quyicun.PreviewPictureActivity;
import com.galvitec.quyicun.R;
import com.lanvoZo.LoadMoreAdapter;
import com.lanvoZo.ViewHolder;
import com.util.GlideUtil;
import com.util.ViewUtil;

import java.io.Serializable;

public class StarPictureAdapter extends LoadMoreAdapter<StarPicture> {


    private StarPictureFragment fragment;

    private LinearLayout.LayoutParams layoutParams;
    private int item_width;

    public StarPictureAdapter(StarPictureFragment fragment) {
        super(fragment.getActivity(), R.layout.item_star_pic);
        this.fragment = fragment;
        // Two columns after taking 20 px off the screen width: a 1080 px screen gives (1080-20)/2
        // = 530 px per image.
        item_width = (ViewUtil.getScreenWidth(fragment.getContext()) - 20) / 2;
    }


    @Override
    protected void onBindDatas(ViewHolder holder, final StarPicture data, final int position) {
        final ImageView iconView = holder.getImageView(R.id.item_image);
        layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = item_width;
        // Height keeps the picture's ratio: 600 wide by 900 tall gives 530*900/600 = 795. The
        // multiplication comes before the integer division. A pic_width of 0 throws
        // ArithmeticException.
        layoutParams.height = item_width * data.getPic_height() / data.getPic_width();
        GlideUtil.showAsBitmap(mContext,data.getPic_url(),iconView);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreview(iconView,position);
            }
        });
    }

    private void goToPreview(View v, int position) {
        // The image's screen x and y, width and height go into the anim_data bundle under the four
        // keys below.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int y = location[1];
        Bundle anim = new Bundle();
        anim.putInt("INTENT_IMAGE_X_TAG", location[0]);
        anim.putInt("INTENT_IMAGE_Y_TAG", y);
        anim.putInt("INTENT_IMAGE_W_TAG", v.getWidth());
        anim.putInt("INTENT_IMAGE_H_TAG", v.getHeight());
        Intent intent = new Intent();
        intent.setClass(mContext, PreviewPictureActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("anim_data",anim);
        // The cast picks putExtra's Serializable overload and fails at run time if the returned
        // list is not Serializable.
        intent.putExtra("images", (Serializable) fragment.getPicLists());
        mContext.startActivity(intent);
        // Passing 0 and 0 replaces the default enter and exit animations with none.
        mContext.overridePendingTransition(0, 0);
    }

}
