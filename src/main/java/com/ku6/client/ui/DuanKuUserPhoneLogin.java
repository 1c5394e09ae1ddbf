/*
 * Runs the login screen: a phone number and password form plus Sina Weibo and QQ sign-in, with the
 * requests handed to a DuanKuUserLogin helper. onCreate wires every control, and each login path
 * checks the protocol box and the network, starts a request through mUserLogin, and registers a
 * callback that closes this screen when the helper reports true. Third-party authorization results
 * come back through AuthListener, BaseUiListener or onActivityResult, which store the token and
 * request SNS user data. Network replies arrive in callBack, which passes each one to the matching
 * mUserLogin result handler by action id.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.entity.QQOauth2AccessToken;
import com.ku6.client.entity.UserInfoEntity;
import com.ku6.client.net.NetConfig;
import com.ku6.client.tools.AccessTokenKeeper;
import com.ku6.client.tools.Ku6Log;
import com.ku6.client.tools.QQAccessTokenKeeper;
import com.ku6.duanku.R;
import com.ku6.duanku.ui.Ku6PlazaActivity;
import com.ku6.duanku.ui.QQAuthActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import ly.count.android.api.Countly;

import org.json.JSONObject;

/**
 * 手机用户登录
 */
public class DuanKuUserPhoneLogin extends BasePage {
	private EditText mobileEdit, userPasswordEdit;
	private DuanKuUserLogin mUserLogin;
	private ImageView dianImage, sddianImage;
	UserInfoEntity userInfoEntity;
	private LinearLayout phoneLoginLayout;
	private Drawable mIconClear;
	private int loginType = 1;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private TextView countryCodeEdit, phoneLoginTextView, findpasswordText;
	/**
	 * Request code used both to start QQAuthActivity and to recognise its result in
	 * onActivityResult, so both uses must keep the same value.
	 */
	private static int QQ_AUTH_REQUEST_CODE = 110;
	/**
	 * Created in onCreate and used only for QQ login on devices whose model string lacks "MI".
	 */
	public Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ku6_user_phone_login);
		Countly.sharedInstance(this).recordEvent("btn_login");
		initView();
		// The Tencent and WeiboAuth clients are built here, before any click can happen, because
		// the QQ and Weibo click handlers use them without checking for null.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mWeiboAuth = new WeiboAuth(this,
				"YOUR_WEIBO_APP_KEY",
				"http://login.example",
				"");

		mobileEdit = (EditText) findViewById(R.id.login_user_edittext);
		mobileEdit.requestFocus();
		userPasswordEdit = (EditText) findViewById(R.id.login_pwd_edittext);
		countryCodeEdit = (TextView) findViewById(R.id.country_code_edittext);
		phoneLoginLayout = (LinearLayout) findViewById(R.id.phone_login_layout);

		// Loaded before the watchers are attached, because both watchers show this icon as the
		// right-hand drawable once their field holds text.
		mIconClear = getResources().getDrawable(
				R.drawable.subject_delete);

		mobileEdit.setOnTouchListener(mobileOnTouchListener);
		mobileEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only while the field has text; the touch listener also
				// clears only non-empty text, so the icon and the tap target stay in step.
				if ("".equals(mobileEdit.getText().toString())) {
					mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
				} else {
					mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
							mIconClear, null);
				}
			}
		});

		userPasswordEdit.setOnTouchListener(userPasswordOnTouchListener);
		userPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(userPasswordEdit.getText().toString())) {
					userPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
				} else {
					userPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, mIconClear, null);
				}
			}
		});

		Button loginButton = (Button) this.findViewById(R.id.phone_login_button);
		mUserLogin = new DuanKuUserLogin(this);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = (Activity) v.getContext();
				Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("btn_login_phone");
				// The blank check uses trimmed text, but the untrimmed strings are sent, so " 123
				// " passes and is sent with its spaces. The order here is fields, then network,
				// then the protocol box.
				if (mobileEdit.getText() != null
						&& !mobileEdit.getText().toString().trim()
								.equals("")
						&& userPasswordEdit.getText() != null
						&& !userPasswordEdit.getText().toString().trim()
								.equals("")) {

					if (!((BasePage) activity).checkNetWork()) {
						((BasePage) activity).setNetWork(false);
						return;
					}
					CheckBox logincheckBox = (CheckBox) findViewById(R.id.protocol_box);
					if (logincheckBox.isChecked() == false) {
						Toast.makeText(v.getContext(), "同意协议后才能登录", Toast.LENGTH_SHORT).show();
						return;
					}
					mUserLogin.phoneLogin(
							mobileEdit.getText().toString(),
							userPasswordEdit.getText().toString());

					// Finishes this screen only when the helper reports true; on false the form
					// stays open for another try.
					mUserLogin
							.setLoginCallBack(new DuanKuUserLogin.LoginExitCallBack() {

								@Override
								public void callBack(boolean loginExitResult) {
									if (loginExitResult) {
										DuanKuUserPhoneLogin.this.finish();
									}
								}
							});
				} else {
					Toast.makeText(activity, "手机号和密码不能为空",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		LinearLayout sinaLoginLayout = (LinearLayout) findViewById(R.id.weibo_login_layout);
		sinaLoginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The third-party paths check the protocol box before the network, the reverse of
				// the phone button's order.
				CheckBox logincheckBox = (CheckBox) findViewById(R.id.protocol_box);
				if (logincheckBox.isChecked() == false) {
					Toast.makeText(v.getContext(), "同意协议后才能登录", Toast.LENGTH_SHORT).show();
					return;
				}
				Activity activity = (Activity) v.getContext();
				if (!((BasePage) activity).checkNetWork()) {
					((BasePage) activity).setNetWork(false);
					return;
				}
				Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(v.getContext());
				// Expiry is the stored expiry time minus now: a token that expired 1000 ms ago
				// gives -1000, which is at or below zero, so authorization runs first. Otherwise
				// the SNS login is requested straight away with "2".
				if (token != null && token.getExpiresTime() - System.currentTimeMillis()  <= 0) {
					Ku6Log.e("sinaLoginLayout", "11111111111111111111111");
					String model = android.os.Build.MODEL;
					// Models containing "MI" use WeiboAuth.anthorize; the others use SsoHandler,
					// which is kept in mSsoHandler so onActivityResult can hand the SSO result
					// back to it.
					if (model != null && model.contains("MI")) {
						Ku6Log.e("sinaLoginLayout", "222222222222222222222");
						mWeiboAuth.anthorize(new AuthListener());
					}else{
						Ku6Log.e("sinaLoginLayout", "3333333333333333333333");
						mSsoHandler = new SsoHandler(DuanKuUserPhoneLogin.this, mWeiboAuth);
						mSsoHandler.authorize(new AuthListener());
					}
				}else{
					mUserLogin.requestSnsLoginUserData("2");
				}
				mUserLogin
						.setLoginCallBack(new DuanKuUserLogin.LoginExitCallBack() {

							@Override
							public void callBack(boolean loginExitResult) {
								if (loginExitResult) {
									DuanKuUserPhoneLogin.this.finish();
								}
							}
						});
			}
		});
		
		LinearLayout qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
		qqLoginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox logincheckBox = (CheckBox) findViewById(R.id.protocol_box);
				if (logincheckBox.isChecked() == false) {
					Toast.makeText(v.getContext(), "同意协议后才能登录", Toast.LENGTH_SHORT).show();
					return;
				}
				Activity activity = (Activity) v.getContext();
				if (!((BasePage) activity).checkNetWork()) {
					((BasePage) activity).setNetWork(false);
					return;
				}
				QQOauth2AccessToken access_token = QQAccessTokenKeeper.readAccessToken(v.getContext());
				// A non-positive value from getCurExpiresTime sends the user through QQ
				// authorization first; otherwise the SNS login is requested straight away with
				// "3".
				if (access_token!=null && access_token.getCurExpiresTime() <= 0) {
					// Overrides the doComplete hook so that after BaseUiListener has stored the
					// token, the SNS login is requested with "3". Only the non-MI branch uses this
					// listener.
					IUiListener listener = new BaseUiListener(){
						@Override
						protected void doComplete(JSONObject values) {
							mUserLogin.requestSnsLoginUserData("3");
						}
					};
					
					String model = android.os.Build.MODEL;
					// On "MI" models, QQAuthActivity handles authorization, and its result returns
					// through onActivityResult under QQ_AUTH_REQUEST_CODE.
					if (model != null && model.contains("MI")){
						Intent intent = new Intent();
						intent.setClass(DuanKuUserPhoneLogin.this, QQAuthActivity.class);
						startActivityForResult(intent, QQ_AUTH_REQUEST_CODE);
					}else{
						mTencent.login(DuanKuUserPhoneLogin.this, "all", listener);
					}
				}else{
					mUserLogin.requestSnsLoginUserData("3");
				}
				mUserLogin.setLoginCallBack(new DuanKuUserLogin.LoginExitCallBack() {
					@Override
					public void callBack(boolean loginExitResult) {
						if (loginExitResult) {
							DuanKuUserPhoneLogin.this.finish();
						}
					}
				});
			}
		});
	}

	/**
	 * Sets the header title and the register link, then wires the back, find-password and protocol
	 * links. It touches only header and link views, so it can run before onCreate looks up the
	 * form fields.
	 */
	private void initView() {
		TextView mMiddleHome = (TextView) findViewById(R.id.header_middleText);
		mMiddleHome.setText("登录");
		mMiddleHome.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView labelRightTextView = (TextView) findViewById(R.id.header_rightText);
		labelRightTextView.setText("注册");
		labelRightTextView.setTextColor(getResources().getColor(R.color.green));
		RelativeLayout mRightHome = (RelativeLayout) findViewById(R.id.header_right_layout);

		mRightHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Tells PhoneRegister it was opened from the register link.
				intent.putExtra("from", "register");
				intent.setClass(DuanKuUserPhoneLogin.this, PhoneRegister.class);
				startActivity(intent);
			}
		});

		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DuanKuUserPhoneLogin.this.finish();
			}
		});
		
		findpasswordText = (TextView) findViewById(R.id.findpassword_textview);
		findpasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findpasswordText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recolors the link so it shows as clicked before the web page opens.
				findpasswordText.setTextColor(getResources().getColor(R.color.link_click_color));
				
				Intent findpasswordIntent = new Intent();
				findpasswordIntent.setClass(DuanKuUserPhoneLogin.this, WebPage.class);
				findpasswordIntent.putExtra(WebPage.PARAM_TAG, WebPage.FORGETPASSWORD);
				startActivity(findpasswordIntent);
			}
		});
		
		final TextView loginProtocolText = (TextView) findViewById(R.id.login_protocol_id);
		loginProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginProtocolText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginProtocolText.setTextColor(getResources().getColor(R.color.link_click_color));
				
				Intent protocolIntent = new Intent();
				protocolIntent.putExtra("url", "http://m.example/wapinfo2.0/version/license.html");
				protocolIntent.putExtra("title", getResources().getString(R.string.duanku_protocol_text));
				// The protocol page opens in Ku6PlazaActivity, with the page address and the title
				// passed as extras.
				protocolIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				protocolIntent.setClass(DuanKuUserPhoneLogin.this, Ku6PlazaActivity.class);
				startActivity(protocolIntent);
			}
		});
	}

	// Tapping the right edge of the field clears its text
	private View.OnTouchListener mobileOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				// Treats the rightmost 40 pixels as the clear icon's area: with a width of 500, a
				// tap at x 470 (above 460) clears the text, while a tap at x 450 does not.
				if (curX > v.getWidth() - 40) {
					if (!TextUtils.isEmpty(mobileEdit.getText())) {
						mobileEdit.setText("");
						// The field runs its own touch handling while its input type is TYPE_NULL,
						// and the saved type is then restored, so the field keeps its original
						// input type afterwards.
						int mLastInputType = mobileEdit.getInputType();
						mobileEdit.setInputType(InputType.TYPE_NULL);
						mobileEdit.onTouchEvent(event);
						mobileEdit.setInputType(mLastInputType);
						mobileEdit.setCompoundDrawablesWithIntrinsicBounds(
								null, null, null, null);
						flag = true;
					}
				}
				break;
			}
			// Returns true only when the text was cleared, which consumes that up event; all other
			// events go on to the field's normal handling.
			return flag;
		}
	};

	private View.OnTouchListener userPasswordOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - 40) {
					if (!TextUtils.isEmpty(userPasswordEdit.getText())) {
						userPasswordEdit.setText("");
						int mLastInputType = userPasswordEdit
								.getInputType();
						// As in the mobile field, restoring the saved input type keeps the
						// password field's original input type after the forwarded touch.
						userPasswordEdit.setInputType(InputType.TYPE_NULL);
						userPasswordEdit.onTouchEvent(event);
						userPasswordEdit.setInputType(mLastInputType);
						userPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(
								null, null, null, null);
						flag = true;
					}
				}
				break;
			}
			return flag;
		}
	};

	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        
        // Every result is passed to the SSO handler once one exists, whatever the request code. It
        // is created only on the non-MI Weibo path.
        if (mSsoHandler != null) { 
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} 
        
		if(requestCode == QQ_AUTH_REQUEST_CODE){
			if(resultCode == RESULT_OK){
				String result = data.getStringExtra("state");
				// A "state" extra of "1" counts as success. Here the finishing callback is
				// registered before the SNS request is sent.
				if(result!=null && "1".equals(result)){
					mUserLogin.setLoginCallBack(new DuanKuUserLogin.LoginExitCallBack() {
						
						@Override
						public void callBack(boolean loginExitResult) {
							if (loginExitResult) {
								DuanKuUserPhoneLogin.this.finish();
							}
						}
					});
					Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_qq_success");
					mUserLogin.requestSnsLoginUserData("3");
				}else{
					Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_qq_fail");
					Toast.makeText(DuanKuUserPhoneLogin.this,"授权失败,请重试",Toast.LENGTH_LONG).show();
				}
			}else if(resultCode == RESULT_CANCELED){
				Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_qq_cancel");
				Toast.makeText(DuanKuUserPhoneLogin.this,"授权取消",Toast.LENGTH_LONG).show();
			}
		}
    }  

	@Override
	public void callBack(int resultCode, int actionId, Object netData) {
		// The base page handles the reply first, then it is routed to the login helper.
		super.callBack(resultCode, actionId, netData);
		// This switch routes by actionId, not resultCode. SnsUserLogin's id, 110, is an action id
		// and has no link to QQ_AUTH_REQUEST_CODE.
		switch (actionId) {
		case NetConfig.LoginGetToken.ACTIONID:
			mUserLogin.requestLoginTokenResult(netData,"login");
			break;
		case NetConfig.UserLogin.ACTIONID:
			mUserLogin.requestUserInfoDataResult(netData);
			break;
		case NetConfig.SnsUserLogin.ACTIONID:
			mUserLogin.requestSnsUserInfoDataResult(netData);
			break;
		case NetConfig.Ku6PhoneLogin.ACTIONID:
			mUserLogin.requestKu6PhoneUserInfoDataResult(netData);
			break;
		default:
			break;
		}// switch
	}
	
	/**
	 * Receives the Weibo authorization result from both the WeiboAuth and the SsoHandler paths.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A valid session is stored through AccessTokenKeeper before the SNS request, so the
			// request with "2" runs after the new token is saved.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(DuanKuUserPhoneLogin.this, mAccessToken);
				mUserLogin.requestSnsLoginUserData("2");
				Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_sina_success");
			} else {
				// The failure message gets the returned code on a new line when there is one; for
				// a code of "abc" it ends with "\ncode: abc".
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\ncode: " + code;
				}
				Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_sina_fail");
				Toast.makeText(DuanKuUserPhoneLogin.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_sina_cancel");
			// Cancelling records the cancel event and shows a toast; no request is sent.
			Toast.makeText(DuanKuUserPhoneLogin.this, R.string.weibosdk_demo_toast_auth_canceled, 
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_sina_fail");
			Toast.makeText(DuanKuUserPhoneLogin.this, "授权异常 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles the QQ SDK result: onComplete parses and stores the token, records success, shows a
	 * toast, and then calls doComplete so that a subclass can continue the login.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			QQOauth2AccessToken qqOauth2AccessToken = QQOauth2AccessToken.parseAccessToken(response);
			QQAccessTokenKeeper.writeAccessToken(DuanKuUserPhoneLogin.this, qqOauth2AccessToken);
			Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_qq_success");
			Toast.makeText(DuanKuUserPhoneLogin.this, "登录成功", Toast.LENGTH_LONG).show();
			doComplete(response);
		}

		/**
		 * Hook that does nothing by default; the QQ click handler overrides it to request the SNS
		 * user data.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			// Errors and cancels record their event and show a toast, and doComplete is not
			// called, so no login request follows.
			Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_qq_fail");
			Toast.makeText(DuanKuUserPhoneLogin.this, "授权错误: " + e.errorDetail, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Countly.sharedInstance(DuanKuUserPhoneLogin.this).recordEvent("event_login_qq_cancel");
			Toast.makeText(DuanKuUserPhoneLogin.this, "授权被取消 ", Toast.LENGTH_LONG).show();
		}
	}
}
