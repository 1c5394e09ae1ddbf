/*
 * Builds a three-view timing table in which ImageView0, ImageView1 and ImageView2 all receive
 * identical "anim0" and "anim1" beans, so no view is staggered against another.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * @ClassName: ImgAnimOneThird6_3
 * @Description: 三图布局
 *
 */
public class ImgAnimOneThird6_3 extends BaseImageAnimDistribute {

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene scene) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();

		Map<String, ImageAnimBean> animMap;
		// The 2000 is stored in the inherited field, so anything that reads mFadeinDuration after
		// this call sees it. Each view gets (0, 2000) and (2000, mTotalDuration - 2000); the
		// second value goes negative whenever mTotalDuration is under 2000.
		mFadeinDuration = 2000;
		
		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", animMap);
		
		animMap.put("anim0", new ImageAnimBean(
				0, 
				mFadeinDuration));
		animMap.put(
				"anim1",
				new ImageAnimBean(mFadeinDuration, mTotalDuration
						- mFadeinDuration));
		
		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", animMap);
		
		animMap.put("anim0", new ImageAnimBean(
				0, 
				mFadeinDuration));
		animMap.put(
				"anim1", 
				new ImageAnimBean(mFadeinDuration, mTotalDuration
						- mFadeinDuration));


		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView2", animMap);
		
		animMap.put("anim0", new ImageAnimBean(
				0,
				mFadeinDuration));
		animMap.put(
				"anim1",
				new ImageAnimBean(mFadeinDuration, mTotalDuration
						- mFadeinDuration));
		
		return map;
	}

}
