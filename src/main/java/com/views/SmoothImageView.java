package com.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms between a thumbnail's rectangle on screen (setOriginalInfo) and its own
 * full bounds: transformIn grows from the thumbnail, transformOut shrinks back to it. The listener
 * gets STATE_TRANSFORM_IN (1) or STATE_TRANSFORM_OUT (2) when the animation ends.
 */
public class SmoothImageView extends ImageView {
    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;
    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mOriginalLocationX;
    private int mOriginalLocationY;
    private TransformListener mTransformListener;

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width, height and on-screen position of the thumbnail the picture was opened from.
     */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        // If this is never called, all four values stay 0, and the view animates from a zero-size
        // point at screen position 0,0.
        mOriginalWidth = width;
        mOriginalHeight = height;
        mOriginalLocationX = locationX;
        mOriginalLocationY = locationY;
    }

    public void transformIn() {
        startTransform(STATE_TRANSFORM_IN);
    }

    public void transformOut() {
        startTransform(STATE_TRANSFORM_OUT);
    }

    private void startTransform(final int state) {
        // Before the first layout the view is taken as filling the screen, as it does in the
        // full-screen preview.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        int[] location = new int[2];
        getLocationOnScreen(location);
        // For example, a 360px thumbnail on a 1080px view gives a scale of 0.333.
        final float scaleX = (float) mOriginalWidth / width;
        final float scaleY = (float) mOriginalHeight / height;
        // Removing the current translation gives the laid-out position, so a transform started
        // mid-animation still aims at the thumbnail.
        final float translateX = mOriginalLocationX - (location[0] - getTranslationX());
        final float translateY = mOriginalLocationY - (location[1] - getTranslationY());
        // With the pivot at top-left, scaling keeps that corner on the translated point, which
        // lines it up with the thumbnail's corner.
        setPivotX(0);
        setPivotY(0);
        // Out runs the same mapping backwards, from the full bounds to the thumbnail.
        ValueAnimator animator = state == STATE_TRANSFORM_IN ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        // 300 ms in both directions.
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 0 is the thumbnail's rectangle, 1 the view's own bounds.
                float f = (Float) animation.getAnimatedValue();
                // The X and Y scales are separate, so a thumbnail with a different aspect ratio
                // stretches the image during the animation.
                setScaleX(scaleX + (1 - scaleX) * f);
                setScaleY(scaleY + (1 - scaleY) * f);
                setTranslationX(translateX * (1 - f));
                setTranslationY(translateY * (1 - f));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mTransformListener != null) {
                    // This also fires when the animation is cancelled, because onAnimationEnd
                    // follows onAnimationCancel.
                    mTransformListener.onTransformComplete(state);
                }
            }
        });
        animator.start();
    }

    public void setOnTransformListener(TransformListener listener) {
        mTransformListener = listener;
    }

    public interface TransformListener {
        /**
         * @param mode STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT
         */
        void onTransformComplete(int mode);
    }
}
