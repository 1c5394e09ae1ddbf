// Stands in for Vitamio's MediaController (io.vov.vitamio, not served): a frame with no controls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
