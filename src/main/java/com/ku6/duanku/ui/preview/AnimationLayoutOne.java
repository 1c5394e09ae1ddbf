/*
 * Plays a scene that has a single image in the preview. The layout is inflated at the preview size
 * stored in shared preferences. On play, the scene's first image is loaded from the bitmap cache,
 * with an optional background bitmap, and one view animation chosen by template ID runs on either
 * the whole frame or the image view. Pause and resume forward to the base class and update the
 * preview's animation state. At listener end or forced stop, the listener is detached and the same
 * target's animation is cleared. clean releases both bitmaps before delegating to the base class.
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

import com.ku6.duanku.R;
import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.util.InitResource;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;

import java.util.Map;

/**
 * 简单切换
 */
public class AnimationLayoutOne extends AnimationLayoutPlay {
    private final String TAG = AnimationLayoutOne.class.getSimpleName();

    ImageView imgView;
    FrameLayout layout;
    private Bitmap bm;
    private Bitmap viewBm;
    private Animation anim;

    public AnimationLayoutOne(AnimParamsBean bean) {
        super(bean);
    }


    @Override
    protected ViewGroup getViewFromXML(LayoutInflater mInflater) {
        // Both sizes default to 0 when they are not stored, which would give a 0×0 frame.
        int width = SharedPreferencesUtil.getIntSharedPreference(mCtx, "previewWidth", 0);
        int height = SharedPreferencesUtil.getIntSharedPreference(mCtx, "previewHeight", 0);
        ViewGroup view;
        // Templates B0 and B1, and scenes marked A, use the alternate layout.
        if (getTemplateID().equals("B0") || getTemplateID().equals("B1") || mScene.templateMarker.equals("A")) {
            view = (ViewGroup) mInflater.inflate(R.layout.anim_layout_one_b12, null);
        } else {
            view = (ViewGroup) mInflater.inflate(R.layout.anim_layout_one, null);
        }

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.anim_one_layout);


