/*
 * Runs user sign-in and sign-out for an activity that must be a BasePage. It starts several login
 * routes: the own phone/password account (a token request, then a login request), the woa OpenAPI
 * flows (one-key, SMS code, custom mobile, and password with captcha), and third-party token
 * exchange for types "1", "2" and "3". Requests go out through the activity's requestNetData, and
 * replies come back through the public ...Result methods. Every woa route that yields a session id
 * ends in requestUserInfoData. Replies end by saving the user and broadcasting
 * LOGIN_SUCCESS_RECEIVER, or by reporting false to the LoginExitCallBack.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.Ku6Oauth2AccessToken;
import com.ku6.client.entity.LoginEntity;
import com.ku6.client.entity.QQOauth2AccessToken;
import com.ku6.client.entity.UserInfoEntity;
import com.ku6.client.net.NetConfig;
import com.ku6.client.net.NetParams;
import com.ku6.client.tools.AccessTokenKeeper;
import com.ku6.client.tools.IUtil;
import com.ku6.client.tools.Ku6AccessTokenKeeper;
import com.ku6.client.tools.Ku6Log;
import com.ku6.client.tools.QQAccessTokenKeeper;
import com.ku6.duanku.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.MobileLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import ly.count.android.api.Countly;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆操作封装
 *
 */
public class DuanKuUserLogin {
	/**
	 * 登陆成功发广播
	 */
	public static final String LOGIN_SUCCESS_RECEIVER = "login_success_receiver";
	/**
	 * Permission scope passed to Tencent login.
	 */
	private static final String SCOPE = "all";
	/**
	 * Receives false on every failure path, and true on login success and after a confirmed
	 * logout, so a true value alone does not say which of the two happened.
	 */
	private LoginExitCallBack mLoginExitCallBack;
	/**
	 * Tencent client created once per instance; exitLogin logs it out.
	 */
	private Tencent mTencent;
	/**
	 * The next three fields are filled from the activity's views or a dialog each time a panel or
	 * captcha dialog is built, and click listeners read the current field value at click time.
	 */
	private EditText vcodeEditText;
	private EditText phoneNumEditText;
	private EditText validateCodeEditText;
	private Activity activity;
	/**
	 * Single progress dialog shared by all routes: request starters show it if it is not already
	 * showing, and result handlers dismiss it.
	 */
	private ProgressDialog mLoginAlert;
	private Drawable mIconClear;

