/*
 * Account and password login screen, with the same Weibo and QQ options as the phone login page
 * and a button that opens the phone login screen. Before UserLogin.pwdLogin runs, the password
 * button checks, in this order, that both fields are non-blank, that the network is up and that
 * the protocol box is ticked. Each edit box shows a clear icon at its right edge, and a tap there
 * empties the field through that box's touch listener. Network replies return through callBack,
 * which routes them to UserLogin by action id, and a true login result clears the login page
 * stack.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class UserSDLogin extends BasePage {
	
	private UserLogin mUserLogin;
	
	/**
	 * Read by the password button and emptied by userNameOnTouchListener.
	 */
	private EditText userNameEdit;
	
	private EditText userPasswordEdit;
	
	/**
	 * The same drawable sits at the right end of both edit boxes. The touch listeners treat the
	 * rightmost 40 pixels of the box as its hit area, rather than the drawable's real width.
	 */
	private Drawable mIconClear;
	
	private WeiboAuth mWeiboAuth;

	// 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	private Oauth2AccessToken mAccessToken;
	
	/**
	 * Set only when Weibo re-authorization starts; onActivityResult skips forwarding while it is
	 * null.
	 */
	private SsoHandler mSsoHandler;
	
	/**
	 * Tencent SDK entry point, used to start QQ login and to test session validity in
	 * BaseUiListener.
	 */
	public Tencent mTencent;
	private UserInfoEntity userInfoEntity;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_user_sd_login);
        // Registers this page in the shared login page stack, which is cleared after a successful
        // login, on back press and from the header back area.
        ConstValue.LoginPageStack.add(this);
        
        initView();
        
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.videoapp.example", "");
		
		Button mLoginButton = (Button) findViewById(R.id.phone_login_button);
		
		mUserLogin = new UserLogin(UserSDLogin.this);
		userNameEdit = (EditText)findViewById(R.id.login_user_edittext);
		userPasswordEdit = (EditText)findViewById(R.id.login_pwd_edittext);
	
		mIconClear = getResources().getDrawable(R.drawable.subject_delete);
		
		// The icon is shown even when a field is empty, but a tap on it only acts when the field
		// has text.
		userNameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
				mIconClear, null);
		userPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
				mIconClear, null);
		userNameEdit.setOnTouchListener(userNameOnTouchListener);
		userPasswordEdit.setOnTouchListener(userPasswordOnTouchListener);
		
		
		// Password login listener. Each failed check shows a toast or network state and returns
		// before any request is sent.
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				 Activity activity = (Activity) context;
				
				// The blank check trims, so a field holding only spaces counts as empty and gets
				// the toast. pwdLogin still receives the untrimmed text.
				if (userNameEdit.getText() != null && !userNameEdit.getText().toString().trim().equals("") 
						&& userPasswordEdit.getText() != null && !userPasswordEdit.getText().toString().trim().equals("")) {
					
					// With no network, setNetWork(false) is called on the BasePage and no login is
					// attempted. The protocol box is checked only after the network test passes.
					if (!((BasePage) activity).checkNetWork()) {
						((BasePage) activity).setNetWork(false);
					} else {
						CheckBox protocolBox = (CheckBox) findViewById(R.id.protocol_box);
						
						if (!protocolBox.isChecked()) {
							Toast.makeText(v.getContext(),
									"同意协议后才能登录", Toast.LENGTH_SHORT).show();
							
							return;
						}
				
						mUserLogin.pwdLogin(userNameEdit.getText().toString(), userPasswordEdit.getText().toString());
						
						// The result callback is set right after pwdLogin starts. A true result
						// clears the login page stack, and a false one leaves this page open.
						mUserLogin.setLoginCallBack(new UserLogin.LoginExitCallBack() {
							
							@Override
							public void callBack(boolean result) {
								
								if (result) {
									UserLogin.clearLoginStack();
								}
							}
						});
					}
				} else {			
					Toast.makeText(activity, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// 密码登录
		mLoginButton.setOnClickListener(listener);

		
		Button phoneLoginButton = (Button) findViewById(R.id.auto_login_button);
		
		// Opens a new phone login screen on top of this one; this page stays in the stack.
		phoneLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserSDLogin.this, UserPhoneLogin.class);
				startActivity(intent);
			}
		});
		
		Button sinaLoginButton = (Button) findViewById(R.id.weibo_login_button);
		
		sinaLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Example: with a saved expiry time of 1000 ms and a clock at 1500 ms, the
				// difference is -500, which is <= 0, so SSO authorization runs. A missing token,
				// or one still in date, goes straight to the SNS data request with "2".
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(v.getContext());
				
				// 已保存的令牌过期时重新授权
				if (accessToken != null && (accessToken.getExpiresTime() - System.currentTimeMillis()) <= 0) {
					mSsoHandler = new SsoHandler(UserSDLogin.this, mWeiboAuth);
					mSsoHandler.authorize(new AuthListener());
				} else {
					mUserLogin.requestSnsLoginUserData("2");

				}
				
				// The callback is set on both branches, so it also covers the request that
				// AuthListener sends after SSO completes.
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
					// override, which requests SNS data with "3".
					IUiListener listener = new BaseUiListener() {
						@Override
						protected void doComplete(JSONObject values) {
							mUserLogin.requestSnsLoginUserData("3");
						}
					};
					
					mTencent.login(UserSDLogin.this, "all", listener);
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
		mTitleName.setText(R.string.sd_login);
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
				regProtocolIntent.setClass(UserSDLogin.this, Ku6PlazaActivity.class);
				UserSDLogin.this.startActivity(regProtocolIntent);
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
				AccessTokenKeeper.writeAccessToken(UserSDLogin.this, mAccessToken);
				mUserLogin.requestSnsLoginUserData("2");
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\ncode: " + code;
				}
				Toast.makeText(UserSDLogin.this, message, Toast.LENGTH_LONG).show();
				
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(UserSDLogin.this, 
					R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(UserSDLogin.this, 
					"授权异常 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Clears the user name when a finger lifts inside the rightmost 40 pixels. Example: in a
	 * 300-pixel-wide box, ACTION_UP at x = 265 is past 260 and clears the text, while x = 250 does
	 * nothing. Other actions, taps elsewhere and an already empty field all return false, so the
	 * EditText handles the touch as usual.
	 */
	private OnTouchListener userNameOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 表示是否消耗此事件
			boolean consumeEvent = false;

			switch (event.getAction()) {
			
			case MotionEvent.ACTION_UP:

				// 获得触摸位置相对于EditText左边缘的距离
				final int eventX = (int) event.getX();

				if (eventX > (v.getWidth() - 40)) {
					if (!TextUtils.isEmpty(userNameEdit.getText())) {
						userNameEdit.setText("");

						// The input type is saved and set to TYPE_NULL while the event is passed
						// on to the EditText, then restored. This lets the field still process the
						// tap while input is switched off.
						int inputType = userNameEdit.getInputType();
						// 先设置EditText不可以输入，再调用其触摸监听
						userNameEdit.setInputType(InputType.TYPE_NULL);
						userNameEdit.onTouchEvent(event);
						userNameEdit.setInputType(inputType);

						// Returning true only after clearing stops the same ACTION_UP from being
						// handled a second time by the EditText's default processing.
						consumeEvent = true;
					}
				}
			}

			return consumeEvent;
		}
	};
	
	/**
	 * Applies the same clear-on-tap logic as userNameOnTouchListener to the password field.
	 * Restoring the saved input type afterwards keeps the field's password settings.
	 */
	private OnTouchListener userPasswordOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 表示是否消耗此事件
			boolean consumeEvent = false;

			switch (event.getAction()) {
			
			case MotionEvent.ACTION_UP:

				// 获得触摸位置相对于EditText左边缘的距离
				final int eventX = (int) event.getX();

				if (eventX > (v.getWidth() - 40)) {
					if (!TextUtils.isEmpty(userPasswordEdit.getText())) {
						userPasswordEdit.setText("");

						int inputType = userPasswordEdit.getInputType();
						// 先设置EditText不可以输入，再调用其触摸监听
						userPasswordEdit.setInputType(InputType.TYPE_NULL);
						userPasswordEdit.onTouchEvent(event);
						userPasswordEdit.setInputType(inputType);

						consumeEvent = true;
					}
				}
			}

			return consumeEvent;
		}
	};
	
	
    /**
     * Weibo SSO delivers its result through the activity result, so the result must be passed to
     * SsoHandler or AuthListener is never called. The null check skips results when no Weibo
     * authorization was started here.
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
	 * does it save the token, show a success toast and call the doComplete hook. The QQ button
	 * overrides that hook to request SNS data. Errors and cancels only show toasts.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			QQOauth2AccessToken accessToken = QQOauth2AccessToken.parseAccessToken(response);
			if (null != mTencent && mTencent.isSessionValid()) {
				QQAccessTokenKeeper.writeAccessToken(UserSDLogin.this, accessToken);
				Toast.makeText(UserSDLogin.this, "登录成功", Toast.LENGTH_LONG).show();
				doComplete(response);
            }
		}
		
		protected void doComplete(JSONObject values) {
        }

		@Override
		public void onError(UiError e) {
			Toast.makeText(UserSDLogin.this, "授权错误: " + e.errorDetail, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(UserSDLogin.this, "授权被取消 ", Toast.LENGTH_LONG).show();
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
