/*
 * Builds the timing table for a two-view layout: the outer map keys "View" and "ImageView1" each
 * to an inner map holding an "anim0" and an "anim1" bean. Both views get identical timings, built
 * from the inherited mFadeinDuration and mTotalDuration.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * @ClassName: ImgAnimOneHalf_D
 * @Description: 半图布局动画
 *
 */
public class ImgAnimOneHalf_D extends BaseImageAnimDistribute {

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene scene) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();

		Map<String, ImageAnimBean> animMap;

		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("View", animMap);

		// This sets the inherited field, not a local, so it has to come before the beans below
		// read it. For example, if mTotalDuration were 5000, each anim1 would be built with (800,
		// 4200).
		mFadeinDuration = 800;
		animMap.put("anim0", new ImageAnimBean(0,
				mFadeinDuration));
		animMap.put(
				"anim1",
				new ImageAnimBean(mFadeinDuration, mTotalDuration
						- mFadeinDuration));

		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", animMap);
		
		animMap.put("anim0", new ImageAnimBean(0,
				mFadeinDuration));
		animMap.put(
				"anim1",
				new ImageAnimBean(mFadeinDuration, mTotalDuration
						- mFadeinDuration));

		return map;
	}

}
