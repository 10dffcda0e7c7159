/*
 * Puts Vitamio's VideoView behind the same MyVideoView interface. Its listener setters cast to
 * io.vov.vitamio.MediaPlayer listener types, so platform listeners fail with ClassCastException.
 * All sizing goes through MyVideoView_Android's static helpers.
 */
package com.player;

import android.content.Context;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * 软解码播放器：Vitamio 的 VideoView，监听器为 io.vov.vitamio.MediaPlayer 的类型。
 */
public class MyVideoView_Vitamio extends VideoView implements MyVideoView {

    public MyVideoView_Vitamio(Context context) {
        super(context);
    }

    /**
     * Vitamio's seekTo takes a long, so the interface's int position is widened here.
     */
    @Override
    public void seekTo(int position) {
        super.seekTo((long) position);
    }

    /**
     * The caller must pass Vitamio listener types to these three setters, not platform ones.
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
     * 视频画面的尺寸，作为 Surface 缓冲区大小；播放器回到铺满容器（100%）
     */
    @Override
    public void setSizeParams(int width, int height) {
        // A zero dimension keeps the buffer size, and the layout always returns to MATCH_PARENT.
        MyVideoView_Android.setSize(this, width, height);
    }

    /**
     * 把播放器调整为 width x height；forceLandscape 时按横屏摆放（长边为宽）
     */
    @Override
    public void setVideoScale(int width, int height, boolean forceLandscape) {
        MyVideoView_Android.setScale(this, width, height, forceLandscape);
    }
}
