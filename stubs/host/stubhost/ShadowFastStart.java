// Stands in for libfaststart.so, the native side of com.ku6.duanku.encode.FastStart, on the Robolectric
// host: jcodec writes a copy of the MP4 with its moov index before the media data.
package stubhost;

import com.ku6.duanku.encode.FastStart;

import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.movtool.Flatten;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(FastStart.class)
public class ShadowFastStart {

    /**
     * Being empty, it makes Robolectric run none of FastStart's static initializer.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int faststart(String inFile, String outFile) {
        try {
            new Flatten().flatten(MP4Util.createRefFullMovieFromFile(new File(inFile)), new File(outFile));
            return 0;
        } catch (IOException | RuntimeException e) {
            new File(outFile).delete();
            return -1;
        }
    }
}
