/*
 * Plays one animation set on an image at creation and logs how its parts were retimed. loadAnim
 * rewrites the durations of the set's first and last children, and it runs before startAnimation
 * so those values are in place when playback begins. The listener logs the system time at start
 * and at end, so the elapsed time can be compared with the configured durations.
 */
package com.ku6.duanku.ui.preview.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ku6.duanku.R;
import com.ku6.duanku.util.LogUtil;

import java.util.List;

public class TestPreviewActivity3 extends Activity {

	private final String TAG = TestPreviewActivity3.class.getSimpleName();

	private int total = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_preview3);

		final ImageView previewPlayImg = (ImageView) findViewById(R.id.test_previewPlay);
		Animation anim = AnimationUtils.loadAnimation(TestPreviewActivity3.this,
				R.anim.fadein_down_scale);
		loadAnim(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				LogUtil.i(TAG, "start\t--->" + System.currentTimeMillis());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LogUtil.i(TAG, "end\t--->" + System.currentTimeMillis());
			}
		});
		previewPlayImg.startAnimation(anim);
		anim.startNow();
	}

	private void loadAnim(Animation anim) {
		// The cast needs the resource's root element to be a set; a lone animation would throw
		// ClassCastException here.
		AnimationSet animationSet = (AnimationSet) anim;
		List<Animation> list = animationSet.getAnimations();
		for (int i = 0; i < list.size(); i++) {
			Animation animation = list.get(i);
			LogUtil.i(TAG, "loadAnim--->" + animation);
			// Only index 0 and the last index are retimed, to 800 and 4400; children in between
			// keep their XML durations. A set with one child gets only 800, because the first
			// branch is taken before the last-index check.
			if (i == 0) {
				animation.setDuration(800);
				LogUtil.i(TAG,
						"anim1--->Duration:" + animation.getDuration()
								+ ";StartOffset:" + animation.getStartOffset()
								+ ";StartTime:" + animation.getStartTime());
			} else if (i == list.size() - 1) {
				animation.setDuration(4400);
				LogUtil.i(TAG,
						"anim2--->Duration" + animation.getDuration()
								+ ";StartOffset:" + animation.getStartOffset()
								+ ";StartTime:" + animation.getStartTime());
			}
		}
	}

}
