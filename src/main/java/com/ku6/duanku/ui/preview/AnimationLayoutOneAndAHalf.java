/*
 * Plays a three-image preview scene. It inflates a layout sized from stored preview dimensions,
 * loads the scene's first three images as cached bitmaps, and starts one animation per image. Each
 * animation is picked from the template's animation map and tuned by setAnimationProp. The
 * superclass drives the onAnimLayout* hooks: play creates the animations, stop cancels them, and
 * listener-end detaches them from their views. Only the first image's animation carries the shared
 * listener, so its progress stands for the whole scene.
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

/**
 * Preview layout with three images: left, top right and lower left.
 * */
public class AnimationLayoutOneAndAHalf extends AnimationLayoutPlay {
    private final String TAG = AnimationLayoutOneAndAHalf.class.getSimpleName();

    public ImageView imgView0;
    public ImageView imgView1;
    public ImageView imgView2;
    /**
     * Animations created in play; anim0 alone gets the listener and is the one hasAnimStarted and
     * hasAnimEnded report on.
     */
    private Animation anim0;
    private Animation anim1;
    private Animation anim2;
    /**
     * Bitmaps loaded in play and recycled by clean; any of them may be null if the cache returns
     * none.
     */
    private Bitmap bm0;
    private Bitmap bm1;
    private Bitmap bm2;

    public AnimationLayoutOneAndAHalf(AnimParamsBean bean) {
	super(bean);
    }

    @Override
    protected ViewGroup getViewFromXML(LayoutInflater mInflater) {
	ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.anim_layout_oneandahalf, null);

