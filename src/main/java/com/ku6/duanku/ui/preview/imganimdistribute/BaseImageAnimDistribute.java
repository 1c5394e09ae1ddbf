/*
 * Base for the image animation layouts. getImgAnim copies the scene's fade-in and total durations,
 * each multiplied by 1000 and truncated to long, into the two shared fields, then asks the
 * subclass to build the per-view map. Subclasses read these fields, and several overwrite them, so
 * calls should go through getImgAnim, which resets both fields on every call.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Map;

/**
 * 图像的动画分配方案
 * 
 */
public abstract class BaseImageAnimDistribute {
	/** 背景动画的key */
    public static final String KEY_BG = "bg";
    /** 起始动画0的key */
    public static final String KEY_ANIM0 = "anim0";
    /** 终点动画1的key */
    public static final String KEY_ANIM1 = "anim1";
    /** 名字的key */
    public static final String KEY_NAME = "anim";
    
    protected long mFadeinDuration;
    protected long mTotalDuration;
    /**
     * 获取图像的动画分配，格式为：<br>
     * <ul>
     *   <li><Key:ImageView名字，Value: <br>
     *         <ul>
     *           <li><Key:"anim0"或 "anim1", Value:ImageAnimBean> </li>
     *         </ul>
     *        </li>
     *   </li>
     * </ul>
     */
    public Map<String, Map<String, ImageAnimBean>> getImgAnim(MMScene sc){
    	// Example: scene values 1.5 and 4.0 give 1500 and 4000.
    	mFadeinDuration = (long) (sc.animationFadeInDuration*1000.0f);
        mTotalDuration = (long) (sc.animationDuration*1000.0f);
    	return processImgAnim(sc);
    }


    protected abstract Map<String, Map<String, ImageAnimBean>> processImgAnim(MMScene sc);
}
