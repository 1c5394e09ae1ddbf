/*
 * Home screen with three entries. Making a video opens AlbumChoiceActivity with an origin tag and
 * an image limit, my videos opens MyVideosActivity, and a login control logs out when
 * SharedPreference reports a login and otherwise opens phone login. On create it initialises
 * OpenAPI, requests version info through VersionUpgrade and gets the Countly instance. The version
 * response comes back through callBack, which hands it to versionUpgrade.updateVersion. onResume
 * and onPause are paired with the Umeng agent.
 */
package com.ku6.duanku.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ku6.client.data.SharedPreference;
import com.ku6.client.net.NetConfig;
import com.ku6.client.tools.Ku6Log;
import com.ku6.client.ui.BasePage;
import com.ku6.client.ui.DuanKuUserPhoneLogin;
import com.ku6.client.ui.UserLogin;
import com.ku6.client.ui.VersionUpgrade;
import com.ku6.duanku.R;
import com.ku6.duanku.ui.album.AlbumChoiceActivity;
import com.ku6.duanku.util.Constants;
import com.snda.woa.android.OpenAPI;
import com.umeng.analytics.MobclickAgent;

import ly.count.android.api.Countly;

public class HomeActivity extends BasePage implements View.OnClickListener {
	private ImageButton mImbProductionVideo;
	private ImageButton mImbMyVideo;
	private ImageButton mImbLogin;
	private VersionUpgrade versionUpgrade;
	
	private TextView loginTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_home);
		// A failure to initialise OpenAPI is only logged, so the rest of the screen is still
		// built.
		try {

			OpenAPI.init(this);

		} catch (Exception e) {

			Log.e("exception", String.valueOf(e.getMessage()));

		}

		mImbProductionVideo = (ImageButton) findViewById(R.id.home_imb_production_video);
		mImbProductionVideo.setOnClickListener(this);

		mImbMyVideo = (ImageButton) findViewById(R.id.home_imb_my_videos);
		mImbMyVideo.setOnClickListener(this);

		mImbLogin = (ImageButton) findViewById(R.id.home_imb_login);
		loginTextView = (TextView) findViewById(R.id.home_txt_login);
		LoginListener loginListener = new LoginListener();
		loginTextView.setOnClickListener(loginListener);
		mImbLogin.setOnClickListener(loginListener);
		
		versionUpgrade = new VersionUpgrade(this);
		// The flag is set before requestVersion, so it is already in place when the version
		// response is handled in callBack.
		versionUpgrade.setShowUpgradeAlert(false);
		
		try {
			// requestVersion can throw a PackageManager lookup exception; it is printed and the
			// screen continues to load.
			versionUpgrade.requestVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Countly.sharedInstance(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
			// This only switches the label to the logout text. The switch back to the login text
			// happens in LoginListener after a logout succeeds.
			if(SharedPreference.isLogin(this)){
				loginTextView.setText(R.string.logout_text);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_imb_production_video:
			Countly.sharedInstance(this).recordEvent("btn_makeVideo","1");
			Intent intent = new Intent(this,AlbumChoiceActivity.class);
			intent.putExtra("from", Constants.FROM_HOMEACT_SIGN);
			intent.putExtra("maximages", Constants.MAX_CAN_CHOOSE_IMAGE);
			startActivity(intent);
			break;

		case R.id.home_imb_my_videos:
			Countly.sharedInstance(this).recordEvent("btn_myVideos","1");
			Intent myVideosIntent = new Intent();
			myVideosIntent.setClass(this, MyVideosActivity.class);
			startActivity(myVideosIntent);

		default:
			break;
		}
	}
	
	@Override
	public void callBack(int resultCode, int actionId, Object netData) {
		Ku6Log.d("lhc", "actionId = "+actionId);
		// BasePage handles every response first; this class then acts only on the version action
		// id and ignores the rest.
		super.callBack(resultCode, actionId, netData);
		switch (actionId) {
		// version info response
		case NetConfig.UpdateVersionColumn.ACTIONID:
			versionUpgrade.updateVersion(netData);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean b = false;
		// Back finishes the home screen directly and returns false, so the key is reported as not
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			finish();
			b=false;
		}
		else
			b=super.onKeyDown(keyCode, event);
			
		
		return b;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// inner class
	class LoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(SharedPreference.isLogin(HomeActivity.this)){
				Countly.sharedInstance(HomeActivity.this).recordEvent("btn_logout");
				UserLogin mUserLogin = new UserLogin(HomeActivity.this);
				mUserLogin.exitLogin();
				mUserLogin.setLoginCallBack(new UserLogin.LoginExitCallBack() {
					
					@Override
					public void callBack(boolean loginExitResult) {
						// The label changes only when logout succeeds; if it fails, the logout
						// text stays.
						if(loginExitResult){
							loginTextView.setText(R.string.phone_login_text);
						}
					}
				});

			}else{
				Countly.sharedInstance(HomeActivity.this).recordEvent("btn_loginSuccess");
			// The label is not changed here; after a successful login, onResume sets it to the
			// logout text when this screen returns.
			Intent loginIntent = new Intent();
			loginIntent.setClass(HomeActivity.this, DuanKuUserPhoneLogin.class);
			startActivity(loginIntent);
			}
		}
	}

}
