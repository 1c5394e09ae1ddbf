// Stands in for the player frame the code imports from Vitamio's widget package (io.vov.vitamio, not
// served); it is used as CenterLayout is.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoFrameLayout extends CenterLayout {

    public VideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
