// Stands in for Vitamio's MediaPlayer (io.vov.vitamio, not served): Android's own MediaPlayer with
// Vitamio's listener types.
package io.vov.vitamio;

public class MediaPlayer extends android.media.MediaPlayer {
    public static final int VIDEOQUALITY_HIGH = 16;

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
