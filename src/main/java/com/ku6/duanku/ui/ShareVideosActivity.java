/*
 * Shows the share screen. Its single button opens MyVideosActivity with "isOnline" set to 1 and
 * closes this screen.
 */
package com.ku6.duanku.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ku6.duanku.R;

public class ShareVideosActivity extends Activity implements View.OnClickListener {
	private Button mBtnBrowseThroughShared;// “浏览分享”按钮标签。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_share_video);
		mBtnBrowseThroughShared = (Button) findViewById(R.id.myvideos_btn_browse_browse_through_shared);
		mBtnBrowseThroughShared.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myvideos_btn_browse_browse_through_shared:
		    Intent intent=new Intent();
		    intent.setClass(this, MyVideosActivity.class);
		    Bundle bundle=new Bundle();
		    bundle.putInt("isOnline", 1);
		    intent.putExtras(bundle);
		    startActivity(intent);
		    // Finishing after the start means Back from MyVideosActivity skips this screen.
		    finish();
			break;
		}
	}
}
