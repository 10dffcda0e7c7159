/*
 * Puts the platform VideoView behind the MyVideoView interface. The listener setters take Object
 * and cast it to the android.media.MediaPlayer listener types, so the caller must pass those
 * types. The package-level static helpers setSize and setScale hold all the sizing logic, and
 * MyVideoView_Vitamio calls them too, so both players size the same way.
 */
package com.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * 系统解码播放器：平台 VideoView，监听器为 android.media.MediaPlayer 的类型。
 */
public class MyVideoView_Android extends VideoView implements MyVideoView {

    public MyVideoView_Android(Context context) {
        super(context);
    }

    /**
     * All three listener setters cast without checking, so a listener of another type, such as a
     * Vitamio one, fails here with ClassCastException.
     */
    @Override
    public void setOnCompletionListener(Object playCompletionHandler) {
        super.setOnCompletionListener((MediaPlayer.OnCompletionListener) playCompletionHandler);
    }

    @Override
    public void setOnErrorListener(Object onErrorListener) {
        super.setOnErrorListener((MediaPlayer.OnErrorListener) onErrorListener);
    }

    @Override
    public void setOnPreparedListener(Object playPreparedListener) {
        super.setOnPreparedListener((MediaPlayer.OnPreparedListener) playPreparedListener);
    }

    /**
     * 视频画面的尺寸，作为 Surface 缓冲区大小；播放器回到铺满容器（100%），缩放另由 setVideoScale 设定
     */
    @Override
    public void setSizeParams(int width, int height) {
        setSize(this, width, height);
    }

    /**
     * A zero or negative dimension skips setFixedSize and keeps the current buffer size. The
     * layout is reset to MATCH_PARENT every time, with forceLandscape false, so the two -1 values
     * are never swapped.
     */
    static void setSize(SurfaceView view, int width, int height) {
        if (width > 0 && height > 0) {
            view.getHolder().setFixedSize(width, height);
        }
        setScale(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    /**
     * 把播放器调整为 width x height；forceLandscape 时按横屏摆放（长边为宽）
     */
    @Override
    public void setVideoScale(int width, int height, boolean forceLandscape) {
        setScale(this, width, height, forceLandscape);
    }

    /**
     * With forceLandscape, a portrait size is turned sideways, so 720x1280 becomes 1280x720, while
     * 1280x720 is kept as it is. Without it, the sizes are used unchanged.
     */
    static void setScale(android.view.View view, int width, int height, boolean forceLandscape) {
        if (forceLandscape && width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        // An existing params object is reused, so its subclass type and fields such as margins or
        // gravity stay. A new plain LayoutParams is built only when the view has none.
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
