/*
 * Defines the video view operations the player relies on: playback control, the video source,
 * listeners and sizing. The listeners are typed as Object, so their concrete types are set by each
 * implementation, not by this interface.
 */
package com.player;

import android.view.SurfaceHolder;
import android.view.ViewGroup;

public interface MyVideoView {
	
	public int getBufferPercentage() ;

	public void pause();

	public boolean isPlaying() ;

	public void seekTo(int position);

	public void stopPlayback();

	public void start();

	public void setVideoPath(String mVideoPath);

	public void setOnCompletionListener(Object playCompletionHandler);

	public void setOnErrorListener(Object onErrorListener);

	public void setOnPreparedListener(Object playPreparedListener);

	public void setLayoutParams(ViewGroup.LayoutParams layoutParams);

	public SurfaceHolder getHolder();

	public void setVideoScale(int width, int height, boolean forceLandscape);

	public void setSizeParams(int width, int height);

	public int getWidth();

}
