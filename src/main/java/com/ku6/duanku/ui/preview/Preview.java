/*
 * Plays the project's scenes one after another inside a 16:9 frame. onMeasure works out an
 * even-sized preview area and saves the first non-zero size to shared preferences. play builds a
 * ScenesPlay, held in a static field shared by all instances, which reads the animation queue from
 * the MMProject given to setProject. For each scene it inflates one AnimationLayoutPlay, picked by
 * the scene's template marker, and moves to the next scene when that layout reports onFinish.
 * ScenesPlay writes PreviewState as it runs, callers set AnimationState for beforePlay to read,
 * and the OnLastImageListener is called without a null check, so it must be set before playing.
 */
package com.ku6.duanku.ui.preview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMAnimation;
import com.ku6.duanku.multimedia.MMProject;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.service.ScreenShotService;
import com.ku6.duanku.util.InitResource;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;

import java.util.List;

public class Preview extends FrameLayout {
    private final String TAG = Preview.class.getSimpleName();
    private int mPreviewLayoutWidth;
    private int mPreviewLayoutHeight;
    /**
     * MMProject，预览数据均由此获取
     */
    private MMProject mProject;
    private static ScenesPlay scenesPlay = null;
    private PreviewState previewState = PreviewState.STOP;
    private AnimationState animationState = AnimationState.STOP;
    private LayoutInflater mInflater;
    private int measureCount = 0;
    private OnLastImageListener mOnLastImageListener;

    public Preview(Context context) {
        super(context);
        init();
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is derived from the raw width before any rounding, then both are rounded up to
        // even; for example, width 1080 gives 9720 / 16 = 607, which becomes 608.
        int height = (parentWidth * 9) / 16;
        //宽高取偶数
        if (parentWidth % 2 != 0) {
            parentWidth = parentWidth + 1;
        }
        if (height % 2 != 0) {
            height = height + 1;
        }
        mPreviewLayoutWidth = parentWidth;
        mPreviewLayoutHeight = height;
        // Only the very first measure pass can save the size, because the count goes up even when
        // nothing is saved; if that first pass has zero size, no size is ever stored.
        if (measureCount == 0 && mPreviewLayoutWidth != 0 && mPreviewLayoutHeight != 0) {
            SharedPreferencesUtil.saveIntSharedPreference(getContext(), "previewWidth", mPreviewLayoutWidth);
            SharedPreferencesUtil.saveIntSharedPreference(getContext(), "previewHeight", mPreviewLayoutHeight);
        }
        measureCount++;
        setMeasuredDimension(parentWidth, height);
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
    }

    public void setProject(MMProject project) {
        this.mProject = project;
    }

    /**
     * Tears down the shared ScenesPlay and clears it. A layout whose animation has started but not
     * ended is force-stopped. Otherwise the caller-set AnimationState decides: START logs the
     * layout status and then force-stops, and STOP uses the regular stop. Every branch returns, so
     * the loop only repeats while none of the conditions hold, re-reading them each time.
     */
    public void beforePlay() {
        if (scenesPlay != null) {
            do {
                if (scenesPlay.hasAnimStarted() && !scenesPlay.hasAnimEnded()) {
                    scenesPlay.forceStop();
                    scenesPlay = null;
                    return;
                } else if (getAnimationState() == AnimationState.START) {
                    scenesPlay.getAnimStatus();
                    scenesPlay.forceStop();
                    scenesPlay = null;
                    return;
                } else if (getAnimationState() == AnimationState.STOP) {
                    scenesPlay.stop();
                    scenesPlay = null;
                    return;
                }
            } while (true);
        }
    }

    /**
     * Creating the ScenesPlay starts the first scene at once, so setProject and the last-image
     * listener must already be set. beforePlay is where an earlier ScenesPlay is stopped and
     * cleared.
     */
    public void play(ScreenShotService screenShotService, String subjectText) {
        setBackgroundColor(Color.parseColor(getResources().getString(R.color.black)));
        LogUtil.i(TAG, "play--->mPreviewLayoutWidth:" + mPreviewLayoutWidth + "; mPreviewLayoutHeight:" + mPreviewLayoutHeight + "; width:" + getWidth() + "; Height:" + getHeight());
        scenesPlay = new ScenesPlay(screenShotService, subjectText);
    }

