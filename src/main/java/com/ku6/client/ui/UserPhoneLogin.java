/*
 * Phone quick-login screen with four ways in: a one-tap fast login, a switch to the account and
 * password screen, Weibo login and QQ login. Each login button hands its work to a shared
 * UserLogin helper and then sets a result callback that clears the login page stack when the
 * result is true. The Weibo and QQ buttons first read a stored token. They start the SDK's own
 * authorization only when a stored token has expired, and they save the fresh token before asking
 * for SNS user data. Network replies come back through callBack, which routes them to UserLogin by
 * action id.
 */
package com.ku6.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.entity.QQOauth2AccessToken;
import com.ku6.client.entity.UserInfoEntity;
import com.ku6.client.net.NetConfig;
import com.ku6.client.tools.AccessTokenKeeper;
import com.ku6.client.tools.QQAccessTokenKeeper;
import com.ku6.duanku.R;
import com.ku6.duanku.ui.Ku6PlazaActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserPhoneLogin extends BasePage {
	
	/**
	 * Helper that sends the login requests and parses their replies; it is created in onCreate
	 * before any button listener is set, so every login listener can use it.
	 */
	private UserLogin mUserLogin;
	
	private WeiboAuth mWeiboAuth;

	// 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	private Oauth2AccessToken mAccessToken;
	
	/**
	 * Set only when Weibo re-authorization starts and null until then, which is what the check in
	 * onActivityResult relies on.
	 */
	private SsoHandler mSsoHandler;
	
	/**
	 * Tencent SDK entry point, used to start QQ login and to test session validity in
	 * BaseUiListener.
	 */
	public Tencent mTencent;
	
	UserInfoEntity userInfoEntity;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_user_phone_login);
        // Registers this page in the shared login page stack. UserLogin.clearLoginStack is called
        // on that stack after a successful login, on back press and from the header back area.
        ConstValue.LoginPageStack.add(this);
        
        initView();
        
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.videoapp.example", "");
		
		Button mLoginButton = (Button) findViewById(R.id.auto_login_button);
		
		mUserLogin = new UserLogin(UserPhoneLogin.this);
		
		// Fast login will not start until the protocol checkbox is ticked. The checkbox is looked
		// up on each click, so its current state is always read.
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox protocolBox = (CheckBox) findViewById(R.id.protocol_box);
				
				if (!protocolBox.isChecked()) {
					Toast.makeText(v.getContext(),
							"同意协议后才能登录", Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				mUserLogin.fastLogin(true);
				
				// The result callback is set right after fastLogin starts. A true result clears
				// the login page stack, and a false one leaves this page open.
				mUserLogin.setLoginCallBack(new UserLogin.LoginExitCallBack() {
					
					@Override
					public void callBack(boolean result) {
						
						if (result) {
							UserLogin.clearLoginStack();
						}
					}
				});
			}
		};
		
		// 快速登录
		mLoginButton.setOnClickListener(listener);

		
		Button sdLoginButton = (Button) findViewById(R.id.sd_login_button);
		
		// Opens the account and password screen on top of this one, without removing this page
		// from the stack.
		sdLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserPhoneLogin.this, UserSDLogin.class);
				startActivity(intent);
			}
		});
		
		Button sinaLoginButton = (Button) findViewById(R.id.weibo_login_button);
		
		sinaLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Example: with a saved expiry time of 1000 ms and a clock at 1500 ms, the
				// difference is -500, which is <= 0, so SSO authorization runs. A missing token,
				// or one still in date, goes straight to the SNS data request with the argument
				// "2".
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(v.getContext());
				
				// 已保存的令牌过期时重新授权
				if (accessToken != null && (accessToken.getExpiresTime() - System.currentTimeMillis()) <= 0) {
					mSsoHandler = new SsoHandler(UserPhoneLogin.this, mWeiboAuth);
					mSsoHandler.authorize(new AuthListener());
				} else {
					mUserLogin.requestSnsLoginUserData("2");

				}
				
				// The callback is set on both branches, so it also covers the request that
				// AuthListener sends later after SSO completes.
				mUserLogin.setLoginCallBack(new UserLogin.LoginExitCallBack() {
					
					@Override
					public void callBack(boolean result) {
						
						if (result) {
							UserLogin.clearLoginStack();
						}
					}
				});
			}
		});
		
		Button qqLoginButton = (Button) findViewById(R.id.qq_login_button);
		
		qqLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCurExpiresTime is compared with zero directly, while the Weibo branch
				// subtracts the current time itself.
				QQOauth2AccessToken accessToken = QQAccessTokenKeeper.readAccessToken(v.getContext());
				
				// 已保存的令牌过期时重新登录
				if (accessToken != null && (accessToken.getCurExpiresTime()) <= 0) {
					// After a valid QQ login, BaseUiListener saves the token and then calls this
					// doComplete override, which requests SNS data with "3".
					IUiListener listener = new BaseUiListener() {
						@Override
						protected void doComplete(JSONObject values) {
							mUserLogin.requestSnsLoginUserData("3");
						}
					};
					
					mTencent.login(UserPhoneLogin.this, "all", listener);
				} else {
					mUserLogin.requestSnsLoginUserData("3");
				}
				
				mUserLogin.setLoginCallBack(new UserLogin.LoginExitCallBack() {
					
					@Override
					public void callBack(boolean result) {
						
						if (result) {
							UserLogin.clearLoginStack();
						}
					}
				});
			
			}
		});
	
	}
	
	/**
	 * Sets the header title and colour and makes the header's left area clear the login stack. It
	 * also underlines the protocol text, so that a tap on it opens the protocol page in
	 * Ku6PlazaActivity with url and title extras.
	 */
	private void initView() {
		TextView mTitleName = (TextView) findViewById(R.id.header_middleText);
		mTitleName.setText(R.string.phone_login);
		mTitleName.setTextColor(Color.parseColor(this.getString(R.color.grey)));
		
		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				UserLogin.clearLoginStack();
			}
		});
		
		final TextView loginProtocolText = (TextView) findViewById(R.id.login_protocol_id);
		loginProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginProtocolText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginProtocolText.setTextColor(getResources().getColor(R.color.link_click_color));
				
				Intent regProtocolIntent = new Intent();
				regProtocolIntent.putExtra("url", "http://m.videoapp.example/wapinfo2.0/version/license_app.html");
				regProtocolIntent.putExtra("title", getResources().getString(R.string.duanku_protocol_text));
				regProtocolIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				regProtocolIntent.setClass(UserPhoneLogin.this, Ku6PlazaActivity.class);
				UserPhoneLogin.this.startActivity(regProtocolIntent);
			}
		});
	}
	
	/**
	 * Receives the Weibo SSO result. A valid session is saved through AccessTokenKeeper before SNS
	 * data is requested with "2". An invalid one only shows a failure toast, with the returned
	 * code appended when the Bundle carries one.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(UserPhoneLogin.this, mAccessToken);
				mUserLogin.requestSnsLoginUserData("2");
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\ncode: " + code;
				}
				Toast.makeText(UserPhoneLogin.this, message, Toast.LENGTH_LONG).show();
				
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(UserPhoneLogin.this, 
					R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(UserPhoneLogin.this, 
					"授权异常 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	
    /**
     * Weibo SSO delivers its result through the activity result, so the result must be passed to
     * SsoHandler or AuthListener is never called. The null check skips results when no Weibo
     * authorization was started from this page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        
    }
	
	
	/**
	 * Network replies reach this method after the base page has handled them. The action id
	 * chooses between parsing a plain user login reply and an SNS login reply, and any other id is
	 * ignored.
	 */
	@Override
    public void callBack(int resultCode, int actionId, Object netData) {
    	super.callBack(resultCode, actionId, netData);
		
		switch (actionId) {
		case NetConfig.UserLogin.ACTIONID:
			mUserLogin.requestUserInfoDataResult(netData);
			break;
		case NetConfig.SnsUserLogin.ACTIONID:
			mUserLogin.requestSnsUserInfoDataResult(netData);
			break;
		default:
			break;
		}
    }
	
	
	/**
	 * QQ login listener. onComplete parses the token, and only when the Tencent session is valid
	 * does it save the token, show a success toast and call doComplete. doComplete is empty here
	 * and is overridden by the QQ button. Errors and cancels only show toasts.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			QQOauth2AccessToken accessToken = QQOauth2AccessToken.parseAccessToken(response);
			if (null != mTencent && mTencent.isSessionValid()) {
				QQAccessTokenKeeper.writeAccessToken(UserPhoneLogin.this, accessToken);
				Toast.makeText(UserPhoneLogin.this, "登录成功", Toast.LENGTH_LONG).show();
				doComplete(response);
            }
		}
		
		protected void doComplete(JSONObject values) {
        }

		@Override
		public void onError(UiError e) {
			Toast.makeText(UserPhoneLogin.this, "授权错误: " + e.errorDetail, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(UserPhoneLogin.this, "授权被取消 ", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Replaces the default back behaviour with clearing the login page stack, the same action as
	 * the header back area.
	 */
	@Override
	public void onBackPressed() {
		UserLogin.clearLoginStack();
	}
	
}
