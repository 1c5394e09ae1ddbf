/*
 * Builds a three-view timing table as a cascade ordered ImageView0, ImageView1, ImageView2. For
 * the second and third views, the first argument of anim0 sits 100 below the step boundary of the
 * view before them. Each anim1 starts from the value that closes its own anim0 pair.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * @ClassName: ImgAnimOneThird6_2
 * @Description: 三图布局 
 *
 */
public class ImgAnimOneThird6_2 extends BaseImageAnimDistribute {

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene scene) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();

		Map<String, ImageAnimBean> animMap;
		mFadeinDuration = 600;
		// The step is 600 / 3 = 200. ImageView0 gets (0, 200) and (200, mTotalDuration - 200);
		// ImageView1 gets (100, 400) and (400, mTotalDuration - 400); ImageView2 gets (300, 600)
		// and (600, mTotalDuration - 600). A fade-in value below 300 would make dur - 100
		// negative.
		long dur = mFadeinDuration/3;
		
		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", animMap);
		
		animMap.put("anim0", new ImageAnimBean(
				0, 
				dur));
		animMap.put(
				"anim1",
				new ImageAnimBean(dur, mTotalDuration
						- dur));
		
		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", animMap);
		animMap.put("anim0", new ImageAnimBean(
				dur-100, 
				dur*2));
		animMap.put(
				"anim1", 
				new ImageAnimBean(dur*2, mTotalDuration
						- dur*2));


		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView2", animMap);
		
		animMap.put("anim0", new ImageAnimBean(
				dur*2-100,
				dur*3));
		animMap.put(
				"anim1",
				new ImageAnimBean(dur*3, mTotalDuration
						- dur*3));
		
		return map;
	}

}
