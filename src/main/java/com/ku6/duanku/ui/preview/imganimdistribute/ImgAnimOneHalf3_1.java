/*
 * Two views: ImageView0 uses the scene's fade-in as getImgAnim set it. ImageView1 uses that value
 * plus 200, and its anim0 starts at 200.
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
public class ImgAnimOneHalf3_1 extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> valueMap;

		//1-图层
		valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView0", valueMap);
		
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
	    
	    //2-图层
	    valueMap = new Hashtable<String, ImageAnimBean>();
		map.put("ImageView1", valueMap);

	    // Changes the shared field after ImageView0 is filled, so only ImageView1 sees the raised
	    // value, which stays until getImgAnim resets it. Fade-in 800, total 3000: ImageView0
	    // (0,800),(800,2200); ImageView1 (200,1000),(1000,2000).
	    mFadeinDuration += 200;
	    valueMap.put(KEY_ANIM0, new ImageAnimBean(200, mFadeinDuration));
	    valueMap.put(KEY_ANIM1, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));

		return map;
	}

}
