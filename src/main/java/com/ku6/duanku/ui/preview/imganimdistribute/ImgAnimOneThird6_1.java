/*
 * Builds a three-view timing table whose beans are staggered in steps of one third of the fade-in
 * value. Ordered by the first argument of anim0, the views run ImageView1, then ImageView0, then
 * ImageView2. Each view's anim1 takes as its first argument the value that closes its anim0 pair,
 * and as its second argument mTotalDuration minus that value.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * @ClassName: ImgAnimOneThird6_1
 * @Description: 三图布局
 *
 */
public class ImgAnimOneThird6_1 extends BaseImageAnimDistribute {

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene scene) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();

		Map<String, ImageAnimBean> animMap;
		mFadeinDuration = 600;
		// With 600 the step is 200. ImageView0 gets (200, 400) then (400, mTotalDuration - 400);
		// ImageView1 gets (0, 200) then (200, mTotalDuration - 200); ImageView2 gets (400, 600)
		// then (600, mTotalDuration - 600).
		long dur = mFadeinDuration/3;
		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", animMap);
		animMap.put("anim0", new ImageAnimBean(
				dur, 
				2*dur));
		animMap.put(
				"anim1",
				new ImageAnimBean(2*dur, mTotalDuration
						- 2*dur));

		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", animMap);
		
		animMap.put("anim0", new ImageAnimBean(
				0, 
				dur));
		animMap.put(
				"anim1",
				new ImageAnimBean(dur, mTotalDuration
						- dur));

		animMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView2", animMap);
		
		animMap.put("anim0", new ImageAnimBean(
				dur*2, 
				dur*3));
		animMap.put(
				"anim1",
				new ImageAnimBean(dur*3, mTotalDuration
						- dur*3));

		return map;
	}

}
