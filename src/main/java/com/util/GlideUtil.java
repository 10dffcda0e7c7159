/*
 * Wraps Glide request chains in static one-call helpers that load a URL, or a resource id, into an
 * ImageView or a custom target. Each helper fixes its own mix of decode type (default drawable,
 * asBitmap or asGif), placeholder, disk cache strategy, scaling, thumbnail and animation, then
 * starts the load with into(). Every helper wraps its chain in try/catch(Exception), so a failure
 * while building or starting a request never reaches the caller. The *_FLAG strings choose the
 * disk cache strategy in the two showWithDiskFlag* methods, and animationObject supplies the
 * fade-in used by two bitmap helpers.
 */
package com.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galvitec.quyicun.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class GlideUtil {

    /**
     * Flag values compared with the flag argument of showWithDiskFlag and
     * showWithDiskFlagNoPlaceHolder; each one maps to one DiskCacheStrategy constant.
     */
    public static final String ALL_FLAG = "all_flag";//磁盘缓存策略---全部
    public static final String SOURCE_FLAG = "source_flag";//磁盘缓存策略---只缓存原始图片
    public static final String RESULT_FLAG = "result_flag";//磁盘缓存策略---只缓存最终的图像（即转换后的图像）
    public static final String NONE_FLAG = "none_flag";//不使用磁盘缓存

    /**
     * Plain load. item_default shows until the image arrives, and both the source and the
     * transformed image are cached on disk. dontAnimate makes the result replace the placeholder
     * without Glide's default crossfade.
     */
    public static void show(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Same as the three-argument show, but the listener is told when the load succeeds or fails.
     */
    public static void show(Context context, String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        try {
            Glide.with(context).load(url).listener(listener)
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Decodes to a static Bitmap and runs animationObject on the view when the image is set, so
     * the image fades from transparent to opaque over one second.
     */
    public static void showAsBitmap(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).
                    animate(animationObject)
                    .into(imageView);
        } catch (Exception e) {

        }
    }


    /**
     * override sets the size Glide decodes and transforms to, width by height pixels, in place of
     * the ImageView's measured size, so the load does not wait for layout.
     */
    public static void showAsBitmapWithWH(Context context, String url, ImageView imageView, int width, int height) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(width, height)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * 居中裁剪显示图片，先加载缩略图
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void showAsBitmapWithCenterCrop(Context context, String url, ImageView imageView) {
        // thumbnail(0.2f) starts a parallel load at 20% of the target size, so a 500x300 view
        // first gets a 100x60 version. SOURCE caches only the original download, so the center
        // crop is redone from it on a disk-cache hit.
        try {
            Glide.with(context).load(url)
                    .centerCrop()
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .thumbnail(0.2f)
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * item_round_default shows first. The bitmap is cached in both forms, a 20% thumbnail loads
     * alongside, and the final image fades in through animationObject.
     */
    public static void showRoundAsBitmapWithCenterCrop(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.item_round_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .animate(animationObject)
                    .thumbnail(0.2f)
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * No placeholder is given, so Glide has nothing to show on the view while the bitmap loads.
     */
    public static void showAsBitmapNoPlaceHolder(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Sets item_default as the placeholder and caches with ALL, which gives the same chain as the
     * three-argument show.
     */
    public static void showWithNoPlaceHolder(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .placeholder(R.mipmap.item_default)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Listener variant of the method above, with the same placeholder and ALL caching.
     */
    public static void showWithNoPlaceHolder(Context context, String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        try {
            Glide.with(context).load(url)
                    .placeholder(R.mipmap.item_default)
                    .listener(listener)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * centerCrop scales the image until it fills the ImageView and trims the overflow; ALL keeps
     * both the original and the cropped result on disk.
     */
    public static void showWithCenterCrop(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .placeholder(R.mipmap.item_default)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the three-argument overload, this one uses SOURCE caching: only the original is
     * stored, and the crop is recomputed from it.
     */
    public static void showWithCenterCrop(Context context, String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        try {
            Glide.with(context).load(url)
                    .listener(listener)
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .centerCrop()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * asGif makes the request fail, rather than fall back, when the data is not an animated GIF;
     * SOURCE keeps the original GIF bytes on disk.
     */
    public static void showWithGif(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .asGif()
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * asBitmap on GIF data gives a still image of its first frame, so the GIF is shown without
     * animating.
     */
    public static void showWithGifAsBitmap(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Listener variant of showWithGifAsBitmap; the listener is typed for a Bitmap result.
     */
    public static void showWithGifAsBitmap(Context context, String url, ImageView imageView, RequestListener<String, Bitmap> listener) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .placeholder(R.mipmap.item_default)
                    .listener(listener)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Same chain as the listener variant of showWithGifAsBitmap: item_default placeholder, SOURCE
     * caching and a Bitmap listener.
     */
    public static void showAsBitmapNoPlaceHolder(Context context, String url, ImageView imageView, RequestListener<String, Bitmap> listener) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .placeholder(R.mipmap.item_default)
                    .listener(listener)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }


    public static void showWithGif(Context context, String url, ImageView imageView, RequestListener<String, GifDrawable> listener) {
        try {
            Glide.with(context).load(url)
                    .asGif()
                    .listener(listener)
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Picks the disk cache strategy from flag. A value that matches no branch starts no load. A
     * null flag throws NullPointerException inside the try; it is swallowed, so nothing loads then
     * either.
     */
    public static void showWithDiskFlag(Context context, String url, ImageView imageView, String flag) {
        try {
            if (flag.equals(SOURCE_FLAG)) {
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        //缓存原始数据
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(imageView);
            } else if (flag.equals(RESULT_FLAG)) {
                // RESULT stores only the image after transformation and resizing, so a later
                // request at another size must fetch the source again.
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        //缓存最终的数据
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .into(imageView);
            } else if (flag.equals(ALL_FLAG)) {
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(imageView);
            } else if (flag.endsWith(NONE_FLAG)) {
                // This branch tests with endsWith, not equals, so "x_none_flag" lands here as well
                // as none_flag itself, and the disk cache is skipped entirely.
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageView);
            }

        } catch (Exception e) {

        }
    }

    /**
     * No placeholder or cache strategy is set, so Glide's defaults apply, and the given
     * BitmapImageViewTarget decides how the bitmap is put on its view.
     */
    public static void showWithTarget(Context context, String url, BitmapImageViewTarget bitmapImageViewTarget) {
        try {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .dontAnimate()
                    .into(bitmapImageViewTarget);
        } catch (Exception e) {

        }
    }

    /**
     * Same branch logic and chains as showWithDiskFlag, placeholder included, so unknown and null
     * flags behave the same way.
     */
    public static void showWithDiskFlagNoPlaceHolder(Context context, String url, ImageView imageView, String flag) {
        try {
            if (flag.equals(SOURCE_FLAG)) {
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        //缓存原始数据
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(imageView);
            } else if (flag.equals(RESULT_FLAG)) {
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        //缓存最终的数据
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .into(imageView);
            } else if (flag.equals(ALL_FLAG)) {
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(imageView);
            } else if (flag.endsWith(NONE_FLAG)) {
                Glide.with(context).load(url)
                        .placeholder(R.mipmap.item_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Delivers a fit-center scaled Bitmap to simpleTarget rather than to a view, so the caller
     * receives it in the target's callback; a failure here prints its stack trace.
     */
    public static void getBitmapFromUrl(Context context, String url, SimpleTarget simpleTarget) {
        try {
            Glide.with(context).load(url)
                    .asBitmap()
                    .fitCenter()
                    .into(simpleTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * id goes to load(int), so Glide loads the Android resource with that id; SOURCE caches its
     * raw bytes.
     */
    public static void showDrawableGif(Context context, int id, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(id)
                    .placeholder(R.mipmap.item_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showBlurImage(Context context, String url, ImageView imageView,
                                     int radius){

        try {
            // radius goes to BlurTransformation as its blur radius; no placeholder or cache
            // strategy is set, so Glide's defaults apply.
            Glide.with(context).load(url)
                    .bitmapTransform(new BlurTransformation(context,radius))
                    .into(imageView);
        }catch (Exception e){

        }
    }


    // 淡入动画
    private static ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {

        // Alpha is set to 0 first, so the fade starts fully transparent even if the view was
        // already visible; the animator then raises it to 1 over 1000 ms.
        @Override
        public void animate(View view) {
            view.setAlpha(0);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(1000);
            fadeAnim.start();
        }
    };
}