	/**
	 * Builds the Tencent client and the progress dialog immediately, so every public method can
	 * use mLoginAlert without null checks.
	 */
	public DuanKuUserLogin(Activity activity) {
		this.activity = activity;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity.getBaseContext());
		loginAlert();
	}

	/**
	 * The host activity is cast to BasePage, so passing any other Activity subclass fails here
	 * with a ClassCastException.
	 */
	public void requestToken() {
		NetParams params = new NetParams();
		params.setActionId(NetConfig.LoginGetToken.ACTIONID);
		params.setActionUrl("https://passport.example/v3-mobileGetToken.htm");
		params.setParam(NetConfig.LoginGetToken.param);
		((BasePage) activity).requestNetData(params);
	}

	/**
	 * Second step of the own-account login. With status 1 and type "login", the received token is
	 * stored and requestLogin is sent with the name and password saved by phoneLogin. With type
	 * "register", the token is only copied to ConstValue.TOKEN. Any other status dismisses the
	 * progress dialog and reports failure. type must be non-null, because type.equals is called on
	 * it.
	 */
	public void requestLoginTokenResult(Object netData, String type) {
		// Replacing null with a fresh entity lets getStatus and the final toString run without
		// null checks, and the outcome is then decided by that entity's status.
		if (netData == null) netData = new LoginEntity(); // 请求失败
		LoginEntity loginEntity = (LoginEntity) netData;
		Ku6Log.e("ku6log", "loginEntity.getStatus()===" + loginEntity.getStatus());
		if (1 == loginEntity.getStatus()) {
			// Kept in the field because requestLogin reads it rather than taking a parameter.
			token = loginEntity.getToken();
			if (type.equals("login")) {
				requestLogin();
			} else if (type.equals("register")) {
				ConstValue.TOKEN = token;
			}
		} else {
			mLoginAlert.dismiss();
			Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
			if (mLoginExitCallBack != null) {
				mLoginExitCallBack.callBack(false);
			}
		}

		Log.i("Ku6Userlogin", "requestLoginTokenResult====" + netData.toString());
	}

	/**
	 * A null or empty session id does nothing at all: no dialog, no request and no callback. The
	 * caller is then left without a result.
	 */
	public void requestUserInfoData(String sessionId) {
		if (!IUtil.isNullOrEmpty(sessionId)) {
			if (mLoginAlert != null && !mLoginAlert.isShowing()) {
				mLoginAlert.show();
			}
			NetParams params = new NetParams();
			params.setActionId(NetConfig.UserLogin.ACTIONID);
			params.setActionUrl("https://portal.example/mobile/ios/loginforwoa");
			// The static map is not cleared, so any other keys already in it go out with this
			// request as well.
			NetConfig.UserLogin.param.put("sessionid", sessionId);
			params.setParam(NetConfig.UserLogin.param);
			((BasePage) activity).requestNetData(params);
		}
	}

	/**
	 * Exchanges a stored third-party token for a site login. "2" reads the Sina Weibo token, "3"
	 * the QQ token, and "1" the Ku6 token with mobile and nick. Any other type, or a missing
	 * stored token, sends only the type.
	 */
	public void requestSnsLoginUserData(String type) {
		if (mLoginAlert != null && !mLoginAlert.isShowing()) {
			mLoginAlert.show();
		}
		NetParams params = new NetParams();
		params.setActionId(NetConfig.SnsUserLogin.ACTIONID);
		params.setActionUrl("https://mapi.example/dk/user/login");
		// Cleared first because the map is shared and static. Without this, keys such as mobile or
		// nick from an earlier type "1" call would leak into a later type "2" request.
		NetConfig.SnsUserLogin.param.clear();
		NetConfig.SnsUserLogin.param.put("type", type);
		if ("2".equals(type)) {
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
			if (accessToken != null) {
				NetConfig.SnsUserLogin.param.put("access_token", accessToken.getToken());
				// expires_in is sent as the decimal string of the token's expiry value, for
				// example 1234567 becomes "1234567".
				NetConfig.SnsUserLogin.param.put("expires_in", String.valueOf(accessToken.getExpiresTime()));
				NetConfig.SnsUserLogin.param.put("partnerid", accessToken.getUid());
			}
		} else if ("3".equals(type)) {
			QQOauth2AccessToken accessToken = QQAccessTokenKeeper.readAccessToken(activity);
			if (accessToken != null) {
				NetConfig.SnsUserLogin.param.put("access_token", accessToken.getToken());
				NetConfig.SnsUserLogin.param.put("expires_in", String.valueOf(accessToken.getCurExpiresTime()));
				NetConfig.SnsUserLogin.param.put("partnerid", accessToken.getOpenid());
			}
		}else if("1".equals(type)){	
			Ku6Oauth2AccessToken accessToken = Ku6AccessTokenKeeper.readAccessToken(activity);
			if (accessToken != null) {
				NetConfig.SnsUserLogin.param.put("access_token", accessToken.getToken());
				NetConfig.SnsUserLogin.param.put("mobile", accessToken.getMobile());
				NetConfig.SnsUserLogin.param.put("partnerid", accessToken.getPartnerid());
				NetConfig.SnsUserLogin.param.put("nick", accessToken.getNick());
			}
		}
		params.setParam(NetConfig.SnsUserLogin.param);
		((BasePage) activity).requestNetData(params);
	}

	/**
	 * Shared end point for woa session logins and for the own phone login, which calls it with its
	 * LoginEntity. Success needs a converted or received entity whose status is 1. On success it
	 * stores the user, records the event, broadcasts, calls back true and shows a toast, in that
	 * order.
	 */
	public void requestUserInfoDataResult(Object netData) {
		// The dialog is dismissed only while it shows and the activity is not finishing, so a
		// reply that arrives after the page is closing leaves it untouched.
		if (mLoginAlert != null && mLoginAlert.isShowing() && !activity.isFinishing()) {
			mLoginAlert.dismiss();
		}
		if (null == netData) {
			Countly.sharedInstance(activity).recordEvent("event_login_sd_fail_newku6");
			if (mLoginExitCallBack != null) {
				mLoginExitCallBack.callBack(false);
			}
		} else {
			// The action-1 reply (loginforwoa) is a UserInfoEntity; action 120 hands on a LoginEntity.
			LoginEntity userEntity = netData instanceof UserInfoEntity
					? toLoginEntity((UserInfoEntity) netData) : (LoginEntity) netData;
			// Reached with null only if toLoginEntity or the cast produced null.
			if (null == userEntity) {
				Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
				if (mLoginExitCallBack != null) {
					mLoginExitCallBack.callBack(false);
				}
				Countly.sharedInstance(activity).recordEvent("event_login_sd_fail_newku6");
			} else {
				if (userEntity.getStatus() == 1) {
					SharedPreference.setLogin(activity, true, true, userEntity);
					Countly.sharedInstance(activity).recordEvent("event_login_sd_success");
					activity.sendBroadcast(new Intent(LOGIN_SUCCESS_RECEIVER));
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(true);
					}
					Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
				} else {
					Countly.sharedInstance(activity).recordEvent("event_login_sd_fail_newku6");
					Ku6Log.d("lhc", "获取用户信息返回的消息：" + userEntity.getMsgInfo());
					Toast.makeText(activity, userEntity.getMsgInfo(), Toast.LENGTH_SHORT).show();
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(false);
					}
				}
			}
		}
	}

	/**
	 * A loginforwoa reply whose result is "ok" counts as status 1.
	 */
	static LoginEntity toLoginEntity(UserInfoEntity info) {
		// Maps the loginforwoa reply onto the common entity. For example, a result of "OK" or "ok"
		// gives status 1, while "fail" or null gives status 0, because equalsIgnoreCase(null) is
		// false.
		LoginEntity entity = new LoginEntity();
		entity.setStatus("ok".equalsIgnoreCase(info.getResult()) ? 1 : 0);
		entity.setMsgInfo(info.getMsgText());
		entity.setUid(info.getUid());
		entity.setNick(info.getNick());
		entity.setGender(info.getGender());
		entity.setIcon(info.getIcon());
		return entity;
	}

	/**
	 * Handles the reply to requestSnsLoginUserData. Unlike requestUserInfoDataResult, it ignores
	 * the status field.
	 */
	public void requestSnsUserInfoDataResult(Object netData) {
		if (mLoginAlert != null && mLoginAlert.isShowing() && !activity.isFinishing()) {
			mLoginAlert.dismiss();
		}
		if (null == netData) {
			Countly.sharedInstance(activity).recordEvent("event_login_sns_ku6_fail");
			Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
			if (mLoginExitCallBack != null) {
				mLoginExitCallBack.callBack(false);
			}
		} else {
			LoginEntity userEntity = (LoginEntity) netData;
			if (null == userEntity) {
				Countly.sharedInstance(activity).recordEvent("event_login_sns_ku6_fail");
				Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
				if (mLoginExitCallBack != null) {
					mLoginExitCallBack.callBack(false);
				}
			} else {
				// Success here needs a non-null result and a message info equal to "ok" in any
				// case; any other message is shown to the user as the failure text.
				if (null != userEntity.getResult() && "ok".equalsIgnoreCase(userEntity.getMsgInfo())) {
					SharedPreference.setLogin(activity, true, true, userEntity);
					Countly.sharedInstance(activity).recordEvent("event_login_sns_ku6_success");
					activity.sendBroadcast(new Intent(LOGIN_SUCCESS_RECEIVER));
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(true);
					}
					Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
				} else {
					Countly.sharedInstance(activity).recordEvent("event_login_sns_ku6_fail");
					Ku6Log.d("lhc", "获取用户信息返回的消息：" + userEntity.getMsgInfo());
					Toast.makeText(activity, userEntity.getMsgInfo(), Toast.LENGTH_SHORT).show();
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(false);
					}
				}
			}
		}
	}

	/**
	 * Handles the reply to requestLogin. Status 1 leaves the progress dialog up and hands the same
	 * entity on to requestUserInfoDataResult, which dismisses it and finishes the login. As a
	 * result, both the phone success event and the sd success event are recorded.
	 */
	public void requestKu6PhoneUserInfoDataResult(Object netData) {
		if (null == netData) {
			if (mLoginAlert != null && mLoginAlert.isShowing() && !activity.isFinishing()) {
				mLoginAlert.dismiss();
			}
			Countly.sharedInstance(activity).recordEvent("event_login_phone_fail_newku6");
			Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
			if (mLoginExitCallBack != null) {
				mLoginExitCallBack.callBack(false);
			}
		} else {
			LoginEntity userEntity = (LoginEntity) netData;
			if (null == userEntity) {
				if (mLoginAlert != null && mLoginAlert.isShowing() && !activity.isFinishing()) {
					mLoginAlert.dismiss();
				}
				Countly.sharedInstance(activity).recordEvent("event_login_phone_fail_newku6");
				Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
				if (mLoginExitCallBack != null) {
					mLoginExitCallBack.callBack(false);
				}
			} else {
				if (null != userEntity && userEntity.getStatus() == 1) {
					Ku6Log.e("requestKu6PhoneUserInfoDataResult", "1111111111111111111");
					Countly.sharedInstance(activity).recordEvent("event_login_phone_success");
					requestUserInfoDataResult(netData);
				} else {
					if (mLoginAlert != null && mLoginAlert.isShowing() && !activity.isFinishing()) {
						mLoginAlert.dismiss();
					}
					Countly.sharedInstance(activity).recordEvent("event_login_phone_fail_newku6");
					// The network hint is shown only when the activity reports no connection. The
					// server's message toast follows in either case.
					if (!((BasePage) activity).checkNetWork()) {
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(false);
					}
					Toast.makeText(activity, userEntity.getMsgInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Toggles QQ: starts Tencent login with SCOPE when no valid session exists, otherwise logs the
	 * session out.
	 */
	private void QQLogin() {
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
				}
			};
			mTencent.login(activity, SCOPE, listener);
		} else {
			mTencent.logout(activity);
		}
	}

	/**
	 * Forwards onComplete to doComplete so anonymous subclasses override only that hook. Errors
	 * and cancel are ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}

	}

	// ------------------自有接口登录--------------------//

	private String uuid = null;
	/**
	 * The token from requestLoginTokenResult; name and pwd below are filled by phoneLogin. All
	 * three stay in memory until the next phoneLogin or token reply overwrites them.
	 */
	private String token = null;
	private String name = null;
	private String pwd = null;

	/**
	 * Starts the own-account login in two requests: first requestToken, then requestLogin once
	 * requestLoginTokenResult sees status 1 with type "login".
	 */
	public void phoneLogin(String uname, String upwd) {
		if (mLoginAlert != null && !mLoginAlert.isShowing()) {
			mLoginAlert.show();
		}
		this.name = uname;
		this.pwd = upwd;
		requestToken();
	}

	/**
	 * The three keys overwrite their earlier values in the shared static map, so no stale
	 * credentials remain from a previous attempt.
	 */
	public void requestLogin() {
		NetParams params = new NetParams();
		params.setActionId(NetConfig.Ku6PhoneLogin.ACTIONID);
		params.setActionUrl("https://passport.example/v3-mobileLogin.htm");
		NetConfig.Ku6PhoneLogin.param.put("loginNamePar", name);
		NetConfig.Ku6PhoneLogin.param.put("passwordPar", pwd);
		NetConfig.Ku6PhoneLogin.param.put("token", token);
		params.setParam(NetConfig.Ku6PhoneLogin.param);
		((BasePage) activity).requestNetData(params);
	}
	// ------------------end--------------------//

	// ------------------woa 用户名登录--------------------//

	public void pwdLogin(String userName, String pwd) {
		// Delegates to OpenAPIPwdLogin, which may detour through the captcha dialog before a
		// session id is obtained.
		OpenAPIPwdLogin(userName, pwd);
	}

	/**
	 * One-key woa login. Code 0 continues with the session id. Code -10801101 switches the page to
	 * the phone-number panel, without feedback or a failure callback. Every other code reports
	 * failure and shows msg.
	 */
	public void fastLogin(boolean mIsNeedAutoLogin) {
		OpenAPI.fastLogin(new FastLoginCallBack() {
			@Override
			public void callBack(int code, String msg, String uuidFromWOA, String sessionId) {
				Ku6Log.d("lhc", "fastLogin: code = " + code + "  msg = " + msg + "  uuid = " + uuidFromWOA);
				if(code==0){//一键登录成功
					requestUserInfoData(sessionId);
				}else{
					if (!((BasePage) activity).checkNetWork()) {
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					if(code==-10801101){
						mobileNumDialog();
					}else{
						OpenAPI.loginFeedBack(activity, false, -1, null);
						if (mLoginExitCallBack != null) {
							mLoginExitCallBack.callBack(false);
						}
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();						
					}
				}
			}

		}, true, 1, mIsNeedAutoLogin, true, activity, null);
	}
	/**
	 * Needs the activity layout to contain the phone login views used below, since each
	 * findViewById result is used without a null check. With SMS needed, it is a two-button flow:
	 * the captcha button calls customMobileLogin, which stores uuid, and the login button then
	 * validates the typed code against that uuid. Without SMS, the login button calls
	 * customMobileLogin directly.
	 */
	public void mobileNumDialog(){
		//显示要输入手机的页面
		View phonenum_layout = activity.findViewById(R.id.phonenum_layout);
		phonenum_layout.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.phone_login_layout).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.auto_login_layout).setVisibility(View.GONE);
		Button phone_login_button = (Button)activity.findViewById(R.id.phone_login_button);
		phoneNumEditText = (EditText)activity.findViewById(R.id.login_phone_edittext);
		mIconClear = activity.getResources()
            .getDrawable(R.drawable.subject_delete);
		// Asked each time the panel is built, so the chosen flow follows the OpenAPI state at that
		// moment.
		boolean isneedSendSms = OpenAPI.needSendSms(activity);//是否需要验证码登陆
		if(isneedSendSms){//需要验证码登陆。则提示输入验证码
			
			View login_code_layout = activity.findViewById(R.id.login_code_layout);
			login_code_layout.setVisibility(View.VISIBLE);
			View get_captcha_id = activity.findViewById(R.id.get_captcha_id);
			get_captcha_id.setVisibility(View.VISIBLE);
			
			get_captcha_id.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(IUtil.isNullOrEmpty(phoneNumEditText.getText().toString())){
						Toast.makeText(arg0.getContext(), "您没有输入手机号码", Toast.LENGTH_SHORT).show();
					}else{
						customMobileLogin(phoneNumEditText.getText().toString());
						Toast.makeText(arg0.getContext(), "正在获取短信验证码，请等待", Toast.LENGTH_SHORT).show();
					}
				}
			});
			vcodeEditText = (EditText)activity.findViewById(R.id.login_code_edittext);
			
			phone_login_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(!IUtil.isNullOrEmpty(vcodeEditText.getText().toString())){
						// Passes the field uuid, which is null until a customMobileLogin callback
						// has stored one.
						validateCodeLogin(vcodeEditText.getText().toString(),uuid);
					}else{
						Toast.makeText(activity, "您没有输入验证码", Toast.LENGTH_SHORT).show();	
					}
				}
			});
		}else{
			phone_login_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(IUtil.isNullOrEmpty(phoneNumEditText.getText().toString())){
						Toast.makeText(arg0.getContext(), "您没有输入手机号码", Toast.LENGTH_SHORT).show();
					}else{
						customMobileLogin(phoneNumEditText.getText().toString());//定制方式登陆，不需要验证码
					}
				}
			});
		}
	}
	/**
	 * 手机号地登陆输入框触摸监听
	 */
	private View.OnTouchListener phoneNumOnTouchListener = new View.OnTouchListener() {
		// Treats an ACTION_UP within the rightmost 40 pixels of a non-empty field as a tap on the
		// clear icon. For example, on a view 300 wide, x = 270 clears the field, while x = 250 is
		// handled normally.
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					//右侧删除图标区域的起始位置
					int TouchableWidth=v.getWidth()-40;                
					int eventX = (int) event.getX();
					if (eventX > TouchableWidth && !TextUtils.isEmpty(phoneNumEditText.getText())) {//点击的为删除图标
						phoneNumEditText.setText("");//清空输入框
						int inType = phoneNumEditText.getInputType();//备份原来的输入类型 
						// The input type is dropped only for the forwarded touch so the field
						// takes the event without raising the soft keyboard, then restored.
						// Returning true stops the normal touch handling.
						phoneNumEditText.setInputType(InputType. TYPE_NULL);//设置无系统输入法 
						phoneNumEditText.onTouchEvent(event);  //调用屏蔽输入法前的触屏事件处理
						phoneNumEditText.setInputType(inType);//恢复输入类型
						ret = true;
					}
					break;
			}
			return ret;
		}
	};
	
	/**
	 * 验证码输入框触摸监听
	 */
	private View.OnTouchListener vcodeOnTouchListener = new View.OnTouchListener() {
		// Same clear-icon handling as the phone field, applied to the verification code field.
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					//右侧删除图标区域的起始位置
					int TouchableWidth=v.getWidth()-40;                
					int eventX = (int) event.getX();
					if (eventX > TouchableWidth && !TextUtils.isEmpty(vcodeEditText.getText())) {//点击的为删除图标
						vcodeEditText.setText("");//清空输入框
						int inType = vcodeEditText.getInputType();//备份原来的输入类型 
						vcodeEditText.setInputType(InputType. TYPE_NULL);//设置无系统输入法 
						vcodeEditText.onTouchEvent(event);  //调用屏蔽输入法前的触屏事件处理
						vcodeEditText.setInputType(inType);//恢复输入类型
						ret = true;
					}
					break;
			}
			return ret;
		}
	};
	
	 //获取校验码
	public void customMobileLogin(String mobile) {
		// On -10801102 only uuid is stored and no toast or callback follows. On 0 the flow
		// continues with the session id. Other codes only show msg and do not call the
		// LoginExitCallBack.
		OpenAPI.customMobileLogin(new CustomMobileLoginCallBack() {
			@Override
			public void callBack(int code, String msg, String uuidFromWOA, String sessionid) {
				Ku6Log.d("lhc", "CustomMobileLogin: code = " + code + "  msg = " + msg + "  uuid = " + uuidFromWOA);
				//获取验证码的回调
				if (code == -10801102) {//已发短信，记下uuid供验证码登录使用
					uuid = uuidFromWOA;
				}else if(code==0){//不需验证码，登陆成功
					requestUserInfoData(sessionid);
				}else{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

		},mobile, false, activity, null);
	}
	
	//验证验证码
	public void validateCodeLogin(String validateCode,String uuid) {
		// The uuid parameter, not the field, is sent. A non-zero code reports failure through
		// loginFeedBack and the callback.
		OpenAPI.validateCodeLogin(new CustomMobileLoginCallBack() {
			@Override
			public void callBack(int code, String msg, String uuidFromWOA, String sessionid) {
				Ku6Log.d("lhc", "validateCodeLogin: code = " + code + "  msg = " + msg + "  uuid = " + uuidFromWOA);
				if(code==0){//验证码登陆成功
					requestUserInfoData(sessionid);
				}else{
					if (!((BasePage) activity).checkNetWork()) {
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					OpenAPI.loginFeedBack(activity, false, -1, null);
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(false);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();						
				}
			}

		},uuid, validateCode, activity, true);
	}

	public void mobileLogin() {
		// Same outcome handling as validateCodeLogin, but without a uuid or code.
		OpenAPI.mobileLogin(new MobileLoginCallBack() {
			@Override
			public void callBack(int errorCode, String msg, String sessionId) {
				Ku6Log.d("lhc", "MobileLogin: code = " + errorCode + "  msg = " + msg);
				if (errorCode == 0) {// 一键登录成功
					requestUserInfoData(sessionId);
				} else {
					if (!((BasePage) activity).checkNetWork()) {
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					OpenAPI.loginFeedBack(activity, false, -1, null);
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(false);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

		}, true, activity, null);
	}
	public void OpenAPIPwdLogin(String mUserName, String mPwd) {
		// Only callBack and verifyCodeCallBack act; the eKey and eCard callbacks are left empty.
		OpenAPI.pwdLogin(new PwdLoginCallBack() {
			@Override
			public void eKeyCallBack(int arg0, String arg1, String arg2, String arg3) {
			}

			@Override
			public void eCardCallBack(int arg0, String arg1, String arg2, String[] arg3) {
			}

			@Override
			public void verifyCodeCallBack(int errorCode, String arg1, String guid, String verifyCodeUrl) {
				Log.d("test", "code=" + errorCode + ",arg1=" + arg1 + ",arg2=" + guid);
				// Only this code opens the captcha dialog; other verify codes are logged and
				// dropped.
				if (errorCode == -10801040) {
					showValidateCode(guid, verifyCodeUrl);
				}
			}

			@Override
			public void callBack(int errorCode, String msg, String sessionId) {
				Ku6Log.d("lhc", "OpenAPIPwdLogin: code = " + errorCode + "  msg = " + msg);
				if (errorCode == 0) {// 用户名登录成功
					requestUserInfoData(sessionId);
				} else {
					// OpenAPI is re-initialised for this code, and the attempt is still reported
					// as a failure below; an init exception is only logged.
					if (errorCode == -10801099) {
						try {
							OpenAPI.init(activity);
						} catch (Exception e) {
							Log.e("exception", e.getMessage());
						}
					}
					Countly.sharedInstance(activity).recordEvent("event_login_sd_fail_woa");
					if (!((BasePage) activity).checkNetWork()) {
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					OpenAPI.loginFeedBack(activity, false, -1, null);
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(false);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

		}, mUserName, mPwd, true, false, activity, null);
	}

	/**
	 * Builds a non-cancelable dialog with a WebView that loads the captcha image URL above a text
	 * field. validateCodeEditText is replaced on each call, and the OK listener reads the field's
	 * current value.
	 */
	private void showValidateCode(String guid, String verifyCodeUrl) {
		TableLayout layOut = new TableLayout(activity);
		layOut.setStretchAllColumns(true);
		layOut.setPadding(10, 0, 10, 0);

		TableRow tableRow1 = new TableRow(activity);
		tableRow1.setGravity(Gravity.CENTER_HORIZONTAL);
		WebView validateCodeWebView = new WebView(activity);
		validateCodeWebView.loadUrl(verifyCodeUrl);
		tableRow1.addView(validateCodeWebView);
		layOut.addView(tableRow1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TableRow tableRow2 = new TableRow(activity);
		tableRow2.setGravity(Gravity.CENTER_HORIZONTAL);
		validateCodeEditText = new EditText(activity);
		validateCodeEditText.setHint("验证码");
		tableRow2.addView(validateCodeEditText);
		layOut.addView(tableRow2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder mAlert = new AlertDialog.Builder(activity);
		mAlert.setCancelable(false);
		mAlert.setTitle("验证码");
		mAlert.setView(layOut);
		final DialogInterface.OnClickListener finalPosBtnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// mShowing is looked up on the superclass because Dialog, which AlertDialog
					// extends, declares it. If the lookup fails, the exception is printed and the
					// button closes the dialog as usual.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为false，使对话框点击按钮后不关闭
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (validateCodeEditText.getText() == null
						|| "".equals(validateCodeEditText.getText().toString().trim())) {
					Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is passed on so pwdVerifyCodeLogin can restore mShowing and close
					// it once the code is accepted.
					pwdVerifyCodeLogin( validateCodeEditText.getText().toString(), guid, dialog);
				}
			}
		};
		mAlert.setPositiveButton("确定", finalPosBtnClickListener);
		mAlert.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					// mShowing is restored before cancel, since a dialog whose flag is false would
					// otherwise not be closed by cancel.
					Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为true，使对话框可以关闭
					field.set(arg0, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				arg0.cancel();

			}
		});
		mAlert.setCancelable(false);
		mAlert.show();
	}

	/**
	 * On code 0 it closes the captcha dialog and continues with requestUserInfoData. Code
	 * -10601397 also closes it before reporting failure. Other failures leave it open so the user
	 * can retry.
	 */
	public void pwdVerifyCodeLogin(String verifyCode, String guid, final DialogInterface dialog) {
		OpenAPI.pwdVerifyCodeLogin(new PwdLoginCallBack() {
			@Override
			public void eKeyCallBack(int arg0, String arg1, String arg2, String arg3) {
			}

			@Override
			public void eCardCallBack(int arg0, String arg1, String arg2, String[] arg3) {
			}

			@Override
			public void verifyCodeCallBack(int errorCode, String msg, String guid, String verifyCodeUrl) {
				// For this code, the message is shown and a new captcha dialog is opened with the
				// returned guid and image URL.
				if (errorCode == -10801940) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					showValidateCode(guid, verifyCodeUrl);
				}
			}

			@Override
			public void callBack(int errorCode, String msg, String sessionId) {
				if (errorCode == 0) {// 用户名登录成功
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为true，使对话框可以关闭
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.cancel();
					requestUserInfoData(sessionId);
				} else {
					if (errorCode == -10601397) {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
					}
					Countly.sharedInstance(activity).recordEvent("event_login_sd_fail_woa");
					if (!((BasePage) activity).checkNetWork()) {
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					OpenAPI.loginFeedBack(activity, false, -1, null);
					if (mLoginExitCallBack != null) {
						mLoginExitCallBack.callBack(false);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}, guid, verifyCode, activity, false, true);
	}

	/**
	 * On confirm, it clears woa auto-login data, the stored user, the Ku6 token, the QQ session
	 * and token, and starts the Weibo logout. It then calls back true. Cancel changes nothing and
	 * does not call back.
	 */
	public void exitLogin() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("提示");
		alert.setMessage("确定要登出吗？");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				OpenAPIClearAutoLoginData();
				SharedPreference.clearLoginUserInfo(activity);
				Ku6AccessTokenKeeper.clear(activity);
				if (null != mTencent) {
					mTencent.logout(activity);
				}
				QQAccessTokenKeeper.clear(activity);
				weiboLogout();
				if (mLoginExitCallBack != null) {
					mLoginExitCallBack.callBack(true);
				}
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.show();
	}
	
	/**
	 * Does nothing when no valid Weibo token is stored. Otherwise the stored token is cleared only
	 * when the server replies with result "true". IO errors, Weibo errors and JSON parse errors
	 * all leave it in place.
	 */
	private void weiboLogout(){
		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(activity);
		if(null != mAccessToken && mAccessToken.isSessionValid()){
			new LogoutAPI(mAccessToken).logout(new RequestListener() {
				@Override
				public void onComplete4binary(ByteArrayOutputStream arg0) {
					
				}
				
				@Override
				public void onIOException(IOException arg0) {
					
				}
				
				@Override
				public void onError(WeiboException arg0) {
					
				}
				
				@Override
				public void onComplete(String arg0) {
					JSONObject jObject;
					String result = "false";
					if(!TextUtils.isEmpty(arg0)){
						try {
							jObject = new JSONObject(arg0);
							result = jObject.getString("result");
							if("true".equalsIgnoreCase(result)){
								 AccessTokenKeeper.clear(activity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Kept as a separate public method so callers can clear woa auto-login data without the logout
	 * dialog.
	 */
	public void OpenAPIClearAutoLoginData(){
		OpenAPI.clearAutoLoginData(activity);
	}

	/**
	 * Created once in the constructor and never recreated, so every route shares the same message
	 * and dialog.
	 */
	private void loginAlert() {
		mLoginAlert = new ProgressDialog(activity);
		mLoginAlert.setMessage("正在登录...");
	}

	public void setLoginCallBack(LoginExitCallBack loginExitCallBack) {
		mLoginExitCallBack = loginExitCallBack;
	}

	/**
	 * Finishes every activity in the shared login stack, skipping nulls, then empties it. The size
	 * is read once before the loop.
	 */
	public static void clearLoginStack() {
		int size = ConstValue.LoginPageStack.size();
		for (int i = 0; i < size; i++) {
			if (null != ConstValue.LoginPageStack.get(i)) {
				ConstValue.LoginPageStack.get(i).finish();
			}
		}
		ConstValue.LoginPageStack.removeAllElements();
	}

	/**
	 * Implementations receive false for any failed step and true for a completed login or logout.
	 */
	public static interface LoginExitCallBack {
		void callBack(boolean isLogin);
	}
}
