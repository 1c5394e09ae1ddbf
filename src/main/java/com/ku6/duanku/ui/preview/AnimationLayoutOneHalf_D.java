/*
 * Plays a two-image preview scene: the first image fills a background view that runs the
 * template's "View" animation, and the second sits in a right-hand view that runs "ImageView1".
 * getViewFromXML sizes the frame from stored preview dimensions. onAnimLayoutPlay loads both
 * cached bitmaps and starts both animations, and the pause, resume, stop, status and end hooks act
 * on whichever animations are still held. Only anim1 carries the listener and answers the started
 * and ended queries, and clean recycles both bitmaps before the base cleanup.
 */
package com.ku6.duanku.ui.preview;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.util.InitResource;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;

import java.util.Map;

public class AnimationLayoutOneHalf_D extends AnimationLayoutPlay {

    private final String TAG = AnimationLayoutOneHalf_D.class.getSimpleName();
    /**
     * Bitmap of the scene's first image, shown in the background view; clean() recycles it and
     * nulls it.
     */
    private Bitmap bm_view;
    /**
     * Bitmap of the scene's second image, shown in the right-hand view.
     */
    private Bitmap bm1;
    /**
     * Animation of the right-hand image and the only one with a listener; once the end hook nulls
     * it, hasAnimStarted and hasAnimEnded return false.
     */
    private Animation anim1;
    /**
     * Animation of the background view; onAnimLayoutStop nulls it, so a later end hook skips
     * clearing that view.
     */
    private Animation viewAnim;
    private ImageView imgView1;
    private ImageView bgImgView;

    public AnimationLayoutOneHalf_D(AnimParamsBean paramsBean) {
        super(paramsBean);
    }

