// Stands in for Vitamio's VideoView (io.vov.vitamio, an FFmpeg player not served): playback goes to
// Android's MediaPlayer, shown on this SurfaceView once its surface exists. Positions are long ms, as
// in Vitamio. After stopPlayback, start or seekTo opens the video again.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int VIDEO_LAYOUT_SCALE = 1;
    private Uri mUri;
    private MediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(player);
            }
            if (mSeekWhenPrepared != 0) {
                player.seekTo((int) mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            if (mStartWhenPrepared) {
                player.start();
                mStartWhenPrepared = false;
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(player);
            }
        });
        player.setOnErrorListener((mp, what, extra) ->
                mOnErrorListener != null && mOnErrorListener.onError(player, what, extra));
        try {
            player.setDataSource(getContext(), mUri);
            // Prepares even before a surface exists, where Vitamio's VideoView waits for one;
            // surfaceCreated attaches the display later.
            if (mHolder != null) {
                player.setDisplay(mHolder);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Told from the main loop, as a player's errors are, once the screen has set its listeners;
            // left unhandled there, playback ends as at completion, as Android's MediaPlayer does.
            post(() -> {
                if ((mOnErrorListener == null || !mOnErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
                        && mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(player);
                }
            });
        }
    }

    /** Opens the video again if it was stopped; true once it can play. */
    private boolean isPrepared() {
        if (mPlayer == null) {
            openVideo();
        }
        return mPrepared;
    }

    public void setVideoQuality(int quality) {
        // Android's MediaPlayer has no quality setting.
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setMediaController(MediaController controller) {
        // The stand-in controller has no controls to attach.
    }

    public void start() {
        if (isPrepared()) {
            mPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long msec) {
        if (isPrepared()) {
            mPlayer.seekTo((int) msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    /** Only VIDEO_LAYOUT_SCALE is used: the largest size with the video's aspect that fits the screen. */
    public void setVideoLayout(int layout, float aspectRatio) {
        // Ignores layout, so every call scales to fit, whereas Vitamio's VideoView also stretches,
        // zooms or keeps the original size for its other layout values.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (!mPrepared || lp == null || mPlayer.getVideoHeight() == 0) {
            return;
        }
        float ratio = aspectRatio > 0 ? aspectRatio : (float) mPlayer.getVideoWidth() / mPlayer.getVideoHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean wide = ratio > (float) dm.widthPixels / dm.heightPixels;
        lp.width = wide ? dm.widthPixels : (int) (dm.heightPixels * ratio);
        lp.height = wide ? (int) (dm.widthPixels / ratio) : dm.heightPixels;
        setLayoutParams(lp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Keeps the player and its position, where Vitamio's VideoView releases the player once
        // its surface is destroyed.
        mHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