    /**
     * Unlike beforePlay, this keeps the scenesPlay reference, so resume and pause still reach it
     * afterwards.
     */
    public void stop() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (scenesPlay != null) {
            scenesPlay.stop();
        } else {
            LogUtil.i(TAG, "scentPlay.stop(). exception...scentPlay is null--->");
        }
    }

    /**
     * Requires play to have run, since scenesPlay is dereferenced without a check; the same holds
     * for pause.
     */
    public void resume() {
        scenesPlay.resume();
    }

    public void pause() {
        scenesPlay.pause();
    }

    /**
     * previewState is written from ScenesPlay's animation callbacks as well as from callers, so
     * its accessors are synchronized.
     */
    public synchronized PreviewState getPreviewState() {
        return this.previewState;
    }

    public synchronized void setPreviewState(PreviewState previewState) {
        this.previewState = previewState;
    }

    public AnimationState getAnimationState() {
        return this.animationState;
    }

    public void setAnimationState(AnimationState animationState) {
        this.animationState = animationState;
    }

    public void setLastImageListener(OnLastImageListener listener) {
        this.mOnLastImageListener = listener;
    }

    /**
     * 播放最后一张图片开始 和 结束 监听
     */
    public interface OnLastImageListener {
        /**
         * 预览播放最后一张图片开始
         */
        void onLastOneImageStart(MMScene mmScene);

        /**
         * 预览播放最后一张图片结束
         */
        void onLastOneImageEnd();
    }


    public enum AnimationState {
        START, PAUSE, RESUME, STOP;
    }

    public enum PreviewState {
        START, PAUSE, RESUME, STOP
    }

    /**
     * Drives one run through the scene queue. currentPlayIndex selects the scene in mSceneList,
     * and layoutPlay holds the layout now playing; this object registers as that layout's listener
     * so that each onFinish advances the index.
     */
    private class ScenesPlay implements AnimationLayoutPlay.OnAnimationListener {
        private AnimationLayoutPlay layoutPlay = null;
        private List<MMScene> mSceneList;
        private MMAnimation mmAnimation;
        private int currentPlayIndex = 0;
        private long totalTime;
        private long singleLayoutTime;
        private String mSubjectText;
        private ScreenShotService mScreenShotService;

        public ScenesPlay(ScreenShotService screenShotService, String subjectText) {
            this.currentPlayIndex = 0;
            if (Preview.this.getChildCount() > 0) {
                Preview.this.removeAllViews();
            }
            if (layoutPlay != null) {
                layoutPlay.clean();
            }
            mScreenShotService = screenShotService;
            mSubjectText = subjectText;
            // Start time of the whole run, used when cleanLayoutAndPlayScene logs the total
            // duration after the last scene.
            totalTime = System.currentTimeMillis();
            LogUtil.i2(TAG, "预览时间--->总时间开始：" + (int) (MMProjectUtil.getInstance(getContext()).getProject().animationInfo.animationTotalDuration * 1000));
            mmAnimation = mProject.animationInfo;
            mSceneList = mmAnimation.animationQueue;
            for (MMScene scene : mSceneList) {
                for (int i = 0; i < scene.imageArray.size(); i++) {
                    UserSelectImage usi = scene.imageArray.get(i);
                    LogUtil.i(TAG, "ScenesPlay--->" + "path:" + usi.getPath() + ";" + "width:" + usi.getWidth() + ";" + "height:" + usi.getHeight());
                }
            }
            // Starts scene 0; each later scene is started from onFinish.
            cleanLayoutAndPlayScene("ScenePlay()");
        }

        private void sceneChoiceLayoutAndPlay(final MMScene mmScene) {
            LogUtil.i2(TAG, "====================================================================================================");
            LogUtil.i2(TAG, "预览时间--->单个layout:播放开始(*+*):" + mmScene.animationDuration + "; 选择的模板是--->" + mmScene.templateMarker + mmScene.animationInID + "; 当前index--->" + currentPlayIndex + ";图片个数:" + mmScene.imageArray.size());
            singleLayoutTime = System.currentTimeMillis();
            long initTime = System.currentTimeMillis();
            // The bean carries the preview size computed in onMeasure, so each layout is sized to
            // the even 16:9 area.
            AnimParamsBean bean = new AnimParamsBean();
            bean.preview = Preview.this;
            bean.inflater = mInflater;
            bean.scene = mmScene;
            bean.animation = mmAnimation;
            bean.parentWidth = mPreviewLayoutWidth;
            bean.parentHeight = mPreviewLayoutHeight;
            bean.screenShotService = mScreenShotService;
            // The layout class comes from the string that InitResource.layoutMap stores for the
            // scene's template marker; only these six values are handled.
            if (InitResource.layoutMap.get(mmScene.templateMarker).equals("one")) {
                layoutPlay = new AnimationLayoutOne(bean);
            } else if (InitResource.layoutMap.get(mmScene.templateMarker).equals("onehalf")) {
                layoutPlay = new AnimationLayoutOneHalf(bean);
            } else if (InitResource.layoutMap.get(mmScene.templateMarker).equals("onehalf_g")) {
                layoutPlay = new AnimationLayoutOneHalf_G(bean);
            } else if (InitResource.layoutMap.get(mmScene.templateMarker).equals("onehalf_d")) {
                layoutPlay = new AnimationLayoutOneHalf_D(bean);
            } else if (InitResource.layoutMap.get(mmScene.templateMarker).equals("oneandahalf")) {
                layoutPlay = new AnimationLayoutOneAndAHalf(bean);
            } else if (InitResource.layoutMap.get(mmScene.templateMarker).equals("onethird")) {
                layoutPlay = new AnimationLayoutOneThird(bean);
            }
            layoutPlay.setmSubjectText(mSubjectText);
            /**
             * 将每一个布局view加入到预览窗口中，并且设置播放监听（播放结束后播放下一个）
             */
            addView(layoutPlay.getView());
            layoutPlay.setOnAnimationListener(this);
            // The first and last scenes play without a watermark, and only the first sets the
            // cover subject. With a single scene, index 0 is also the last, so only this branch
            // runs: the listener is told, the watermark is off, and no cover subject is set.
            if (currentPlayIndex == mSceneList.size() - 1) {
                mOnLastImageListener.onLastOneImageStart(mmScene);
                layoutPlay.setNeedWaterMark(false);
            } else if (currentPlayIndex == 0) {
                layoutPlay.setNeedWaterMark(false);
                layoutPlay.setNeedCoverSubject(true);
            }
            layoutPlay.onAnimLayoutPlay();
            LogUtil.i2(TAG, "预览时间--->单个layout:初始化以及开始播放(*+*):" + (System.currentTimeMillis() - initTime) + ";templateid:" + layoutPlay.getTemplateID());
            LogUtil.i(TAG, "sceneChoiceLayoutAndPlay---[" + currentPlayIndex + "]->width:" + Preview.this.getWidth() + ";Height:" + Preview.this.getHeight());
        }

        /**
         * 检测子view数，并清除对象和播放下一个布局view
         */
        private void cleanLayoutAndPlayScene(String from) {
            LogUtil.i(TAG, "cleanLayoutAndPlayScene--->from:" + from + "list.size:" + mSceneList.size() + ";currentPlayIndex:" + currentPlayIndex);
            // Ends the run once the index passes the end. For example, with 3 scenes, onFinish
            // after index 2 raises it to 3, and 3 is not less than the size, so the state becomes
            // STOP and onLastOneImageEnd fires.
            if (mSceneList.size() > currentPlayIndex) {
                if (Preview.this.getChildCount() > 0) {
                    LogUtil.i(TAG, "--->cleanLayoutAndPlayScene: " + Preview.this.getChildCount());
                    Preview.this.removeAllViews();
                }
                // The previous layout is cleaned and detached only when the new index is not the
                // last; on entering the last scene it is just replaced by the new one.
                if (layoutPlay != null && currentPlayIndex != mSceneList.size() - 1) {
                    layoutPlay.clean();
                    layoutPlay.setOnAnimationListener(null);
                    layoutPlay = null;
                }
                Preview.this.setPreviewState(PreviewState.START);
                sceneChoiceLayoutAndPlay(mSceneList.get(currentPlayIndex));
            } else {
                Preview.this.setPreviewState(PreviewState.STOP);
                mOnLastImageListener.onLastOneImageEnd();
                LogUtil.i2(TAG, "预览时间--" + "已播放完毕" + "-->总时间播放完成：" + (System.currentTimeMillis() - totalTime));
            }
        }

        @Override
        public void onFinish() {
            LogUtil.i2(TAG, "预览时间--->单个layout:播放结束:" + (System.currentTimeMillis() - singleLayoutTime));
            LogUtil.i2(TAG, "====================================================================================================");
            // STOP is set by stop() before it winds a layout down, so a finish callback that
            // arrives afterwards resets the index instead of starting the next scene.
            if (Preview.this.getPreviewState() == PreviewState.STOP) {
                currentPlayIndex = 0;
                Preview.this.setPreviewState(PreviewState.STOP);
            } else {
                currentPlayIndex++;
                if (mSceneList.size() > 0) {
                    cleanLayoutAndPlayScene("onFinish");
                }
            }
        }

        public void resume() {
            Preview.this.setPreviewState(PreviewState.RESUME);
            layoutPlay.onAnimLayoutResume();
        }

        public void pause() {
            Preview.this.setPreviewState(PreviewState.PAUSE);
            layoutPlay.onAnimLayoutPause();
        }

        /**
         * The state is set to STOP before the layout is stopped, so any onFinish it triggers takes
         * the reset path rather than advancing.
         */
        public void stop() {
            Preview.this.setPreviewState(PreviewState.STOP);
            layoutPlay.resume();
            layoutPlay.onAnimLayoutStop();
            layoutPlay.clean();
            if (Preview.this.getChildCount() > 0) {
                Preview.this.removeAllViews();
            }
        }

        public void getAnimStatus() {
            LogUtil.e2(TAG, "--->当前第几个场景:" + currentPlayIndex + ";模板：" + (layoutPlay.getTemplateID()));
            layoutPlay.onAnimLayoutStatus();
        }

        /**
         * hasAnimStarted and hasAnimEnded report on the current layout only; beforePlay uses them
         * to choose between forceStop and stop.
         */
        public boolean hasAnimStarted() {
            return layoutPlay.hasAnimStarted();
        }

        public boolean hasAnimEnded() {
            return layoutPlay.hasAnimEnded();
        }

        /**
         * Unlike stop, this leaves previewState unchanged and does not call clean on the layout.
         */
        public void forceStop() {
            layoutPlay.resume(); // ends the threads a pause started, as stop() does
            layoutPlay.onForceStop();
            if (Preview.this.getChildCount() > 0) {
                Preview.this.removeAllViews();
            }
        }
    }

}