	// Both sizes default to 0, so the layout is 0 by 0 until previewWidth and previewHeight have
	// been stored.
	int previewWidth = SharedPreferencesUtil.getIntSharedPreference(mCtx, "previewWidth",0);
	int previewHeight = SharedPreferencesUtil.getIntSharedPreference(mCtx,"previewHeight",0);
	FrameLayout layout = (FrameLayout) view.findViewById(R.id.anim_oneandahalf_layout);
	layout.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight));

	return view;
    }

    @Override
    protected void onAnimLayoutPlay() {
	LogUtil.i(TAG, "onAnimLayoutPlay--->play---width:" + mPreviewLayoutWidth + ";height:"+ mPreviewLayoutHeight);
	// Scene duration is in seconds and is converted to milliseconds only for logging, e.g. 2.5
	// becomes 2500.
	long duration = (long) (mScene.animationDuration * 1000);
	// Maps keys such as ImageView0 to animation resource ids for this template. Each key read
	// below must be present, since its Integer is unboxed when passed to loadAnimation.
	Map<String, Integer> animTempletRelationMap = InitResource.animMap.get(getTemplateID());

	// The scene must hold at least three images, because get(2) throws otherwise.
	UserSelectImage userImg0 = mScene.imageArray.get(0);
	UserSelectImage userImg1 = mScene.imageArray.get(1);
	UserSelectImage userImg2 = mScene.imageArray.get(2);

	LogUtil.i(TAG, "onAnimLayoutPlay--->play1:" + ";mLayout.getWidth: "+ mLayout.getWidth() + ";mLayout.getHeight: "+ mLayout.getHeight() + ";duration: " + duration + ";orign duration: "+ mScene.animationDuration);
	LogUtil.i(TAG, "onAnimLayoutPlay--->play0:" + userImg0.getPath()+ ";orign UserSelectImage width: " + userImg0.getWidth()									+ ";orign UserSelectImage height: "+ userImg0.getHeight());
	LogUtil.i(TAG, "onAnimLayoutPlay--->play1:" + userImg1.getPath()+ ";orign UserSelectImage width: " + userImg1.getWidth()+ ";orign UserSelectImage height: "+ userImg1.getHeight());
	LogUtil.i(TAG, "onAnimLayoutPlay--->play2:" + userImg2.getPath()+ ";orign UserSelectImage width: " + userImg2.getWidth()+ ";orign UserSelectImage height: "+ userImg2.getHeight());

	long bmTime = System.currentTimeMillis();
	bm0 = getBitmapFromCache("AnimationLayoutOneAndAHalf.bm0", userImg0.getPath());
	bm1 = getBitmapFromCache("AnimationLayoutOneAndAHalf.bm1", userImg1.getPath());
	bm2 = getBitmapFromCache("AnimationLayoutOneAndAHalf.bm2", userImg2.getPath());
	
	LogUtil.i2(TAG, "预览时间--->加载转换后的图片时间："+(System.currentTimeMillis()-bmTime));
	
	// A null bitmap is only logged; play continues and that view is shown empty.
	if (bm0 == null) {
	    LogUtil.e(TAG, "onAnimLayoutPlay--->bm0 is null");
	}
	if (bm1 == null) {
	    LogUtil.e(TAG, "onAnimLayoutPlay--->bm1 is null");
	}
	if (bm2 == null) {
	    LogUtil.e(TAG, "onAnimLayoutPlay--->bm2 is null");
	}

	Map<String, Map<String, ImageAnimBean>> imgAnimMap = InitResource.getAnimDistribute(getTemplateID(), mScene);
	// Views are looked up here, after mLayout exists, and must be bound before any bitmap is set
	// on them.
	getImageView();
	imgView0.setImageBitmap(bm0);
	anim0 = AnimationUtils.loadAnimation(mCtx,animTempletRelationMap.get("ImageView0"));
	setAnimationProp(anim0, "ImageView0", imgAnimMap);
	// Only this animation reports to DuankuAnimationListener, so it alone signals the scene's
	// start and end.
	anim0.setAnimationListener(new DuankuAnimationListener());
	anim0.reset();
	imgView0.startAnimation(anim0);
	
	imgView1.setImageBitmap(bm1);
	anim1 = AnimationUtils.loadAnimation(mCtx, animTempletRelationMap.get("ImageView1"));
	setAnimationProp(anim1, "ImageView1", imgAnimMap);
	anim1.reset();
	imgView1.startAnimation(anim1);
	
	imgView2.setImageBitmap(bm2);
	anim2 = AnimationUtils.loadAnimation(mCtx, animTempletRelationMap.get("ImageView2"));
	setAnimationProp(anim2, "ImageView2", imgAnimMap);
	anim2.reset();
	imgView2.startAnimation(anim2);
	
	// START is set only after all three animations have started; the watermark and subject text
	// are then layered on top.
	mPreviewLayout.setAnimationState(Preview.AnimationState.START);
	
	if (isNeedWaterMark())
	    addWaterMark();
	if (isNeedCoverSubject())
	    addSubjectText();
    }

    protected void getImageView() {
	imgView0 = (ImageView) mLayout.findViewById(R.id.anim_img_left);
	imgView1 = (ImageView) mLayout.findViewById(R.id.anim_img_topright);
	imgView2 = (ImageView) mLayout.findViewById(R.id.anim_img_belowleft);
	
    }

    /**
     * Each animation is paused only if play created it, and the state moves to PAUSE regardless.
     */
    @Override
    protected void onAnimLayoutPause() {
	if (anim1 != null) {
	    pause(anim1);
	}
	if (anim0 != null) {
	    pause(anim0);
	}
	if (anim2 != null) {
	    pause(anim2);
	}
	mPreviewLayout.setAnimationState(Preview.AnimationState.PAUSE);

    }

    @Override
    protected void onAnimLayoutResume() {
	resume();
	mPreviewLayout.setAnimationState(Preview.AnimationState.RESUME);
    }

    /**
     * Cancels whatever animations exist; anim1 and anim2 are dropped, while anim0 stays until
     * onAnimLayoutListenerEnd.
     */
    @Override
    protected void onAnimLayoutStop() {
	if (anim0 != null) {
	    anim0.cancel();
	}
	if (anim1 != null) {
	    anim1.cancel();
	    anim1 = null;
	}
	if (anim2 != null) {
	    anim2.cancel();
	    anim2 = null;
	}
    }
    @Override
    protected void onAnimLayoutStatus() {
	if (anim0 != null) {
	    LogUtil.e(TAG, "--->templateID:" + getTemplateID()+ ";anim0.hasStarted():" + anim0.hasStarted()+";anim0.hasEnded():" + anim0.hasEnded());
	}
	if (anim1 != null) {
	    LogUtil.e(TAG, "--->templateID:" + getTemplateID()+ ";anim1.hasStarted():" + anim1.hasStarted()+";anim1.hasEnded():" + anim1.hasEnded());
	}
	if (anim2 != null) {
	    LogUtil.e(TAG, "--->templateID:" + getTemplateID()+ ";anim2.hasStarted():" + anim2.hasStarted()+";anim2.hasEnded():" + anim2.hasEnded());
	}
    }
    
    /**
     * Reports false before play and after onAnimLayoutListenerEnd has nulled anim0.
     */
    @Override
    public boolean hasAnimStarted() {
	return anim0 != null ? anim0.hasStarted() : false;
    }

    @Override
    public boolean hasAnimEnded() {
	return anim0 != null ? anim0.hasEnded() : false;
    }

    @Override
    protected void onAnimLayoutListenerEnd() {
	if (anim0 != null) {
	    // Detaching the listener before dropping anim0 stops further callbacks for this scene.
	    anim0.setAnimationListener(null);
	    anim0 = null;
	    imgView0.clearAnimation();
	}
	if (anim1 != null) {
	    imgView1.clearAnimation();	    
	}
	if (anim2 != null) {
	    imgView2.clearAnimation();	    
	}
    }

    /**
     * A forced stop takes the same teardown path as a normal end.
     */
    @Override
    public void onForceStop() {
	onAnimLayoutListenerEnd();
    }

    /**
     * Each bitmap is detached from its view before it is recycled, so no view draws a recycled
     * bitmap. The isRecycled check avoids a second recycle, and nulling the field makes repeated
     * calls harmless.
     */
    @Override
    public void clean() {
	if (bm0 != null) {
	    imgView0.setImageBitmap(null);
	    if (!bm0.isRecycled()) {
		bm0.recycle();
	    }
	    bm0 = null;
	}
	if (bm1 != null) {
	    imgView1.setImageBitmap(null);
	    if (!bm1.isRecycled()) {
		bm1.recycle();
	    }
	    bm1 = null;
	}
	if (bm2 != null) {
	    imgView2.setImageBitmap(null);
	    if (!bm2.isRecycled()) {
		bm2.recycle();
	    }
	    bm2 = null;
	}
	// Superclass cleanup runs last, after this layout's own bitmaps are released.
	super.clean();
    }
}
