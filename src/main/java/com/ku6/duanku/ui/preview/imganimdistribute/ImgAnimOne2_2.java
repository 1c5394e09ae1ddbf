/*
 * Gives "ImageView0" only an anim0 bean spanning the whole scene. No anim1 key is set, and the
 * scene's fade-in is not used.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 图像动画分配方案
 * 1个图层，动画共1个：起始动画
 */
public class ImgAnimOne2_2 extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;
		
		valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", valueMap);
	    // Example: total 3000 yields (0, 3000).
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mTotalDuration));
		
		return map;
	}

}
