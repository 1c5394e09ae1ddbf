/*
 * Builds the timing table for a three-view layout keyed "ImageView0" to "ImageView2", and every
 * view gets the same pair of beans. "anim0" is built with (0, fade-in value) and "anim1" with
 * (fade-in value, mTotalDuration minus fade-in value). Hashtable rejects null keys and values;
 * every put here uses string constants and freshly constructed beans.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * @ClassName: ImgAnimOneThird
 * @Description: 三图布局动画
 *
 */
public class ImgAnimOneThird extends BaseImageAnimDistribute {

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene scene) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();

		Map<String, ImageAnimBean> animMap;

		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", animMap);

		// The value is written into the inherited field before any bean reads it. If
		// mTotalDuration were below 800, the second argument of each anim1 would be negative.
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

		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView2", animMap);
		
		animMap.put("anim0", new ImageAnimBean(0,
				mFadeinDuration));
		animMap.put(
				"anim1",
				new ImageAnimBean(mFadeinDuration, mTotalDuration
						- mFadeinDuration));

		return map;
	}

}
