/*
 * Plays a two-image preview scene side by side: the first image in a left view running
 * "ImageView0" and the second in a right view running "ImageView1". The whole row can also run the
 * template's "View" animation. The template's "background" flag can put the first image behind the
 * row as the frame's background and reveal an overlay view. onAnimLayoutPlay loads the cached
 * bitmaps and starts the animations, and the pause, resume, stop, status and end hooks act on the
 * animations still held. anim1 alone carries the listener and answers the started and ended
 * queries, and clean recycles the bitmaps before the base cleanup.
 */
package com.ku6.duanku.ui.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.util.InitResource;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;

import java.util.Map;

public class AnimationLayoutOneHalf_G extends AnimationLayoutOneHalf {

    private final String TAG = AnimationLayoutOneHalf_G.class.getSimpleName();
    /**
     * First image, shown in the left view and, when the template asks for it, also as the frame's
     * background.
     */
    private Bitmap bm0;
    private Bitmap bm1;

    /**
     * Left-image animation; onAnimLayoutStop nulls it, while the end hook only detaches it from
     * its view.
     */
    private Animation anim0;
    /**
     * Right-image animation; it is the only one with a listener and the one that hasAnimStarted
     * and hasAnimEnded read.
     */
    private Animation anim1;
    /**
     * Animation of the whole row; it is not set when the template has no "View" entry.
     */
    private Animation viewAnim;
    private ImageView imgView0;
    private ImageView imgView1;
    /**
     * Kept as a field because the end hook reads its "View" entry again after play.
     */
    private Map<String, Integer> animTempletRelationMap;

    public AnimationLayoutOneHalf_G(AnimParamsBean paramsBean) {
        super(paramsBean);
    }

