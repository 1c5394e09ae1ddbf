/*
 * Groups the scene, parent size, screenshot service, inflater, animation and preview that an
 * animation layout is built from.
 */
package com.ku6.duanku.ui.preview;

import android.view.LayoutInflater;

import com.ku6.duanku.multimedia.MMAnimation;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.service.ScreenShotService;

public class AnimParamsBean {
    MMScene scene;
    int parentWidth;
    int parentHeight;
    ScreenShotService screenShotService;
    LayoutInflater inflater;
    MMAnimation animation;
    Preview preview;
}
