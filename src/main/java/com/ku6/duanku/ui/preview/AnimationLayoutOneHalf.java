/*
 * Plays a two-image preview scene. After inflating a layout sized from stored preview dimensions,
 * play loads the scene's first two images as cached bitmaps. It may use the first bitmap as the
 * layout background and may animate the whole layout; it then starts one animation per image from
 * the template's animation map. Here the second image's animation carries the shared listener, so
 * hasAnimStarted and hasAnimEnded follow it. clean releases the bitmaps and any background before
 * the superclass cleans up.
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
 * Preview layout with a left and a right image; depending on the template the
 * first image is also used as the layout background.
 * */
public class AnimationLayoutOneHalf extends AnimationLayoutPlay {
    private final String TAG = AnimationLayoutOneHalf.class.getSimpleName();

    /**
     * Runs on the whole FrameLayout when the template defines a View animation, and stays null
     * otherwise.
     */
    private Animation viewAnim;
    private Animation anim0;
    private Animation anim1;
    /**
     * Template animation map, filled by play and reused for later lookups.
     */
    private Map<String, Integer> animTempletRelationMap;
    /**
     * Bitmaps loaded in play and recycled by clean; either may be null if the cache has none.
     */
    private Bitmap bm0;
    private Bitmap bm1;
    private ImageView imgView0;
    private ImageView imgView1;

    public AnimationLayoutOneHalf(AnimParamsBean bean) {
	super(bean);
    }

    @Override
    protected ViewGroup getViewFromXML(LayoutInflater mInflater) {
	ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.anim_layout_onehalf, null);

