/*
 * Maps three keys, "View", "ImageView0" and "ImageView1", each holding only an anim0 bean. The
 * View gets (0, 800), and both image views get (800, total minus 800). The scene's fade-in is
 * replaced by 800; only its total is used.
 */
package com.ku6.duanku.ui.preview.imganimdistribute;

import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;

import java.util.Hashtable;
import java.util.Map;

/**
 * 图像动画分配方案
 * View和2个图层，动画共3个：View的起始动画，图层1的终点动画，图层2的终点动画
 */
public class ImgAnimOneHalf7_3 extends BaseImageAnimDistribute{

	@Override
	protected Map<String, Map<String, ImageAnimBean>> processImgAnim(
			MMScene sc) {
		Map<String, Map<String, ImageAnimBean>> map = new Hashtable<String, Map<String, ImageAnimBean>>();
		Map<String, ImageAnimBean> viewMap  = new Hashtable<String, ImageAnimBean>();
		Map<String, ImageAnimBean> valueMap  = new Hashtable<String, ImageAnimBean>();
		Map<String, ImageAnimBean> valueMap2 = new Hashtable<String, ImageAnimBean>();
		
		// The inner maps go in before they are filled; the outer map holds references to them, so
		// the later puts still show up through it.
		map.put("View"       ,viewMap  );
		map.put("ImageView0" ,valueMap );
		map.put("ImageView1" ,valueMap2);
		
		
		mFadeinDuration = 800;
		
		//(1)起始动画
		viewMap .put(KEY_ANIM0, new ImageAnimBean(0, mFadeinDuration));
		//(2)终点动画
		valueMap.put(KEY_ANIM0, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
		//(3)终点动画
		valueMap2.put(KEY_ANIM0, new ImageAnimBean(mFadeinDuration, mTotalDuration - mFadeinDuration));
		
		return map;
	}

}
