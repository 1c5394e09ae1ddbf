/*
 * Builds a one-entry map for "ImageView0" whose two beans split the scene at the fade-in value
 * that getImgAnim set.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 图像动画分配方案
 * 1个图层，动画共2个：起始动画，终点动画
 */
public class ImgAnimOne extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;
		
		valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", valueMap);
	    // With fade-in 800 and total 3000, anim0 gets (0, 800) and anim1 gets (800, 2200).
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
		
		return map;
	}

}