    @Override
    protected ViewGroup getViewFromXML(LayoutInflater mInflater) {
        ViewGroup view = (ViewGroup) mInflater.inflate(
                R.layout.anim_layout_onehalf_d, null);
        int previewWidth = SharedPreferencesUtil.getIntSharedPreference(
                mCtx, "previewWidth", 0);
        int previewHeight = SharedPreferencesUtil.getIntSharedPreference(
                mCtx, "previewHeight", 0);
        FrameLayout imgLayout = (FrameLayout) view
                .findViewById(R.id.anim_onehalf_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        imgLayout.setLayoutParams(params);
        return view;
    }

    @Override
    protected void onAnimLayoutPlay() {
        LogUtil.i(TAG, "onAnimLayoutPlay--->play---width:" + mPreviewLayoutWidth + ";height:" + mPreviewLayoutHeight);
        // The scene duration is in seconds and is turned into milliseconds only for the log below,
        // e.g. 2.5 becomes 2500.
        long duration = (long) (mScene.animationDuration * 1000.0F);
        // Maps slot names to animation resource ids for this template; it must hold "View" and
        // "ImageView1", because a missing key fails when its value is unboxed below.
        Map<String, Integer> animTempletRelationMap = InitResource.animMap
                .get(getTemplateID());
        // The scene must carry at least two images: index 0 goes to the background and index 1 to
        // the right-hand view.
        UserSelectImage userSelectImage0 = mScene.imageArray.get(0);
        UserSelectImage userSelectImage1 = mScene.imageArray.get(1);
        LogUtil.i(TAG, "onAnimLayoutPlay--->play1:" + ";mLayout.getWidth: " + mLayout.getWidth() + ";mLayout.getHeight: " + mLayout.getHeight() + ";duration: " + duration + ";orign duration: " + mScene.animationDuration);
        LogUtil.i(TAG, "onAnimLayoutPlay--->play2:" + userSelectImage0.getPath() + ";orign UserSelectImage width: " + userSelectImage0.getWidth() + ";orign UserSelectImage height: " + userSelectImage0.getHeight());
        LogUtil.i(TAG, "onAnimLayoutPlay--->play3:" + userSelectImage1.getPath() + ";orign UserSelectImage width: " + userSelectImage1.getWidth() + ";orign UserSelectImage height: " + userSelectImage1.getHeight());

        long bmTime = System.currentTimeMillis();

        // Cache keys differ per class and per slot, so each slot's bitmap is looked up on its own.
        bm_view = getBitmapFromCache("AnimationLayoutOneHalf_D.bm0", userSelectImage0.getPath());
        bm1 = getBitmapFromCache("AnimationLayoutOneHalf_D.bm1", userSelectImage1.getPath());

        LogUtil.i2(TAG, "预览时间--->加载转换后的图片时间：" + (System.currentTimeMillis() - bmTime));

        // A missing bitmap is only logged; playback goes on and that view simply gets no image.
        if (bm_view == null) {
            LogUtil.e(TAG, "onAnimLayoutPlay--->bm1 is null");
        }
        if (bm1 == null) {
            LogUtil.e(TAG, "onAnimLayoutPlay--->bm2 is null");
        }

        // Per-slot animation settings for this template and scene, handed to setAnimationProp
        // under the same slot names used for the resource ids.
        Map<String, Map<String, ImageAnimBean>> animLayoutMap = InitResource.getAnimDistribute(getTemplateID(), mScene);

        bgImgView = (ImageView) mLayout
                .findViewById(R.id.anim_img_bg);

        bgImgView.setImageBitmap(bm_view);
        viewAnim = AnimationUtils
                .loadAnimation(mCtx, animTempletRelationMap.get("View")
                        .intValue());
        setAnimationProp(viewAnim, "View", animLayoutMap);
        // reset() puts the freshly loaded animation back in its start state before it is attached
        // to the view.
        viewAnim.reset();
        bgImgView.startAnimation(viewAnim);

        imgView1 = (ImageView) mLayout.findViewById(R.id.anim_img_right);
        imgView1.setImageBitmap(bm1);
        anim1 = AnimationUtils.loadAnimation(mCtx,
                animTempletRelationMap.get("ImageView1").intValue());
        setAnimationProp(anim1, "ImageView1", animLayoutMap);
        // Only this animation gets a listener, so the end of the right-hand animation, not the
        // background one, drives this layout's end handling.
        anim1.setAnimationListener(new DuankuAnimationListener());
        anim1.reset();
        imgView1.startAnimation(anim1);

        // The preview is told the page started only after both animations are running; the
        // watermark and the subject text are then added over the layout when needed.
        mPreviewLayout.setAnimationState(Preview.AnimationState.START);
        if (isNeedWaterMark()) {
            addWaterMark();
        }
        if(isNeedCoverSubject()){
            addSubjectText();
        }

    }

    @Override
    protected void onAnimLayoutPause() {
        // The null checks cover a pause that comes before play, or after stop or the end hook has
        // cleared a field.
        if (anim1 != null) {
            pause(anim1);
        }
        if (viewAnim != null) {
            pause(viewAnim);
        }
        mPreviewLayout.setAnimationState(Preview.AnimationState.PAUSE);
    }

    @Override
    protected void onAnimLayoutResume() {
        resume();
        mPreviewLayout.setAnimationState(Preview.AnimationState.RESUME);
    }

    @Override
    protected void onAnimLayoutStop() {
        // anim1 is cancelled but kept, so the started and ended queries still read it after a stop
        // and the end hook can still clear the right-hand view; viewAnim is dropped.
        if (anim1 != null) {
            anim1.cancel();
        }
        if (viewAnim != null) {
            viewAnim.cancel();
            viewAnim = null;
        }
    }

    @Override
    protected void onAnimLayoutStatus() {
        // Logs at error level so the start and end flags of each held animation stay visible for
        // diagnosis.
        if (anim1 != null) {
            LogUtil.e(TAG, "--->templateID:" + getTemplateID()
                    + ";anim1.hasStarted():" + anim1.hasStarted()
                    + ";anim1.hasEnded():" + anim1.hasEnded());
        }
        if (viewAnim != null) {
            LogUtil.e(TAG, "--->templateID:" + getTemplateID()
                    + ";viewAnim.hasStarted():" + viewAnim.hasStarted()
                    + ";viewAnim.hasEnded():" + viewAnim.hasEnded());
        }
    }

    @Override
    protected void onAnimLayoutListenerEnd() {
        // The listener is detached before the field is nulled so no further callback comes from
        // it; the background view is cleared, but viewAnim itself is kept.
        if (anim1 != null) {
            anim1.setAnimationListener(null);
            anim1 = null;
            imgView1.clearAnimation();
        }
        if (viewAnim != null) {
            bgImgView.clearAnimation();
        }
    }

    @Override
    public boolean hasAnimStarted() {
        // Reports on anim1 only: false before play and after the end hook nulls it.
        return anim1 != null ? anim1.hasStarted() : false;
    }

    @Override
    public boolean hasAnimEnded() {
        return anim1 != null ? anim1.hasEnded() : false;
    }

    @Override
    public void onForceStop() {
        // A forced stop runs the same detach-and-clear steps as a normal animation end.
        onAnimLayoutListenerEnd();
    }

    @Override
    public void clean() {

        // Each view is detached from its bitmap before the recycle so it is not left holding a
        // recycled one; the fields are nulled, so a repeat clean() skips both blocks.
        if (bm_view != null) {
            ImageView view = (ImageView) mLayout
                    .findViewById(R.id.anim_img_bg);
            view.setImageBitmap(null);
            if (bm_view.isRecycled() == false) {
                bm_view.recycle();
            }
            bm_view = null;
        }
        if (bm1 != null) {
            ImageView view = (ImageView) mLayout
                    .findViewById(R.id.anim_img_right);
            view.setImageBitmap(null);
            if (bm1.isRecycled() == false) {
                bm1.recycle();
            }
            bm1 = null;
        }
        super.clean();
    }

}
