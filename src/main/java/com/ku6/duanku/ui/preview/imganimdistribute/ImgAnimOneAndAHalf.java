/*
 * Gives three views, ImageView0 to ImageView2, the same two beans: anim0 (0, fade-in) and anim1
 * (fade-in, total minus fade-in). Both values come unchanged from the scene through getImgAnim.
 * Each view gets its own inner Hashtable, so changing one view's beans leaves the others alone.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 图像动画分配方案
 * 3个图层，动画共6个：起始动画1，起始动画2，起始动画3，终点动画1，终点动画2，终点动画3
 */
public class ImgAnimOneAndAHalf extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;

		//1-图层
		valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", valueMap);
		
		//(1)淡入动画
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));
	    
	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
	    
	  //2-图层
	    valueMap = new Hashtable<String, ImageAnimBean>();
		// A fresh inner map is created just above; reusing the previous one would make ImageView0
		// and ImageView1 share and overwrite the same entries.
		map.put("ImageView1", valueMap);

	    //(1)淡入动画
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));

	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));

	    //3-图层
	    valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView2", valueMap);

	    //(1)淡入动画
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));

	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
		
		// With fade-in 800 and total 3000, all three views hold (0, 800) and (800, 2200).
		return map;
	}

}
