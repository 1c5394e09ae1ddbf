/*
 * Runs the login screen, which offers two password tabs (phone number or account name) plus Weibo
 * and QQ sign-in. loginType records which tab is active, and the login button uses it to pick
 * which fields to check and which UserLogin call to make. Every path requires the protocol
 * checkbox and a network check before it reaches the shared UserLogin instance. Each path also
 * registers a callback that finishes the activity on success. Network replies come back through
 * callBack, which routes each action id to the matching UserLogin result handler.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ku6.client.tools.QQAccessTokenKeeper;
import com.ku6.client.ui.UserLogin.LoginExitCallBack;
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

public class Ku6UserPhoneLogin extends BasePage {
	/**
	 * Clear icon shown at the right end of the mobile, account and password fields while they hold
	 * text; tapping that area empties the field.
	 */
	private Drawable mIconClear;

	private EditText mobileEdit;

	private EditText userPasswordEdit;

	private TextView countryCodeEdit;

	private TextView phoneLoginTextView;

	private LinearLayout phoneLoginLayout;

	private TextView sdLoginTextView;

	private LinearLayout sdLoginLayout;

	private EditText sdUserEdittext;

	/**
	 * This dot and sddianImage mark the active tab; the two tab click handlers keep exactly one of
	 * them visible.
	 */
	private ImageView dianImage;

	private ImageView sddianImage;

	private TextView findpasswordText;

	public Tencent mTencent;

	private UserLogin mUserLogin;

	/**
	 * 1 means the phone tab and 2 the other tab; the login button reads it to choose between
	 * phoneLogin and pwdLogin.
	 */
	private int loginType = 1;

	/** 新浪微博SSOhandler */
	private SsoHandler mSsoHandler;

	/**
	 * Shared by both Weibo paths: it is called directly on one path and wrapped by an SsoHandler
	 * on the other.
	 */
	private WeiboAuth mWeiboAuth;

	/**
	 * Request code for the QQAuthActivity launch; onActivityResult matches it to handle that
	 * result.
	 */
	private static int QQ_AUTH_REQUEST_CODE = 110;

	/**
	 * Holds the last Weibo token parsed by AuthListener, which saves it before asking for login
	 * data.
	 */
	private Oauth2AccessToken mAccessToken;

	UserInfoEntity userInfoEntity;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ku6_user_phone_login);
		// Records the screen-open event once per creation, before any view lookups.
		Countly.sharedInstance(this).recordEvent("btn_login");
		// initView assigns findpasswordText, which the tab handlers below show and hide.
		initView();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://app.example",
				"");

		mobileEdit = (EditText) findViewById(R.id.login_user_edittext);
		mobileEdit.requestFocus();
		userPasswordEdit = (EditText) findViewById(R.id.login_pwd_edittext);

		countryCodeEdit = (TextView) findViewById(R.id.country_code_edittext);
		phoneLoginLayout = (LinearLayout) findViewById(R.id.phone_login_layout);
		findViewById(R.id.login_tab_layout).setVisibility(View.VISIBLE);
		phoneLoginTextView = (TextView) findViewById(R.id.phone_login_textview);
		sdLoginTextView = (TextView) findViewById(R.id.sd_login_textview);
		sdLoginLayout = (LinearLayout) findViewById(R.id.sd_login_layout);
		sdUserEdittext = (EditText) findViewById(R.id.sd_user_edittext);
		dianImage = (ImageView) findViewById(R.id.dian_image);
		sddianImage = (ImageView) findViewById(R.id.sddian_image);

		// Loaded once and reused by all three text watchers so that every field shows the same
		// clear icon.
		mIconClear = getResources().getDrawable(R.drawable.subject_delete);

		mobileEdit.setOnTouchListener(mobileOnTouchListener);
		// After each edit, the clear icon is shown only when the field is non-empty, so the touch
		// listener's right-edge hit area only acts when there is text to clear.
		mobileEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(mobileEdit.getText().toString())) {
					mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconClear, null);
				}
			}
		});

		sdUserEdittext.setOnTouchListener(userNameOnTouchListener);
		sdUserEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(sdUserEdittext.getText().toString())) {
					sdUserEdittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					sdUserEdittext.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconClear, null);
				}
			}
		});

		userPasswordEdit.setOnTouchListener(userPasswordOnTouchListener);
		userPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(userPasswordEdit.getText().toString())) {
					userPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					userPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconClear, null);
				}
			}
		});

		// Switching to the phone tab sets loginType to 1, swaps tab colours, layouts and dots, and
		// shows the find-password link. It clears the password so it does not carry across tabs,
		// then focuses the mobile field.
		phoneLoginTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("btn_login_gotoP");
				loginType = 1;
				phoneLoginTextView.setTextColor(getResources().getColor(R.color.black));
				sdLoginTextView.setTextColor(getResources().getColor(R.color.login_tab_color));
				sdLoginLayout.setVisibility(View.GONE);
				phoneLoginLayout.setVisibility(View.VISIBLE);
				userPasswordEdit.setText("");
				dianImage.setVisibility(View.VISIBLE);
				sddianImage.setVisibility(View.GONE);
				findpasswordText.setVisibility(View.VISIBLE);
				mobileEdit.requestFocus();
			}
		});

		// Mirror of the phone tab handler: sets loginType to 2, shows the other layout, hides the
		// find-password link and focuses the account field.
		sdLoginTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("btn_login_gotoSd");
				loginType = 2;
				sdLoginTextView.setTextColor(getResources().getColor(R.color.black));
				phoneLoginTextView.setTextColor(getResources().getColor(R.color.login_tab_color));
				sdLoginLayout.setVisibility(View.VISIBLE);
				phoneLoginLayout.setVisibility(View.GONE);
				userPasswordEdit.setText("");
				sddianImage.setVisibility(View.VISIBLE);
				dianImage.setVisibility(View.GONE);
				findpasswordText.setVisibility(View.GONE);
				sdUserEdittext.requestFocus();
			}
		});

		// 手机登录
		Button loginButton = (Button) findViewById(R.id.phone_login_button);
		// Created once and shared by every login path, the touch-free QQ result path in
		// onActivityResult, and the response router in callBack.
		mUserLogin = new UserLogin(this);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = (Activity) v.getContext();
				// Checks that the active tab's user field and the password are non-blank after
				// trimming; otherwise it shows a toast and stops before any network work.
				if (loginType == 1) {
					Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("btn_login_phone");
					if (mobileEdit.getText() == null || mobileEdit.getText().toString().trim().equals("")
							|| userPasswordEdit.getText() == null || userPasswordEdit.getText().toString().trim().equals("")) {
						Toast.makeText(activity, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("btn_login_sd");
					if (sdUserEdittext.getText() == null || sdUserEdittext.getText().toString().trim().equals("")
							|| userPasswordEdit.getText() == null || userPasswordEdit.getText().toString().trim().equals("")) {
						Toast.makeText(activity, "账户和密码不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// When no network is available, only setNetWork(false) runs; nothing is sent and
				// no callback is set.
				if (!((BasePage) activity).checkNetWork()) {
					((BasePage) activity).setNetWork(false);
				} else {
					// The protocol checkbox is read at click time, so unchecking it later blocks
					// the next attempt.
					CheckBox checkBox = (CheckBox) findViewById(R.id.protocol_box);
					if (!checkBox.isChecked()) {
						Toast.makeText(v.getContext(), "同意协议后才能登录", Toast.LENGTH_SHORT).show();
						return;
					}
					if (loginType == 1) {
						// Uses 86 when the country code view is blank or whitespace; otherwise it
						// uses the trimmed text.
						String country = "86";
						if (countryCodeEdit.getText() == null || countryCodeEdit.getText().toString().trim().equals("")) {
							country = "86";
						} else {
							country = countryCodeEdit.getText().toString().trim();
						}
						// The length check applies only to code 86 and counts untrimmed
						// characters. For example, "1380013800" (10 chars) is rejected, while the
						// same number with code 1 passes.
						if ("86".equals(country) && mobileEdit.getText().toString().length() < 11) {
							Toast.makeText(activity, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
							return;
						}
						mUserLogin.phoneLogin(mobileEdit.getText().toString(), userPasswordEdit.getText().toString());
					} else {
						mUserLogin.pwdLogin(sdUserEdittext.getText().toString(), userPasswordEdit.getText().toString());
					}
					// Registered on every successful click after the login call is made; a true
					// result finishes this screen and a false one leaves it open.
					mUserLogin.setLoginCallBack(new LoginExitCallBack() {
						@Override
						public void callBack(boolean loginExitResult) {
							if (loginExitResult) {
								finish();
							}
						}
					});
				}
			}
		});

		// 微博
		LinearLayout sinaLoginLayout = (LinearLayout) findViewById(R.id.weibo_login_layout);
		// For Weibo, the protocol checkbox is checked before the network, unlike the button, which
		// checks the network first.
		sinaLoginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) findViewById(R.id.protocol_box);
				if (!checkBox.isChecked()) {
					Toast.makeText(v.getContext(), "同意协议后才能登录", Toast.LENGTH_SHORT).show();
					return;
				}
				Activity activity = (Activity) v.getContext();
				if (!((BasePage) activity).checkNetWork()) {
					((BasePage) activity).setNetWork(false);
				} else {
					Oauth2AccessToken snsTokeninfo = AccessTokenKeeper.readAccessToken(v.getContext());
					// Only a stored token whose expiry time has already passed triggers a new
					// authorization. In every other case, including when no token was read, it
					// goes straight to requestSnsLoginUserData with type "2".
					if (snsTokeninfo != null && (snsTokeninfo.getExpiresTime() - System.currentTimeMillis() <= 0)) {
						String modelString = android.os.Build.MODEL;
						// Devices whose model name contains "MI" use WeiboAuth.anthorize directly.
						// Others use SsoHandler, which is kept in mSsoHandler so that
						// onActivityResult can forward the result to it.
						if (modelString != null && modelString.contains("MI")) {
							mWeiboAuth.anthorize(new AuthListener());
						} else {
							mSsoHandler = new SsoHandler(Ku6UserPhoneLogin.this, mWeiboAuth);
							mSsoHandler.authorize(new AuthListener());
						}
					} else {
						mUserLogin.requestSnsLoginUserData("2");
					}

					mUserLogin.setLoginCallBack(new LoginExitCallBack() {
						@Override
						public void callBack(boolean loginExitResult) {
							if (loginExitResult) {
								finish();
							}
						}
					});
				}
			}
		});

		// QQ
		LinearLayout qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
		qqLoginLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) findViewById(R.id.protocol_box);
				if (!checkBox.isChecked()) {
					Toast.makeText(v.getContext(), "同意协议后才能登录", Toast.LENGTH_SHORT).show();
					return;
				}
				Activity activity = (Activity) v.getContext();
				if (!((BasePage) activity).checkNetWork()) {
					((BasePage) activity).setNetWork(false);
				} else {
					// The QQ path mirrors Weibo but uses type "3". A token whose
					// getCurExpiresTime() is zero or below means it must be authorized again.
					QQOauth2AccessToken snsAccessTokenInfo = QQAccessTokenKeeper.readAccessToken(v.getContext());// 获取Token信息
					if (snsAccessTokenInfo != null && snsAccessTokenInfo.getCurExpiresTime() <= 0) {
						// Overrides the doComplete hook so that a successful Tencent login, after
						// BaseUiListener has stored the token, continues with the type "3" data
						// request.
						BaseUiListener loginListener = new BaseUiListener() {
							@Override
							protected void doComplete(JSONObject values) {
								mUserLogin.requestSnsLoginUserData("3");
							}
						};
						String modelString = android.os.Build.MODEL;
						// Devices whose model name contains "MI" authorize through QQAuthActivity,
						// and the reply arrives in onActivityResult. Other devices call
						// mTencent.login with the listener above.
						if (modelString != null && modelString.contains("MI")) {
							Intent intent = new Intent();
							intent.setClass(Ku6UserPhoneLogin.this, QQAuthActivity.class);
							startActivityForResult(intent, QQ_AUTH_REQUEST_CODE);
						} else {
							mTencent.login(Ku6UserPhoneLogin.this, "all", loginListener);
						}
					} else {
						mUserLogin.requestSnsLoginUserData("3");
					}

					mUserLogin.setLoginCallBack(new LoginExitCallBack() {
						@Override
						public void callBack(boolean loginExitResult) {
							if (loginExitResult) {
								finish();
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Sets up the header title, the register and back actions, and the underlined find-password
	 * and protocol links.
	 */
	private void initView() {
		TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
		headerMiddleText.setText("登录");
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView headerRightText = (TextView) findViewById(R.id.header_rightText);
		headerRightText.setText("注册");
		headerRightText.setTextColor(getResources().getColor(R.color.green));
		RelativeLayout mRightHome = (RelativeLayout) findViewById(R.id.header_right_layout);
		// Register and find-password both open PhoneRegister; only the "from" extra ("register" or
		// "findpassword") tells them apart.
		mRightHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", "register");
				intent.setClass(Ku6UserPhoneLogin.this, PhoneRegister.class);
				startActivity(intent);
			}
		});

		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findpasswordText = (TextView) findViewById(R.id.findpassword_textview);
		// Setting the paint flags to UNDERLINE_TEXT_FLAG replaces any flags the paint already had.
		findpasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findpasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link colour changes on first tap and is never reset while this screen lives.
				findpasswordText.setTextColor(getResources().getColor(R.color.link_click_color));
				Intent intent = new Intent();
				intent.putExtra("from", "findpassword");
				intent.setClass(Ku6UserPhoneLogin.this, PhoneRegister.class);
				startActivity(intent);
			}
		});
		final TextView loginProtocolText = (TextView) findViewById(R.id.login_protocol_id);
		loginProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginProtocolText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginProtocolText.setTextColor(getResources().getColor(R.color.link_click_color));
				Intent intent = new Intent();
				// Passes the protocol page address and title as extras and adds
				// FLAG_ACTIVITY_NEW_TASK.
				intent.putExtra("url", "http://m.example/wapinfo2.0/version/license.html");
				intent.putExtra("title", getResources().getString(R.string.duanku_protocol_text));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(Ku6UserPhoneLogin.this, Ku6PlazaActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Handles ACTION_UP near the right edge as a tap on the clear icon; every other action returns
	 * false so the field handles it normally.
	 */
	private View.OnTouchListener mobileOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP :
					int curX = (int) event.getX();
					// The hit area is the last 40 pixels of the view's width. For example, on a
					// 600-pixel-wide field, a lift at x=570 clears it and x=550 does not.
					if (curX > v.getWidth() - 40 && !TextUtils.isEmpty(mobileEdit.getText())) {
						mobileEdit.setText("");
						// Saves the input type, sets TYPE_NULL while forwarding the event to the
						// field, then restores the saved type.
						int cacheInputType = mobileEdit.getInputType();
						mobileEdit.setInputType(InputType.TYPE_NULL);
						mobileEdit.onTouchEvent(event);
						mobileEdit.setInputType(cacheInputType);
						mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						// Returning true consumes the event so the default handling does not run
						// it a second time.
						ret = true;
					}
					break;
			}
			return ret;
		}
	};

	/**
	 * Same clear-icon behaviour as mobileOnTouchListener, applied to the account field.
	 */
	private View.OnTouchListener userNameOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP :
					int curX = (int) event.getX();
					if (curX > v.getWidth() - 40 && !TextUtils.isEmpty(sdUserEdittext.getText())) {
						sdUserEdittext.setText("");
						int cacheInputType = sdUserEdittext.getInputType();
						sdUserEdittext.setInputType(InputType.TYPE_NULL);
						sdUserEdittext.onTouchEvent(event);
						sdUserEdittext.setInputType(cacheInputType);
						sdUserEdittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						ret = true;
					}
					break;
			}
			return ret;
		}
	};

	/**
	 * Same clear-icon behaviour, applied to the password field.
	 */
	private View.OnTouchListener userPasswordOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP :
					int curX = (int) event.getX();
					if (curX > v.getWidth() - 40 && !TextUtils.isEmpty(userPasswordEdit.getText())) {
						userPasswordEdit.setText("");
						int cacheInputType = userPasswordEdit.getInputType();
						userPasswordEdit.setInputType(InputType.TYPE_NULL);
						userPasswordEdit.onTouchEvent(event);
						userPasswordEdit.setInputType(cacheInputType);
						userPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						ret = true;
					}
					break;
			}
			return ret;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is non-null only after the non-"MI" Weibo path has run, so the result is
		// forwarded only then; it is forwarded for every request code.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Handles only the QQAuthActivity reply. Results other than OK or CANCELED pass silently.
		if (requestCode == QQ_AUTH_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String state = data.getStringExtra("state");
				// A "state" extra equal to "1" counts as success. The login callback is registered
				// before the type "3" request is sent.
				if (state != null && "1".equals(state)) {
					mUserLogin.setLoginCallBack(new LoginExitCallBack() {
						@Override
						public void callBack(boolean loginExitResult) {
							if (loginExitResult) {
								finish();
							}
						}
					});
					Countly.sharedInstance(this).recordEvent("event_login_qq_success");
					mUserLogin.requestSnsLoginUserData("3");
				} else {
					Countly.sharedInstance(this).recordEvent("event_login_qq_fail");
					Toast.makeText(this, "授权失败,请重试", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Countly.sharedInstance(this).recordEvent("event_login_qq_cancel");
				Toast.makeText(this, "授权取消", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * QQ登陆
	 * */
	private class BaseUiListener implements IUiListener {

		/**
		 * Parses and saves the Tencent token, logs success and shows a toast, then calls
		 * doComplete so callers can add a follow-up step.
		 */
		@Override
		public void onComplete(JSONObject response) {
			QQOauth2AccessToken snsAccessTokenInfo = QQOauth2AccessToken.parseAccessToken(response);
			QQAccessTokenKeeper.writeAccessToken(Ku6UserPhoneLogin.this, snsAccessTokenInfo);
			Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("event_login_qq_success");
			Toast.makeText(Ku6UserPhoneLogin.this, "登录成功", Toast.LENGTH_LONG).show();
			doComplete(response);
		}

		/**
		 * Empty hook by default; the QQ click handler overrides it to request login data.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("event_login_qq_fail");
			Toast.makeText(Ku6UserPhoneLogin.this, "授权错误: " + e.errorDetail, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			// Cancellation is only logged and announced; login state is unchanged.
			Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("event_login_qq_cancel");
			Toast.makeText(Ku6UserPhoneLogin.this, "授权被取消 ", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 授权认证监听。
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(Ku6UserPhoneLogin.this, mAccessToken);
				mUserLogin.requestSnsLoginUserData("2");
				Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("event_login_sina_success");
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\ncode: " + code;
				}
				Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("event_login_sina_fail");
				Toast.makeText(Ku6UserPhoneLogin.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("event_login_sina_cancel");
			Toast.makeText(Ku6UserPhoneLogin.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Countly.sharedInstance(Ku6UserPhoneLogin.this).recordEvent("event_login_sina_fail");
			Toast.makeText(Ku6UserPhoneLogin.this, "授权异常 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The parent handles the response first, then each login reply goes to its mUserLogin method.
	 */
	@Override
	public void callBack(int resultCode, int actionId, Object netData) {
		super.callBack(resultCode, actionId, netData);
		// Action ids not listed here get only the parent's handling.
		switch (actionId) {
			case NetConfig.UserLogin.ACTIONID :
				// 获得其他登录账号信息的请求
				mUserLogin.requestUserInfoDataResult(netData);
				break;
			case NetConfig.LoginGetToken.ACTIONID :
				mUserLogin.requestLoginTokenResult(netData);
				break;
			case NetConfig.Ku6PhoneLogin.ACTIONID :
				mUserLogin.requestKu6PhoneUserInfoDataResult(netData);
				break;
			case NetConfig.SnsUserLogin.ACTIONID :
				mUserLogin.requestSnsUserInfoDataResult(netData);
				break;
			default :
				break;
		}
	}

}
