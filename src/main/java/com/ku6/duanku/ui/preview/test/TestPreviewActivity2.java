/*
 * Lets a user compare two animations side by side. On each spinner selection it reads the typed
 * duration, then plays a fade-in on the left image and slide_down on the right image, both set to
 * that length. The spinner shows TestPreviewActivity's labels, but the chosen position is never
 * read, so every entry replays the same pair. Unparsable or negative text shows a toast and plays
 * nothing.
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

public class TestPreviewActivity2 extends Activity {

	/**
	 * Milliseconds; prefilled into the text field and kept from one selection to the next.
	 */
	private long duration = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_preview2);

		final ImageView leftImg = (ImageView) findViewById(R.id.anim_img_left);
		final ImageView rightImg = (ImageView) findViewById(R.id.anim_img_right);
		final EditText durationET = (EditText) findViewById(R.id.test_duration);

		durationET.setText(duration + "");
		durationET.setSelection(durationET.getText().length());

		Spinner spinner = (Spinner) findViewById(R.id.test_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				TestPreviewActivity.NAME_STRS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A negative number is no duration: rejected as text that does not parse is.
					if (Long.parseLong(durationET.getText().toString()) < 0) throw new NumberFormatException();
					duration = Long.parseLong(durationET.getText().toString());
					// Values below 1000 still play; the toast is only added as a warning.
					if (duration < 1000) {
						Toast.makeText(TestPreviewActivity2.this,
								"你是想要闪过的效果码？把数值调的在小小小点.",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							TestPreviewActivity2.this,
							"逗我呢？好好输个数字行不, 求你啦, No Z turn拉，哒不哒啦。",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Each image gets its own Animation object, so the duration set on one does not
				// touch the other.
				Animation anim1 = AnimationUtils.loadAnimation(
						TestPreviewActivity2.this, R.anim.fade_in);
				anim1.setDuration(duration);
				leftImg.startAnimation(anim1);
				anim1.startNow();
				
				Animation anim2 = AnimationUtils.loadAnimation(
						TestPreviewActivity2.this, R.anim.slide_down);
				anim2.setDuration(duration);
				rightImg.startAnimation(anim2);
				anim2.startNow();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

}