        layout.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        return view;
    }

    @Override
    protected void onAnimLayoutPlay() {
        // Only the first image is used; an empty imageArray throws here.
        UserSelectImage userImg = mScene.imageArray.get(0);
        // Seconds to milliseconds, for example 2.5 becomes 2500.
        long duration = (long) (mScene.animationDuration * 1000);
        // The per-template map supplies the originalpic and background flags and the animation
        // resource under ImageView0.
        Map<String, Integer> animTempletRelationMap = InitResource.animMap.get(getTemplateID());
        LogUtil.i(TAG, "onAnimLayoutPlay--->path:" + userImg.getPath() + ";orign UserSelectImage width: " + userImg.getWidth()
                + ";orign UserSelectImage height: " + userImg.getHeight() + ";mLayout.getWidth: " + mLayout.getWidth() + ";mLayout.getHeight: " + mLayout.getHeight() + ";duration: " + duration + ";orign duration: "
                + mScene.animationDuration);

        // A flag of 1 selects the "_of" cache variant of the image; a missing or other value loads
        // the plain path.
        Integer originpic = animTempletRelationMap.get("originalpic");
        if (originpic != null && originpic.intValue() == 1) {
            bm = getBitmapFromCache("AnimationLayoutOne.onAnimLayoutPlay", userImg.getPath(), "_of");
        } else {
            bm = getBitmapFromCache("AnimationLayoutOne.onAnimLayoutPlay", userImg.getPath());
        }
        LogUtil.i("Bitmap test", "allocate--->bm:" + bm + ": " + userImg.getPath());

        // A missing bitmap is only logged; the image view then shows nothing.
        if (bm == null) {
            LogUtil.e(TAG, "onAnimLayoutPlay--->bm is null");
        }
        // With background flag 1, the "_bg" variant becomes the frame background and the overlay
        // view is shown. clean undoes both.
        Integer bgInteger = animTempletRelationMap.get("background");
        if (bgInteger != null && bgInteger.intValue() == 1) {

            viewBm = getBitmapFromCache("AnimationLayoutOne.bg", userImg.getPath(), "_bg");
            FrameLayout ll = (FrameLayout) mLayout.findViewById(R.id.anim_one_layout);
            ll.setBackgroundDrawable(new BitmapDrawable(viewBm));
            mLayout.findViewById(R.id.anim_img_transparent).setVisibility(View.VISIBLE);
        }

        imgView = (ImageView) mLayout.findViewById(R.id.anim_img_whole);
        layout = (FrameLayout) mLayout.findViewById(R.id.anim_one_layout);
        imgView.setImageBitmap(bm);
        Map<String, Map<String, ImageAnimBean>> imgAnimMap = InitResource.getAnimDistribute(getTemplateID(), mScene);

        // Throws if the template map has no ImageView0 entry, because unboxing null fails.
        anim = AnimationUtils.loadAnimation(mCtx, animTempletRelationMap.get("ImageView0"));

        LogUtil.i(TAG, "templateID:" + getTemplateID() + "; anim xml:" + String.valueOf(animTempletRelationMap.get("ImageView0")));
        setAnimationProp(anim, "ImageView0", imgAnimMap);
        anim.setAnimationListener(new DuankuAnimationListener());
        // Reset before starting so the animation runs from its beginning.
        anim.reset();
        // The target chosen here must match the one cleared in onAnimLayoutListenerEnd, which
        // checks the same flag.
        if (mScene.hasGlobalAnimation) {
            layout.startAnimation(anim);
        } else {
            imgView.startAnimation(anim);
        }


        // The preview is marked as started only after the animation has begun.
        mPreviewLayout.setAnimationState(Preview.AnimationState.START);
        if (isNeedWaterMark()) {
            addWaterMark();
        }
        if (isNeedCoverSubject()) {
            addSubjectText();
        }
    }

    @Override
    protected void onAnimLayoutPause() {
        pause(anim);
        mPreviewLayout.setAnimationState(Preview.AnimationState.PAUSE);
    }

    @Override
    protected void onAnimLayoutResume() {
        resume();
        mPreviewLayout.setAnimationState(Preview.AnimationState.RESUME);
    }

    @Override
    protected void onAnimLayoutStop() {
        // anim is null before play and after the listener end has cleared it.
        if (anim != null) {
            anim.cancel();
        }
    }

    @Override
    protected void onAnimLayoutStatus() {
        if (anim != null) {
            LogUtil.e(TAG, "--->templateID:" + getTemplateID() + ";anim.hasStarted():" + anim.hasStarted() + ";anim.hasEnded():" + anim.hasEnded());
        }
    }

    @Override
    protected void onAnimLayoutListenerEnd() {
        // Detaching and nulling the animation makes hasAnimStarted and hasAnimEnded report false
        // afterwards.
        if (anim != null) {
            anim.setAnimationListener(null);
            anim = null;
        }
        if (mScene != null) {
            if (mScene.hasGlobalAnimation) {
                layout.clearAnimation();
            } else {
                imgView.clearAnimation();
            }
        }
    }

    @Override
    public boolean hasAnimStarted() {
        return anim != null ? anim.hasStarted() : false;
    }

    @Override
    public boolean hasAnimEnded() {
        return anim != null ? anim.hasEnded() : false;
    }

    @Override
    public void onForceStop() {
        // A forced stop runs the same teardown as a natural end.
        onAnimLayoutListenerEnd();
    }

    @Override
    public void clean() {
        // The bitmap is removed from the view before it is recycled, so the view never draws a
        // recycled bitmap.
        if (bm != null) {
            ((ImageView) mLayout.findViewById(R.id.anim_img_whole)).setImageBitmap(null);
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            bm = null;
        }
        LogUtil.i("Bitmap test", "clean--->bm:");

        if (viewBm != null) {
            mLayout.findViewById(R.id.anim_one_layout).setBackgroundDrawable(null);
            mLayout.findViewById(R.id.anim_img_transparent).setVisibility(View.GONE);
            if (!viewBm.isRecycled()) {
                viewBm.recycle();
            }
            viewBm = null;
        }
        // The base cleanup runs after this layout's own bitmaps are released.
        super.clean();
    }
}