    @Override
    protected ViewGroup getViewFromXML(LayoutInflater mInflater) {
        ViewGroup view = (ViewGroup) mInflater.inflate(
                R.layout.anim_layout_onehalf_g, null);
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
        // Seconds are turned into milliseconds for the log only, e.g. 1.5 gives 1500.
        long duration = (long) (mScene.animationDuration * 1000.0F);
        animTempletRelationMap = InitResource.animMap
                .get(getTemplateID());
        // The scene needs at least two images: index 0 feeds the left view and the background, and
        // index 1 feeds the right view.
        UserSelectImage userSelectImage0 = mScene.imageArray.get(0);
        UserSelectImage userSelectImage1 = mScene.imageArray.get(1);
        LogUtil.i(TAG, "onAnimLayoutPlay--->play1:" + ";mLayout.getWidth: " + mLayout.getWidth() + ";mLayout.getHeight: " + mLayout.getHeight() + ";duration: " + duration + ";orign duration: " + mScene.animationDuration);
        LogUtil.i(TAG, "onAnimLayoutPlay--->play2:" + userSelectImage0.getPath() + ";orign UserSelectImage width: " + userSelectImage0.getWidth() + ";orign UserSelectImage height: " + userSelectImage0.getHeight());
        LogUtil.i(TAG, "onAnimLayoutPlay--->play3:" + userSelectImage1.getPath() + ";orign UserSelectImage width: " + userSelectImage1.getWidth() + ";orign UserSelectImage height: " + userSelectImage1.getHeight());

        long bmTime = System.currentTimeMillis();
        //从cache中取bitmap
        bm0 = getBitmapFromCache("AnimationLayoutOneHalf_G.bm0", userSelectImage0.getPath());
        bm1 = getBitmapFromCache("AnimationLayoutOneHalf_G.bm1", userSelectImage1.getPath());

        LogUtil.i2(TAG, "预览时间--->加载转换后的图片时间：" + (System.currentTimeMillis() - bmTime));

        // Missing bitmaps are only logged; the affected views then show no image.
        if (bm0 == null) {
            LogUtil.e(TAG, "onAnimLayoutPlay--->bm1 is null");
        }
        if (bm1 == null) {
            LogUtil.e(TAG, "onAnimLayoutPlay--->bm2 is null");
        }

        FrameLayout animLayout = (FrameLayout) mLayout
                .findViewById(R.id.anim_onehalf_layout);
        // Optional flag: only the value 1 sets bm0 as the frame background and shows the overlay
        // view, while null or any other value leaves both untouched. The null test comes first
        // because the comparison unboxes the value.
        Integer bgImgIndex = animTempletRelationMap
                .get("background");
        if (bgImgIndex != null && 1 == bgImgIndex) {
            animLayout.setBackgroundDrawable(new BitmapDrawable(bm0));
            mLayout.findViewById(R.id.anim_img_transparent).setVisibility(View.VISIBLE);
        }

        Map<String, Map<String, ImageAnimBean>> animLayoutMap = InitResource.getAnimDistribute(getTemplateID(), mScene);

        LinearLayout root = (LinearLayout) mLayout
                .findViewById(R.id.anim_G_layout);

        // The row animation is optional; when "View" is absent the row is not animated and
        // viewAnim keeps whatever value it already had.
        Integer viewAnimRes = animTempletRelationMap.get("View");
        if (viewAnimRes != null) {
            viewAnim = AnimationUtils
                    .loadAnimation(mCtx, animTempletRelationMap.get("View")
                            .intValue());
            setAnimationProp(viewAnim, "View", animLayoutMap);
            viewAnim.reset();
            root.startAnimation(viewAnim);
        }

        imgView0 = (ImageView) mLayout.findViewById(R.id.anim_img_left);
        imgView0.setImageBitmap(bm0);
        // Unlike "View", the "ImageView0" and "ImageView1" entries are required, because a missing
        // one fails when its value is unboxed.
        anim0 = AnimationUtils.loadAnimation(mCtx,
                animTempletRelationMap.get("ImageView0").intValue());
        setAnimationProp(anim0, "ImageView0", animLayoutMap);
        anim0.reset();
        imgView0.startAnimation(anim0);

        imgView1 = (ImageView) mLayout.findViewById(R.id.anim_img_right);
        imgView1.setImageBitmap(bm1);
        anim1 = AnimationUtils.loadAnimation(mCtx,
                animTempletRelationMap.get("ImageView1").intValue());
        setAnimationProp(anim1, "ImageView1", animLayoutMap);
        // Only the right-image animation gets the listener, so its end, not that of the left image
        // or the row, triggers this layout's end handling.
        anim1.setAnimationListener(new DuankuAnimationListener());
        anim1.reset();
        imgView1.startAnimation(anim1);

        //发送通知预览器，页面播放开始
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
        // Each animation is paused only if it is still held, since stop or the end hook may
        // already have nulled it.
        if (anim1 != null) {
            pause(anim1);
        }
        if (anim0 != null) {
            pause(anim0);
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
        // anim0 and viewAnim are dropped, while anim1 is cancelled but kept, so the started and
        // ended queries still answer after a stop and the end hook can still clear the right view.
        if (anim0 != null) {
            anim0.cancel();
            anim0 = null;
        }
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
        // Error level keeps these state dumps visible for diagnosis.
        if (anim0 != null) {
            LogUtil.e(TAG, "--->templateID:" + getTemplateID()
                    + ";anim0.hasStarted():" + anim0.hasStarted()
                    + ";anim0.hasEnded():" + anim0.hasEnded());
        }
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
        // anim0 is detached from its view here but not nulled.
        if (anim0 != null) {
            imgView0.clearAnimation();
        }

        if (anim1 != null) {
            // The listener is removed before the field is nulled so no further callback comes from
            // it; afterwards hasAnimStarted and hasAnimEnded return false.
            anim1.setAnimationListener(null);
            anim1 = null;
            imgView1.clearAnimation();
        }
        // A non-null viewAnim means play has run, so animTempletRelationMap is already set; the
        // row is cleared only when the template has a "View" entry.
        if (viewAnim != null) {
            LinearLayout root = (LinearLayout) mLayout
                    .findViewById(R.id.anim_G_layout);
            Integer viewAnimRes = animTempletRelationMap.get("View");
            if (viewAnimRes != null) {
                root.clearAnimation();
            }
        }
    }

    @Override
    public boolean hasAnimStarted() {
        // Based on anim1 alone: false before play and after the end hook.
        return anim1 != null ? anim1.hasStarted() : false;
    }

    @Override
    public boolean hasAnimEnded() {
        return anim1 != null ? anim1.hasEnded() : false;
    }

    @Override
    public void onForceStop() {
        // A forced stop takes the same detach-and-clear path as a normal end.
        onAnimLayoutListenerEnd();
    }

    @Override
    public void clean() {
        // Each view is emptied before its bitmap is recycled so none draws a recycled bitmap; bm0
        // may also be the frame's background. isRecycled prevents a second recycle, and
        // super.clean() runs last.
        if (bm0 != null) {
            ImageView view = (ImageView) mLayout
                    .findViewById(R.id.anim_img_left);
            view.setImageBitmap(null);
            mLayout.findViewById(R.id.anim_onehalf_layout).setBackgroundDrawable(null);
            if (bm0.isRecycled() == false) {
                bm0.recycle();
            }
            bm0 = null;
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
