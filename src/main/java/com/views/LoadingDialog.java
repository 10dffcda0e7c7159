/*
 * A Dialog whose layout and icon are bound in the constructor. show starts the rotation only after
 * the dialog is shown, and dismiss clears the animation before closing.
 */
package com.views;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvitec.quyicun.R;

/**
 * Modal loading dialog: a rotating loading icon that the user cannot dismiss by touching outside.
 */
public class LoadingDialog extends Dialog {
    private ImageView mLoadingIcon;

    public LoadingDialog(Context context) {
        this(context, R.style.loading_dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        mLoadingIcon = (ImageView) findViewById(R.id.iv_load_icon);
        // Only touches outside are ignored; the Back key can still cancel, since cancelable keeps
        // the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // A new animation is loaded on each show, so showing again restarts the rotation from the
        // beginning.
        mLoadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading));
    }

    @Override
    public void dismiss() {
        mLoadingIcon.clearAnimation();
        super.dismiss();
    }
}
