// Stands in for Vitamio (io.vov.vitamio, an FFmpeg player whose native libraries are not served):
// playback goes to android.media.MediaPlayer, so there are no libraries to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
