/*
 * Lets a user try single view animations by hand. The user types a duration in milliseconds and
 * picks a spinner entry; the chosen XML animation is then loaded, given that duration and played
 * on one image. The label array and the resource array are parallel, so the spinner position
 * picked from the labels indexes the resources directly. The duration field persists between
 * selections, and TestPreviewActivity2 reuses the label array.
 */
package com.ku6.duanku.ui.preview.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ku6.duanku.R;

/**
 * 
 * @ClassName: TestPreviewActivity
 * @Description: 测试动画效果
 * 
 */
public class TestPreviewActivity extends Activity {

	/**
	 * There are sixteen labels, one for each entry of XML_RES at the same index. If one array is
	 * changed or reordered without the other, a label plays the wrong animation; if this array
	 * grows longer, selection indexes past the end of XML_RES.
	 */
	public static final String NAME_STRS[] = { "1.1淡入", "淡出", "1.2入:从左向右",
			"8.4出:从右向左左出", "1.3入:从下到上", "8.5出:从上到下", "1.4入:从右向左",
			"8.2出:从左向右", "1.5入:从上到下", "8.3出:从下到上", "由大变小", "原图变小至消失",
			"原图放大", "原图缩小至1/4", "3.3以中心轴旋转", "1.8旋转" };

	public static final int XML_RES[] = { R.anim.fade_in, R.anim.fade_out,
			R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_down,
			R.anim.slide_out_down, R.anim.slide_in_right,
			R.anim.slide_out_right, R.anim.slide_in_up, R.anim.slide_out_up,
			R.anim.zoom_enter, R.anim.zoom_exit, R.anim.zoom_in,
			R.anim.zoom_out, R.anim.louver, R.anim.slide_down };

	/**
	 * Default duration in milliseconds, also used to prefill the text field. Only a successfully
	 * parsed, non-negative entry overwrites it.
	 */
	private long duration = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_preview);

		final ImageView previewPlayImg = (ImageView) findViewById(R.id.test_previewPlay);
		final EditText durationET = (EditText) findViewById(R.id.test_duration);
		durationET.setText(duration + "");
		// Puts the cursor after the prefilled digits, for example at position 4 for "5000".
		durationET.setSelection(durationET.getText().length());

		Spinner spinner = (Spinner) findViewById(R.id.test_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, NAME_STRS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The text is reread on every selection. If parsing fails, the field keeps its
					// previous value.
					// A negative number is no duration: rejected as text that does not parse is.
					if (Long.parseLong(durationET.getText().toString()) < 0) throw new NumberFormatException();
					duration = Long.parseLong(durationET.getText().toString());
					// Values from 0 to 999 are still applied and played; the toast is only a
					// warning.
					if (duration < 1000) {
						Toast.makeText(TestPreviewActivity.this,
								"你是想要闪过的效果码？把数值调的在小小小点.",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							TestPreviewActivity.this,
							"逗我呢？好好输个数字行不, 求你啦, No Z turn拉，哒不哒啦。",
							Toast.LENGTH_SHORT).show();
					// Returning here skips loading and starting an animation, so invalid input
					// produces only the toast.
					return;
				}
				Animation anim = AnimationUtils.loadAnimation(
						TestPreviewActivity.this, XML_RES[position]);
				// This replaces the resource's own duration, so every entry plays for the same
				// typed length.
				anim.setDuration(duration);
				previewPlayImg.startAnimation(anim);
				anim.startNow();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

}
