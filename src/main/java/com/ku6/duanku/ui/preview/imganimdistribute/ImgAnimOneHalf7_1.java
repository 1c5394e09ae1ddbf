package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 图像动画分配方案
 * 2个图层，动画共4个：起始动画1，起始动画2，终点动画1，终点动画2
 */
public class ImgAnimOneHalf7_1 extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;

		//1-图层
		valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", valueMap);
		
		//(1)起始动画-淡入动画
		mFadeinDuration = 400;
		// 400/2 = 200. ImageView1 starts one step later than ImageView0. E.g. total 3000 gives
		// ImageView0 (0,200), (200,2800) and ImageView1 (200,400), (400,2600); both end with the
		// scene.
		long duration0 = mFadeinDuration/2;
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, duration0));
	    
	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(duration0, mTotalDuration - duration0));
	    
	//2-图层
	    valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", valueMap);

	    //(1)起始动画-淡入动画
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(duration0, duration0*2));

	    //(2)第三阶段动画-终点动画
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(duration0*2, mTotalDuration - duration0*2));
		
		return map;
	}

}
