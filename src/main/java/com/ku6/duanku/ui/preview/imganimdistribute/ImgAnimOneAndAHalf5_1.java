/*
 * Staggers three views using a fixed 600 split into thirds of 200, ignoring the scene's fade-in.
 * ImageView0's anim0 uses the first step, ImageView1's the second and ImageView2's the third. Each
 * anim1 starts from its anim0's second value and runs out to the scene total.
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
public class ImgAnimOneAndAHalf5_1 extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;

		//1-图层
		valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", valueMap);
		
		//(1)起始动画
		mFadeinDuration = 600;
		// Integer division: 600/3 = 200. Total 3000 gives ImageView0 (0,200),(200,2800);
		// ImageView1 (200,400),(400,2600); ImageView2 (400,600),(600,2400).
		long duration0 = mFadeinDuration/3;
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, duration0));
	    
	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(duration0, mTotalDuration - duration0));
	    
	  //2-图层
	    valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", valueMap);

	    //(1)淡入动画
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(duration0, duration0*2));

	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(duration0*2, mTotalDuration - duration0*2));

	    //3-图层        	
	    valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView2", valueMap);

	    //(1)淡入动画
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(duration0*2, duration0*3));

	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(duration0*3, mTotalDuration - duration0*3));
		
		return map;
	}

}
