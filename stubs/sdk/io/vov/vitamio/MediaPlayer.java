// Stand-in for Vitamio's MediaPlayer, which is not served: the player object and listener types
// that io.vov.vitamio.widget.VideoView hands to the app, wrapping the platform android.media.MediaPlayer.
package io.vov.vitamio;

import android.view.SurfaceHolder;

public class MediaPlayer {
    private final android.media.MediaPlayer mPlayer;

    public MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void reset() {
        mPlayer.reset();
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
