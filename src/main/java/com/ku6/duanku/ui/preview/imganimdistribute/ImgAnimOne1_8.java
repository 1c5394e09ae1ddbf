/*
 * Same one-view split with the fade-in fixed at 700; only the total comes from the scene.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 图像动画分配方案
 * 1个图层，动画共2个：起始动画，终点动画
 * 起始动画<= 1500ms
 */
public class ImgAnimOne1_8 extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;
		
		valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", valueMap);
		
		// Total 3000 gives anim0 (0, 700) and anim1 (700, 2300). The field keeps 700 until the
		// next getImgAnim call.
		mFadeinDuration = 700;
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
		
		return map;
	}

}
