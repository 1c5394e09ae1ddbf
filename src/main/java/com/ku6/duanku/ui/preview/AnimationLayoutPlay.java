/*
 * Base for a preview animation layer. The constructor copies the scene, the animation data and the
 * preview parent from an AnimParamsBean, then asks the subclass to inflate its ViewGroup, which
 * getView hands out. Subclasses drive playback through the abstract hooks. The inner listener ties
 * the screenshot service's auto-pause and the preview's STOP state to each animation's start and
 * end. Shared helpers overlay a watermark with the first subtitle, overlay the subject title and
 * override timings. pause freezes an animation by resetting its start time on a background thread
 * until resume or clean sets the shared playState flag back.
 */
package com.ku6.duanku.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMAnimation;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.service.ScreenShotService;
import com.ku6.duanku.util.BitmapUtilities;
import com.ku6.duanku.util.InitResource;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.MD5Util;
import com.ku6.duanku.util.SDCardUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AnimationLayoutPlay {
	
	// 日志类名
    private final String TAG = AnimationLayoutPlay.class.getSimpleName();
    
    /**
     * Also used as the param of getBitmapFromCache; getBitmapByPath appends the matching suffix to
     * the hashed file name.
     */
    public static final String IMG_NAME_POSTFIX = "_bg";
	public static final String IMG_NAME_ONEHALF_POSTFIX = "_of";


    /**
     * Supplies the rects, fonts, colours and alignments read by addWaterMark and addSubjectText;
     * clean sets it to null.
     */
    protected MMAnimation mmAnimation;
    
    protected MMScene mScene;
    
    protected String mSubjectText;
    
    protected Preview mPreviewLayout;

    protected int mPreviewLayoutWidth;
    protected int mPreviewLayoutHeight;
    
    protected LayoutInflater mInflater;
    
    protected Context mCtx;
    
    protected ViewGroup mLayout;

    /**
     * Volatile because the pause threads poll it from their own thread. True means playing, so a
     * loop started by pause ends as soon as resume or clean sets it back.
     */
    private volatile boolean playState = true;
    
    protected ScreenShotService mScreenShotService;
    
    private boolean needWaterMark = true;
    private boolean needCoverSubject = false;
    
    // 模板ID
    private String templateID;
    
	protected OnAnimationListener mOnAnimationListener;
	
	/**
	 * Created only by addWaterMark and null until then, which is why clean checks it first.
	 */
	private AbsoluteLayout watermarkView = null;
	
	/**
	 * Created only by addSubjectText and null until then.
	 */
	private AbsoluteLayout subjectView = null;
    
	
    /**
     * getViewFromXML runs inside this constructor, so a subclass's own field initializers have not
     * run yet and mScreenShotService is still null at that point; only the fields assigned above
     * are ready. The bean's preview must be non-null because its context is read.
     */
    public AnimationLayoutPlay(AnimParamsBean animBean) {
    	
        this.mmAnimation = animBean.animation;
        this.mPreviewLayout = animBean.preview;
        this.mPreviewLayoutWidth = animBean.parentWidth;
        this.mPreviewLayoutHeight = animBean.parentHeight;
        this.mInflater = animBean.inflater;
        this.mCtx = animBean.preview.getContext();
        this.mScene = animBean.scene;
        
        // The template ID joins the scene's marker with its in-animation ID, so this line must
        // come after mScene is assigned.
        setTemplateID(mScene.templateMarker + mScene.animationInID);
        
        //从XML解析View
        mLayout = getViewFromXML(animBean.inflater);
        
        mScreenShotService = animBean.screenShotService;
    }
    
    public View getView() {
        return mLayout;
    }

    /**
     * Ends the threads of any pause, empties the overlays and drops references. Afterwards getView
     * returns null and the listener callbacks skip their guarded steps. mScreenShotService is kept.
     */
    public void clean() {
    	// Setting the flag to playing is what ends any busy loop started by pause; without it
    	// those threads would keep resetting start times.
    	playState = true;
    	
		// Overlays are emptied but stay attached to mLayout.
		if (watermarkView != null) {
			if (watermarkView.getChildCount() > 0) {
				watermarkView.removeAllViews();
			}
		}
		
		if (subjectView != null) {
			if (subjectView.getChildCount() > 0) {
				subjectView.removeAllViews();
			}
		}

        mLayout = null;
        mScene = null;
        mPreviewLayout = null;
        mmAnimation = null;
        mOnAnimationListener = null;
        mInflater = null;
    }
    
	public void setOnAnimationListener(OnAnimationListener l) {
		mOnAnimationListener = l;
	}



    
    //-----------------------下方为子类需要重写的方法------------------------------------------------
    
    protected abstract void onAnimLayoutStop();
    protected abstract void onAnimLayoutStatus();
    protected abstract void onAnimLayoutPlay();
    protected abstract void onAnimLayoutListenerEnd();
    protected abstract void onAnimLayoutPause();
    protected abstract void onAnimLayoutResume();
    
    public abstract void onForceStop();
    
    public abstract boolean hasAnimStarted();
    public abstract boolean hasAnimEnded();
    
    //-----------------------上方为子类需要重写的方法------------------------------------------------
    
    
    
    
    
    //-----------------------下方为子类需要构造的方法------------------------------------------------
    /**
     * 从XML布局构造动画所用的View
     */
    protected abstract ViewGroup getViewFromXML(LayoutInflater inflater);
    
    //-----------------------上方为子类需要构造的方法------------------------------------------------
    
    
    
    
    //---------------------------------------------------------------------------------------------
    
    
    
    /** 暂停动画效果**/
    public void pause(final Animation animation) {
        // Must be set before the threads start, because each loop runs only while this stays
        // false. A second pause without a resume starts another thread on the same animation.
        playState = false;
        
        if (animation instanceof AnimationSet) {
        	final HashMap<Integer, Long> animHashMap = new HashMap<Integer, Long>();
        	final List<Animation> animationList = ((AnimationSet) animation).getAnimations();
        	final int n = animationList.size();
			for (int i = 0; i < n; i++) {
				// Elapsed time is measured once per child and keyed by list position. For example,
				// a child started at 1000 ms and paused at 1600 ms stores 600.
				long mElapsedAtPause = AnimationUtils.currentAnimationTimeMillis() - animationList.get(i).getStartTime();
				animHashMap.put(i, mElapsedAtPause);
			}
			
			new Thread() {
    	    	@Override
    	    	public void run() {
    	    		// Keeps pinning each child's start time to now minus its stored elapsed time.
    	    		// At 2500 ms the child above gets start 1900 and still shows its 600 ms frame.
    	    		// Once playState is true the loop ends and the animation continues from that
    	    		// point.
    	    		while (!playState) {
    	    			for (int i = 0; i < n; i++) {
    	    				Animation a = animationList.get(i);
							long startTime = AnimationUtils.currentAnimationTimeMillis() - animHashMap.get(i);
							a.setStartTime(startTime);
						}
    	    		}
    			}
    	    }.start();
        } else {
        	// Same freezing for a single animation, with one elapsed value instead of a map.
        	final long mElapsedAtPause = AnimationUtils.currentAnimationTimeMillis() - animation.getStartTime();
			new Thread() {
				@Override
				public void run() {
					while (!playState) {
						long startTime = AnimationUtils.currentAnimationTimeMillis() - mElapsedAtPause;
						animation.setStartTime(startTime);
					}
				}
			}.start();
        }
        
    }
    
    /** 恢复动画效果 **/
    public void resume() {
        playState = true;
    }
    
    /**
     * Non-static, so it reads the outer instance's fields and can only be created from an
     * instance.
     */
    class DuankuAnimationListener implements Animation.AnimationListener {
        
        @Override
        public void onAnimationStart(Animation animation) {
            // Turns off the screenshot service's auto-pause while an animation runs;
            // onAnimationEnd turns it back on.
            if (mScreenShotService != null)
            	mScreenShotService.setIsAutoPause(false);
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
        	if (mScene != null) {
        		LogUtil.i(TAG,"DuankuAnimationListener---getTemplateID: " + getTemplateID() + ";scene.size: " + mScene.imageArray.size());
        	}
            
            if (mScreenShotService != null)
            	mScreenShotService.setIsAutoPause(true);
            
            // The preview is marked STOP before the subclass hook runs. The external onFinish
            // below is called whether or not the preview is still set.
            if (mPreviewLayout != null) {
                mPreviewLayout.setAnimationState(Preview.AnimationState.STOP);
                onAnimLayoutListenerEnd();
            }
            
            if (mOnAnimationListener != null) {
                mOnAnimationListener.onFinish();
            }
        }
    }
    
    
	/**
     * 监听动画播放完，回调的接口
     */
    public interface OnAnimationListener {
        void onFinish();
    }
    

    //------------------------------三个获取图片方法--------------------------------------------------------
    /**
     * 获取图片（自动判断是获取内置还是外置图片）
     */
    public Bitmap getBitmapFromCache(String from, String imgPath) {
    	// A null param means no suffix is appended.
    	return getBitmapFromCache(from, imgPath, null);
    }
    
    /**
     * 获取图片（自动判断是获取内置还是外置图片，且可指定图片后缀）
     */
    public Bitmap getBitmapFromCache(String from, String imgPath, String param) {
    	LogUtil.i(TAG,"getBitmapFromCache--->imgPath--->" + imgPath + "; from:" + from + "; param:" + param);
        return getBitmapByPath(from, imgPath, param);
    }

    /**
     * 获取Bitmap，判断获取内置还是外置图片
     * of 二分之一  bg 背景缩符
     */
    private Bitmap getBitmapByPath(String from, String imgPath, String param) {
    	Bitmap bm;
    	LogUtil.i(TAG,"" + "imgPath--->" + imgPath + "; from:" + from);
    	// Any slash marks a downloaded image, looked up in the SD card tmp folder under the MD5 of
    	// the whole path; with param "_bg" the file read is that hash plus "_bg". imgPath must not
    	// be null.
    	if (imgPath.indexOf("/") >= 0) {
    		String path = SDCardUtil.getDuankuSDCardDir() + "tmp";
    		String fileName = MD5Util.MD5(imgPath);
    		String targetPath = path + File.separator + fileName;
    		// Only the two known suffixes are appended; any other non-empty param is ignored.
    		if (!TextUtils.isEmpty(param)) {
    			if (param.equals(IMG_NAME_POSTFIX)) {
    				targetPath += IMG_NAME_POSTFIX;
    			} else if (param.equals(IMG_NAME_ONEHALF_POSTFIX)){
    				targetPath += IMG_NAME_ONEHALF_POSTFIX;
    			}
    		}
    		LogUtil.i2(TAG,"getBitmapByPath--->" + targetPath);
			// decodeFile returns null when the file is missing or cannot be decoded, and that null
			// reaches the caller.
			bm = BitmapFactory.decodeFile(targetPath);
		} else {
			// A name without a slash is a key into the theme image map, which supplies the raw
			// resource to load.
			bm = BitmapUtilities.getBitmapFromRaw(this.mCtx, InitResource.themeImgMap.get(imgPath));
		}
        return bm;
    }
    //------------------------------三个获取图片方法--------------------------------------------------------
    
    
    /**
     * 是否需要添加水印
     */
	public boolean isNeedWaterMark() {
		return needWaterMark;
	}
	/**
	 * 是否需要添加水印
	 */
	public void setNeedWaterMark(boolean needWaterMark) {
		this.needWaterMark = needWaterMark;
	}
	
	/**
	 * 获取主题文字
	 */
	public String getmSubjectText() {
		return mSubjectText;
	}
	/**
	 * 设置主题文字
	 */
	public void setmSubjectText(String mSubjectText) {
		this.mSubjectText = mSubjectText;
	}
	
	/**
	 * 是否需要添加主题
	 */
	public boolean isNeedCoverSubject() {
		return needCoverSubject;
	}
	/**
	 * 是否需要添加主题
	 */
	public void setNeedCoverSubject(boolean needCoverSubject) {
		this.needCoverSubject = needCoverSubject;
	}



	/**
	 * 获取模板ID（默认为模板标记+模板ID）
	 */
	public String getTemplateID() {
		return templateID;
	}

	/**
	 * 设置模板ID（默认为模板标记+模板ID）
	 */
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}
	
	//-------------------------------下方存放一些公用的方法------------------------------------------------------
	
	protected void addWaterMark() {
		// Needs mInflater, mLayout, mmAnimation and mScene, so it must run after construction and
		// before clean.
		LogUtil.i(TAG, "--->addWaterMark:mmAnimation.textPatternImage:" + mmAnimation.textPatternImage);
		// 制作水印
		watermarkView= (AbsoluteLayout) mInflater.inflate(R.layout.act_watermark_subtitle, null);
		// The overlay is added on top of the subclass's layout even if neither an image nor a
		// subtitle is filled in below.
		mLayout.addView(watermarkView);
		// Rect edges become AbsoluteLayout params as width, height, x and y. A rect with left 20,
		// top 30, right 220 and bottom 80 gives a 200 by 50 view at (20, 30).
		Rect waterMarkRect = mmAnimation.textPatternImageRect;
		// 当水印不为空时才显示
		if (!TextUtils.isEmpty(mmAnimation.textPatternImage)) {
			ImageView iv = (ImageView) watermarkView.findViewById(R.id.preview_watermark);
			iv.setImageBitmap(getBitmapFromCache("addWaterMark", mmAnimation.textPatternImage));
			iv.setLayoutParams(new AbsoluteLayout.LayoutParams(
					waterMarkRect.right-waterMarkRect.left, 
					waterMarkRect.bottom-waterMarkRect.top, 
					waterMarkRect.left, 
					waterMarkRect.top));
		}
		// 有字幕时显示第一条字幕
		if (mScene.subtitleArray != null && mScene.subtitleArray.size() > 0) {
			// Only the first subtitle is shown here.
			String subtitle = mScene.subtitleArray.get(0);
			Rect titleRect = mmAnimation.textAlignRect;
			TextView tv = (TextView) watermarkView.findViewById(R.id.preview_subtitle);
			tv.setText(subtitle);
			// The colour comes from the white colour resource, read as a string and parsed back
			// into an int.
			tv.setTextColor(Color.parseColor(mCtx.getString(R.color.white)));
			tv.setTextSize(mmAnimation.textPatternFontSize); // sp
			tv.setLayoutParams(new AbsoluteLayout.LayoutParams(
					titleRect.right-titleRect.left, 
					titleRect.bottom-titleRect.top, 
					titleRect.left, 
					titleRect.top));
			// Values other than 0, 1 and 2 leave the gravity set in the layout file.
			if (mmAnimation.textAlignType == 0) { // 居中
				tv.setGravity(Gravity.CENTER);
			} else if (mmAnimation.textAlignType == 1) { // 左对齐
				tv.setGravity(Gravity.LEFT);
			} else if (mmAnimation.textAlignType == 2){ // 右对齐
				tv.setGravity(Gravity.RIGHT);
			}
			

			LogUtil.i(TAG, "--->addWaterMark:textView:right:" + titleRect.right + ";bottom:" + titleRect.bottom + 
					";width:" + (titleRect.right-titleRect.left) + ";height:" + (titleRect.bottom-titleRect.top) + 
					";left:" + titleRect.left + ";top:" + titleRect.top + ";subtitle:" + subtitle);
		}
		
		LogUtil.i(TAG, "--->addWaterMark:waterMarkRect:right:" + waterMarkRect.right + ";bottom:" + waterMarkRect.bottom + 
				";width:" + (waterMarkRect.right-waterMarkRect.left) + ";height:" + (waterMarkRect.bottom-waterMarkRect.top) + 
				";left:" + waterMarkRect.left + ";top:" + waterMarkRect.top);
	
	}


	protected void addSubjectText() {
		
		// 开始场景主题对齐方式 0：居中 1：居左 2：居右
		// 添加主题
		subjectView=(AbsoluteLayout) mInflater.inflate(R.layout.act_preview_subject, null);
		// Added above the layout's existing children; the subject box is then placed at
		// startSceneTitleRect the same way as the watermark.
		mLayout.addView(subjectView);
		Rect titleRect = this.mmAnimation.startSceneTitleRect;
		
		RelativeLayout subjectLayout = (RelativeLayout) subjectView.findViewById(R.id.preview_subject_layout);
		
		subjectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				titleRect.right-titleRect.left, 
				titleRect.bottom - titleRect.top,
				titleRect.left,  
				titleRect.top));

		LogUtil.i(TAG, "--->addSubject:textView:right:" + titleRect.right + ";bottom:" + titleRect.bottom + 
				";width:" + (titleRect.right-titleRect.left) + ";height:" + (titleRect.bottom-titleRect.top) + 
				";left:" + titleRect.left + ";top:" + titleRect.top + ";subject:" + getmSubjectText());
		
		TextView tv = (TextView) subjectLayout.findViewById(R.id.preview_subject);
		tv.setText(getmSubjectText());

		// 颜色格式：R#G#B
		
		String[] rgbArray = mmAnimation.startSceneTitleColor.split("#");
		int red = Integer.parseInt(rgbArray[0]);
		int green = Integer.parseInt(rgbArray[1]);
		int blue = Integer.parseInt(rgbArray[2]);
		
		tv.setTextColor(Color.rgb(red, green, blue));
		tv.setTextSize(mmAnimation.startSceneTitleFontSize); // sp
		
		RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Alignment applies inside the RelativeLayout box; any other value leaves the text at the
		// box's top left.
		if (mmAnimation.startSceneTitleAlignType == 0) { // 居中
			relativeLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (mmAnimation.startSceneTitleAlignType == 1) { // 左对齐
			relativeLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (mmAnimation.startSceneTitleAlignType == 2){ // 右对齐
			relativeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		tv.setLayoutParams(relativeLP);
	
	}
	
	
	/**
	 * Overrides timing from a map keyed first by keyName, then by "anim" plus the child's position
	 * in the set, so "anim1" targets the second child; a plain Animation uses only "anim0". Only
	 * positive durations and offsets are applied, so zero keeps the existing value. A missing
	 * keyName leaves the animation unchanged.
	 */
	protected void setAnimationProp(Animation anim, String keyName, Map<String, Map<String, ImageAnimBean>> map) {
		Map<String, ImageAnimBean> imgAnimMap = map.get(keyName);
		if (imgAnimMap != null) {
			if (anim instanceof AnimationSet) {
				List<Animation> list = ((AnimationSet) anim).getAnimations();
				for (int i = 0; i < list.size(); i++) {
					Animation animation  = list.get(i);
					if (imgAnimMap.keySet().contains("anim" + i)) {
						ImageAnimBean bean = imgAnimMap.get("anim" + i);
						if (bean.getDuration() > 0) {
							animation.setDuration(bean.getDuration());
						}
						if (bean.getStartOffset() > 0) {
							animation.setStartOffset(bean.getStartOffset());
						}
					}
				}
			} else {
				if (imgAnimMap.keySet().contains("anim0")) {
					ImageAnimBean bean = imgAnimMap.get("anim0");
					if (bean.getDuration() > 0) {
						anim.setDuration(bean.getDuration());
					}
					if (bean.getStartOffset() > 0) {
						anim.setStartOffset(bean.getStartOffset());
					}
				}
			}
		}
	}
	
}
