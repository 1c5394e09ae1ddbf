/*
 * Gives two views, ImageView0 and ImageView1, identical beans built on a fade-in fixed at 800
 * instead of the scene's; the total still comes from the scene.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 图像动画分配方案
 * 2个图层，动画共4个：起始动画1，起始动画2，终点动画1，终点动画2
 */
public class ImgAnimOneHalf extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;

        //1-图层
        valueMap = new Hashtable<String, ImageAnimBean>();
        map.put("ImageView0", valueMap);
		
        // Set before either view is filled, so both read 800. Total 3000 gives (0,800) and
        // (800,2200) for each view.
        mFadeinDuration = 800;
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
	    
	  //2-图层
	    valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", valueMap);

	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
		
		return map;
	}

}