	// Both sizes default to 0 when nothing has been stored.
	int previewWidth = SharedPreferencesUtil.getIntSharedPreference(mCtx, "previewWidth",0);
	int previewHeight = SharedPreferencesUtil.getIntSharedPreference(mCtx,"previewHeight",0);
	FrameLayout layout = (FrameLayout) view.findViewById(R.id.anim_onehalf_layout);
	layout.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight));
	
	return view;
    }

    @Override
    protected void onAnimLayoutPlay() {

	LogUtil.i(TAG, "onAnimLayoutPlay--->play---width:" + mPreviewLayoutWidth + ";height:"+ mPreviewLayoutHeight);
	// Seconds converted to milliseconds and used only in the log below, e.g. 1.5 gives 1500.
	long duration = (long) (mScene.animationDuration * 1000);
	
	
	animTempletRelationMap = InitResource.animMap.get(getTemplateID());

	// The scene needs at least two images, because get(1) throws otherwise.
	UserSelectImage userImg0 = mScene.imageArray.get(0);
	UserSelectImage userImg1 = mScene.imageArray.get(1);

	LogUtil.i(TAG, "onAnimLayoutPlay--->play1:;mLayout.getWidth: "+ mLayout.getWidth() + ";mLayout.getHeight: "+ mLayout.getHeight() + ";duration: " + duration + ";orign duration: "+ mScene.animationDuration);
	LogUtil.i(TAG, "onAnimLayoutPlay--->play2:" + userImg0.getPath()+ ";orign UserSelectImage width: " + userImg0.getWidth()									+ ";orign UserSelectImage height: "+ userImg0.getHeight());
	LogUtil.i(TAG, "onAnimLayoutPlay--->play3:" + userImg1.getPath()+ ";orign UserSelectImage width: " + userImg1.getWidth()+ ";orign UserSelectImage height: "+ userImg1.getHeight());
	
	
	long bmTime = System.currentTimeMillis();
	bm0 = getBitmapFromCache("AnimationLayoutOneHalf.bm0", userImg0.getPath());
	bm1 =getBitmapFromCache("AnimationLayoutOneHalf.bm1", userImg1.getPath());
	LogUtil.i2(TAG, "预览时间--->加载转换后的图片时间："+(System.currentTimeMillis()-bmTime));
	
	// Missing bitmaps are only logged, and play goes on with empty views.
	if (bm0 == null) {
		LogUtil.e(TAG, "onAnimLayoutPlay--->bm1 is null");
	}
	if (bm1 == null) {
		LogUtil.e(TAG, "onAnimLayoutPlay--->bm2 is null");
	}

	FrameLayout view = (FrameLayout) mLayout.findViewById(R.id.anim_onehalf_layout);
	// A background value of 1 puts the first image behind the whole layout and makes the
	// anim_img_transparent view visible. Any other value, or no entry, leaves the background
	// unchanged.
	Integer bg = animTempletRelationMap.get("background");
	if (bg != null) {
	    if (bg.intValue()==1) {
		// The same bm0 backs both the layout background and the left image view, so clean must
		// clear both before recycling it.
		view.setBackgroundDrawable(new BitmapDrawable(bm0));
		View transparentView = mLayout.findViewById(R.id.anim_img_transparent);
		transparentView.setVisibility(View.VISIBLE);
	    }
	}

	// Per-view animation properties for this template and scene, which setAnimationProp applies
	// below.
	Map<String, Map<String, ImageAnimBean>> imgAnimMap = InitResource.getAnimDistribute(getTemplateID(), mScene);
	// The "View" key's animation resource runs on the layout itself.
	Integer viewAnimValue = animTempletRelationMap.get("View");
	// The layout animation's duration is overridden to a fixed 500 ms, independent of the scene
	// duration.
	if (viewAnimValue!=null) {
	    viewAnim = AnimationUtils.loadAnimation(mCtx,viewAnimValue);
	    viewAnim.setDuration(500);
	    viewAnim.reset();
	    view.startAnimation(viewAnim);
	}
	
	imgView0 = (ImageView) mLayout.findViewById(R.id.anim_img_left);
	imgView0.setImageBitmap(bm0);
	// The ImageView0 and ImageView1 keys must exist in the template map, since each Integer is
	// unboxed when passed to loadAnimation.
	anim0 = AnimationUtils.loadAnimation(mCtx,animTempletRelationMap.get("ImageView0"));
	setAnimationProp(anim0, "ImageView0", imgAnimMap);
	anim0.reset();
	imgView0.startAnimation(anim0);

	imgView1 = (ImageView) mLayout.findViewById(R.id.anim_img_right);
	 imgView1.setImageBitmap(bm1);
	 anim1 = AnimationUtils.loadAnimation(mCtx,animTempletRelationMap.get("ImageView1"));
	 setAnimationProp(anim1, "ImageView1", imgAnimMap);
         // Only anim1 reports to DuankuAnimationListener, so the right image's animation marks the
         // scene's start and end.
         anim1.setAnimationListener(new DuankuAnimationListener());
	anim1.reset();
	 imgView1.startAnimation(anim1);
	// START is set after every animation has started; the watermark and subject text are then
	// added.
	mPreviewLayout.setAnimationState(Preview.AnimationState.START);
	if (isNeedWaterMark())
	    addWaterMark();
	if (isNeedCoverSubject())
	    addSubjectText();
    }

    /**
     * Pauses only the animations that play created, then records PAUSE.
     */
    @Override
    protected void onAnimLayoutPause() {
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

    /**
     * Cancels every existing animation; anim0 and viewAnim are dropped, while anim1 stays for
     * onAnimLayoutListenerEnd.
     */
    @Override
    protected void onAnimLayoutStop() {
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
	if (anim0 != null) {
	    LogUtil.e(TAG, "--->templateID:" + getTemplateID()+ ";anim0.hasStarted():" + anim0.hasStarted()+";anim0.hasEnded():" + anim0.hasEnded());
	}
	if (anim1 != null) {
	    LogUtil.e(TAG, "--->templateID:" + getTemplateID()+ ";anim1.hasStarted():" + anim1.hasStarted()+";anim1.hasEnded():" + anim1.hasEnded());
	}
	if (viewAnim != null) {
	    LogUtil.e(TAG, "--->templateID:" + getTemplateID()+ ";viewAnim.hasStarted():" + viewAnim.hasStarted()+";viewAnim.hasEnded():" + viewAnim.hasEnded());
	}
    }

    /**
     * anim1's listener is detached before the field is nulled, which ends callbacks for this
     * scene. clearAnimation removes each animation from its view.
     */
    @Override
    protected void onAnimLayoutListenerEnd() {
	if (anim0 != null) {
	    imgView0.clearAnimation();
	}
	if (anim1 != null) {
	    anim1.setAnimationListener(null);
	    anim1 = null;
	    imgView1.clearAnimation();
	}
	if (viewAnim != null) {
	    // The layout is looked up again because it is not kept in a field.
	    FrameLayout view = (FrameLayout) mLayout.findViewById(R.id.anim_onehalf_layout);
	    view.clearAnimation();
	}

    }

    /**
     * Returns false before play and after onAnimLayoutListenerEnd has nulled anim1.
     */
    @Override
    public boolean hasAnimStarted() {
	return anim1 != null ? anim1.hasStarted() : false;
    }

    @Override
    public boolean hasAnimEnded() {
	return anim1 != null ? anim1.hasEnded() : false;
    }

    /**
     * A forced stop reuses the listener-end teardown.
     */
    @Override
    public void onForceStop() {
	onAnimLayoutListenerEnd();
    }

    /**
     * Views are looked up again and detached from each bitmap before recycling, so none draws a
     * recycled bitmap. The background flag is re-read from the template map to tell whether bm0 is
     * also the layout background.
     */
    @Override
    public void clean() {
	if (bm0 != null) {
	    ImageView img1 = (ImageView) mLayout.findViewById(R.id.anim_img_left);
	    img1.setImageBitmap(null);
	    FrameLayout view = (FrameLayout) mLayout.findViewById(R.id.anim_onehalf_layout);
	    Integer bg = InitResource.animMap.get(getTemplateID()).get("background");
	    if (bg != null) {
		if (bg.intValue()==1) {
		    view.setBackgroundDrawable(null);
		}
	    }
	    if (!bm0.isRecycled()) {
		bm0.recycle();
	    }
	    bm0 = null;
	}
	if (bm1 != null) {
	    ImageView img2 = (ImageView) mLayout.findViewById(R.id.anim_img_right);
	    img2.setImageBitmap(null);
	    if (!bm1.isRecycled()) {
		bm1.recycle();
	    }
	    bm1 = null;
	}
	// Superclass cleanup runs after this layout's bitmaps are released.
	super.clean();
    }

}
