/*
 * Three-image variant of the one-and-a-half layout: it keeps the inherited playback and changes
 * only which layout is inflated and which views the image slots bind to.
 */
package com.ku6.duanku.ui.preview;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ku6.duanku.R;
import com.ku6.duanku.util.SharedPreferencesUtil;

/**
 * 3张三分一
 */
public class AnimationLayoutOneThird extends AnimationLayoutOneAndAHalf {

	public AnimationLayoutOneThird(AnimParamsBean paramsBean) {
		super(paramsBean);
	}

	@Override
	protected ViewGroup getViewFromXML(LayoutInflater mInflater) {
		ViewGroup view = (ViewGroup) mInflater.inflate(
				R.layout.anim_layout_onethird, null);
        // The inner frame takes the preview size stored in shared preferences, or 0 by 0 when the
        // keys are unset.
        int previewWidth = SharedPreferencesUtil.getIntSharedPreference(
                mCtx, "previewWidth", 0);
        int previewHeight = SharedPreferencesUtil.getIntSharedPreference(
                mCtx, "previewHeight", 0);
        FrameLayout imgLayout = (FrameLayout) view
                .findViewById(R.id.anim_onethird_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        imgLayout.setLayoutParams(params);
		return view;
	}

    /**
     * Binds the inherited imgView0, imgView1 and imgView2 to the left, middle and right views, so
     * the three image slots appear in that order.
     */
    @Override
    protected void getImageView() {
        imgView0 = (ImageView) mLayout.findViewById(R.id.anim_img_left);
        imgView1 = (ImageView) mLayout.findViewById(R.id.anim_img_middle);
        imgView2 = (ImageView) mLayout.findViewById(R.id.anim_img_right);
    }
}
