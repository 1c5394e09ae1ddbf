/*
 * Shows a header with three labels and makes its two side areas navigate: the left one opens
 * MyVideosActivity and the right one opens ShareVideosActivity, and in both cases this activity
 * then finishes so it is not kept on the back stack.
 */
package com.ku6.duanku.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ku6.duanku.R;

@Deprecated
public class AddDescriptionActivity extends Activity implements View.OnClickListener{
	
	RelativeLayout mRlBackToMyVideos;
	RelativeLayout mRlToCommunity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because window features can no longer be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_adddescription);
		// setHeader looks up views from act_adddescription, so it only works after setContentView
		// has run.
		setHeader();
		
		mRlBackToMyVideos = (RelativeLayout)findViewById(R.id.header_left_layout);
		mRlBackToMyVideos.setOnClickListener(this);
		
		mRlToCommunity = (RelativeLayout)findViewById(R.id.header_right_layout);
		mRlToCommunity.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.header_left_layout:
			Intent backIntent = new Intent();
			backIntent.setClass(AddDescriptionActivity.this, MyVideosActivity.class);
			startActivity(backIntent);
			// Finishing right after starting the target means pressing back there won't return to
			// this screen.
			finish();
			break;
		case R.id.header_right_layout:
			Intent intent = new Intent();
			intent.setClass(AddDescriptionActivity.this, ShareVideosActivity.class);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}
	
	private void setHeader() {
		TextView headerLeftText = (TextView)findViewById(R.id.header_leftText);
		headerLeftText.setText(R.string.add_desc_my_videos);
		headerLeftText.setTextColor(getResources().getColor(R.color.green));
		
		TextView headerMiddleText = (TextView)findViewById(R.id.header_middleText);
		headerMiddleText.setText(R.string.add_desc_description);
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		
		TextView headerRightText = (TextView)findViewById(R.id.header_rightText);
		headerRightText.setText(R.string.add_desc_upload);
		headerRightText.setTextColor(getResources().getColor(R.color.green));
	}

}
