// Stand-in for Vitamio's VideoView, which is not served: a SurfaceView that plays through the
// platform android.media.MediaPlayer (Robolectric's ShadowMediaPlayer under test) and answers the
// app's Vitamio listener types with an io.vov.vitamio.MediaPlayer wrapping that player.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Routes playback through one platform player made anew by each setVideoPath, whose listeners
 * forward to whichever Vitamio listeners are set when they fire, while mPrepared holds back
 * playback calls until onPrepared arrives.
 */
public class VideoView extends SurfaceView {
    private android.media.MediaPlayer mPlayer;
    private boolean mPrepared;
    private int mBufferPercent;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        final android.media.MediaPlayer player = new android.media.MediaPlayer();
        final MediaPlayer vitamioPlayer = new MediaPlayer(player);
        mPlayer = player;
        // A local file is all there; a stream reports its buffering through the platform listener.
        mBufferPercent = path.contains("://") && !path.startsWith("file://") ? 0 : 100;
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(vitamioPlayer);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(vitamioPlayer);
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                return mOnErrorListener != null && mOnErrorListener.onError(vitamioPlayer, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                mBufferPercent = percent;
            }
        });
        try {
            player.setDataSource(path);
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            // As a player would, the failure reaches the error listener later, not inside this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer == player && mOnErrorListener != null) {
                        mOnErrorListener.onError(vitamioPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    public void start() {
        // A start before preparation finishes does nothing in this stub, whereas Vitamio's
        // VideoView remembers it and starts playback once prepared.
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        // A seek before preparation is dropped here, while Vitamio's VideoView keeps it and seeks
        // once prepared.
        if (mPrepared) {
            mPlayer.seekTo((int) msec);
        }
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mPlayer != null ? mBufferPercent : 0;
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }
}
