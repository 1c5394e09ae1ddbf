/*
 * Drives every login and logout path for one host activity, which must be a BasePage because
 * network requests and connectivity checks go through that cast. Phone password login is a chain
 * of requests: a token request, then a login request with the stored name, password and token,
 * then on status 1 the token is saved and a type "1" Sns login request follows, whose result saves
 * the login and broadcasts LOGIN_SUCCESS_RECEIVER. The OpenAPI flows (fast, mobile, SMS code,
 * password with captcha) each pass their session id on code 0 to requestUserInfoData, and
 * requestUserInfoDataResult finishes them. Request parameters go into static maps in NetConfig
 * that every instance shares, and one ProgressDialog is shown across each chain and closed by
 * whichever result handler ends it. Every outcome goes to the optional LoginExitCallBack: true on
 * success or logout, false on failure.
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
 * @ClassName: UserLogin.java
 * @Description: 用户登录类 (每个activity 初始化一次)
 */
public class UserLogin {
    /**
     * 用户信息获取成功之后，发送广播
     */
    public static final String LOGIN_SUCCESS_RECEIVER = "login_success_receiver";
    /**
     * Optional: every branch checks it for null before calling, so an instance with no callback
     * set still runs every flow in full.
     */
    private        LoginExitCallBack   mLoginExitCallBack; // 退出登录按钮的监听
    /**
     * Created once in the constructor. QQLogin uses its session state to choose between login and
     * logout, and exitLogin logs it out.
     */
    private        Tencent             mTencent;
    /**
     * Passed as the permission scope to mTencent.login.
     */
    private static final String        SCOPE             = "all"; // 请不要修改
    /**
     * Set only by the customMobileLogin callback when it returns the code that asks for a
     * verification code. The SMS login button reads it, so it stays null until the captcha button
     * has been pressed and that reply has come back.
     */
    private        String              uuid              = null;
    /**
     * Filled from a status-1 reply in requestLoginTokenResult and sent by requestLogin, so
     * requestLogin needs the token step to have run first.
     */
    private        String              token             = null;
    /**
     * Kept by phoneLogin so that requestLogin, which runs only after the token reply arrives, can
     * still send them.
     */
    private        String              name              = null;
    private        String              pwd               = null;
    private        Activity            activity          = null;
    /**
     * Created in the constructor and reused by every flow. Callers test isShowing before show, and
     * result handlers dismiss it only while it is showing and the activity is not finishing.
     */
    private        ProgressDialog      mLoginAlert;
    /**
     * Bound in mobileNumDialog from the activity's layout. The click and touch listeners read them
     * when the event happens, so those events need mobileNumDialog to have run first.
     */
    private EditText   phoneNumEditText;
    private EditText   vcodeEditText;
    /**
     * Replaced by a new EditText each time showValidateCode builds a captcha dialog. The positive
     * button reads this field, so it always sees the latest dialog's input.
     */
    private EditText   validateCodeEditText;
    private Drawable   mIconClear;

    /**
     * @param activity
     * @Description:构造函数
     */
    public UserLogin(final Activity activity) {
        // The activity is later cast to BasePage for every request and network check, so any other
        // Activity subclass makes those calls throw ClassCastException.
        this.activity = activity;
        //QQ登陆初始化
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                activity.getBaseContext());
        // The progress dialog exists from construction on, so the null checks on mLoginAlert
        // always pass for instances built here.
        loginAlert();
    }

    /**
     * 请求登录token
     */
    public void requestToken() {
        // First step of phone password login: asks for a login token. requestLoginTokenResult
        // handles the LoginEntity reply. The name and password are not sent here; phoneLogin has
        // already stored them.
        NetParams mNetParams = new NetParams();
        mNetParams
                .setActionId(NetConfig.LoginGetToken.ACTIONID);
        mNetParams.setActionUrl("https://passport.videosite.example/v3-mobileGetToken.htm");
        // The shared static parameter map is sent as it stands; nothing is added to it here.
        mNetParams.setParam(NetConfig.LoginGetToken.param);
        ((BasePage) activity).requestNetData(mNetParams);

    }

    /**
     * 获取请求用户登录token回调
     *
     * @param netData
     */
    public void requestLoginTokenResult(Object netData) {
        // A failed request arrives as null. Replacing it with an empty LoginEntity lets the same
        // status test and the closing log line run without extra null checks.
        if (netData == null) netData = new LoginEntity(); // 请求失败
        LoginEntity loginEntity = (LoginEntity) netData;
        Ku6Log.e("ku6log", "loginEntity.getStatus()===" + loginEntity.getStatus());
        // Only status 1 continues the chain: the token is saved for requestLogin, and the progress
        // dialog stays up for the next request. Any other status ends the flow: the dialog is
        // closed, a network toast is shown and the callback gets false.
        if (1 == loginEntity.getStatus()) {
            token = loginEntity.getToken();
            requestLogin();
        } else {
            mLoginAlert.dismiss();
            Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
            if (null != mLoginExitCallBack) {
                mLoginExitCallBack.callBack(false);
            }
        }
        Log.i("Ku6Userlogin", "requestLoginTokenResult====" + netData.toString());
    }

    /**
     * 用woa返回的sessionId请求用户信息
     */

    public void requestUserInfoData(String sessionId) {
        // A null or empty session id makes the call do nothing: no request, no dialog and no
        // callback.
        if (!IUtil.isNullOrEmpty(sessionId)) {
            if (null != mLoginAlert) {
                if (!mLoginAlert.isShowing()) {
                    mLoginAlert.show();
                }
            }
            NetParams mNetParams = new NetParams();
            mNetParams
                    .setActionId(NetConfig.UserLogin.ACTIONID);
            mNetParams.setActionUrl("https://new.videosite.example/mobile/ios/loginforwoa");
            // The session id is written into a static map shared by every caller, so it overwrites
            // the previous value instead of adding to it.
            NetConfig.UserLogin.param.put("sessionid", sessionId);
            mNetParams.setParam(NetConfig.UserLogin.param);
            ((BasePage) activity).requestNetData(mNetParams);
        }
    }

    /**
     * 用户登录，合作方登录。
     */
    public void requestSnsLoginUserData(String type) {
        // The dialog is shown only if it is not already up. It is already up when this is called
        // from requestKu6PhoneUserInfoDataResult, because the dialog from phoneLogin is still
        // showing.
        if (null != mLoginAlert) {
            if (!mLoginAlert.isShowing()) {
                mLoginAlert.show();
            }
        }
        NetParams mNetParams = new NetParams();
        mNetParams.setActionId(NetConfig.SnsUserLogin.ACTIONID);
        mNetParams.setActionUrl("https://mapi.videosite.example/dk/user/login");
        // The static map is cleared first so keys from an earlier call do not leak. For example,
        // after a type "1" request left mobile and nick in the map, a type "2" request would
        // otherwise send them too.
        NetConfig.SnsUserLogin.param.clear();
        NetConfig.SnsUserLogin.param.put("type", type);
        // Type "2" reads the stored Weibo token, "3" the stored QQ token, and "1" the token
        // written by requestKu6PhoneUserInfoDataResult. With no stored token, or any other type,
        // only the type key is sent.
        if ("2".equals(type)) {
            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(activity);
            if (accessToken != null) {
                NetConfig.SnsUserLogin.param.put("access_token",
                        accessToken.getToken());
                // The expiry is sent as the decimal text of getExpiresTime; type "3" uses
                // getCurExpiresTime instead.
                NetConfig.SnsUserLogin.param.put("expires_in",
                        String.valueOf(accessToken.getExpiresTime()));
                NetConfig.SnsUserLogin.param.put("partnerid", accessToken.getUid());
            }
        } else if ("3".equals(type)) {
            QQOauth2AccessToken accessToken = QQAccessTokenKeeper
                    .readAccessToken(activity);
            if (accessToken != null) {
                NetConfig.SnsUserLogin.param.put("access_token",
                        accessToken.getToken());
                NetConfig.SnsUserLogin.param.put("expires_in",
                        String.valueOf(accessToken.getCurExpiresTime()));
                NetConfig.SnsUserLogin.param.put("partnerid",
                        accessToken.getOpenid());
            }
        } else if ("1".equals(type)) {
            Ku6Oauth2AccessToken accessToken = Ku6AccessTokenKeeper
                    .readAccessToken(activity);
            if (accessToken != null) {
                NetConfig.SnsUserLogin.param.put("access_token",
                        accessToken.getToken());
                NetConfig.SnsUserLogin.param.put("mobile",
                        accessToken.getMobile());
                NetConfig.SnsUserLogin.param.put("partnerid",
                        accessToken.getPartnerid());
                NetConfig.SnsUserLogin.param.put("nick",
                        accessToken.getNick());
            }
        }
        mNetParams.setParam(NetConfig.SnsUserLogin.param);
        ((BasePage) activity).requestNetData(mNetParams);
    }

    /**
     * Finishes every OpenAPI flow. The dialog is closed before any branch runs, so it is down
     * whatever the outcome.
     */
    public void requestUserInfoDataResult(Object netData) {
        if (null != mLoginAlert) {
            if (mLoginAlert.isShowing()) {
                if (!activity.isFinishing()) {
                    mLoginAlert.dismiss();
                }
            }
        }
        // netData为Null说明请求用户信息失败
        if (null == netData) {
            // A null reply records the failure event and reports false to the callback. It shows
            // no toast and does not report to OpenAPI.
            Countly.sharedInstance(activity).recordEvent(
                    "event_login_sd_fail_newku6");
            if (null != mLoginExitCallBack) {
                mLoginExitCallBack.callBack(false);
            }
        } else {
            UserInfoEntity userEntity = (UserInfoEntity) netData;
            if (userEntity == null) {
                OpenAPI.loginFeedBack(activity, false, -1, null);
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(false);
                }
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_sd_fail_newku6");
            } else if (userEntity.getResult() != null
                    && userEntity.getResult().equalsIgnoreCase("ok")) {
                // Success needs result to equal ok, ignoring case. OpenAPI is told the outcome
                // with the numeric resultcode, or -1 when that is null. The entity is then
                // converted and saved as logged in, the event is recorded, and the success
                // broadcast goes out before the callback.
                OpenAPI.loginFeedBack(activity, true,
                        userEntity.getResultcode() != null ? Integer
                                .valueOf(userEntity.getResultcode()) : -1,
                        userEntity.getToken());
                SharedPreference.setLogin(activity, true, true, DuanKuUserLogin.toLoginEntity(userEntity));
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_sd_success");
                // The broadcast carries no extras, so receivers learn only that a login finished;
                // they read the saved state themselves.
                activity.sendBroadcast(new Intent(LOGIN_SUCCESS_RECEIVER));
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(true);
                }
                Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
            } else {
                // Any other result is a failure, and the server's message text is both logged and
                // shown to the user.
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_sd_fail_newku6");
                OpenAPI.loginFeedBack(activity, false,
                        userEntity.getResultcode() != null ? Integer
                                .valueOf(userEntity.getResultcode()) : -1,
                        userEntity.getToken());
                // 当返回的result不为OK时，都可以在这里拿到错误码和错误信息。
                Ku6Log.d("woalog", "获取用户信息返回的消息：" + userEntity.getMsgText());
                Toast.makeText(activity, userEntity.getMsgText(),
                        Toast.LENGTH_SHORT).show();
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(false);
                }
            }
        }
    }

    /**
     * 用户登录，合作方登录。
     *
     * @param netData
     */

    public void requestSnsUserInfoDataResult(Object netData) {
        // Ends both the phone password chain and direct Sns logins, so it closes the progress
        // dialog first in every case.
        if (null != mLoginAlert) {
            if (mLoginAlert.isShowing()) {
                if (!activity.isFinishing()) {
                    mLoginAlert.dismiss();
                }
            }
        }
        // Unlike requestUserInfoDataResult, a null reply here also shows a failure toast.
        if (null == netData) {
            Countly.sharedInstance(activity).recordEvent(
                    "event_login_sns_ku6_fail");
            Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
            if (null != mLoginExitCallBack) {
                mLoginExitCallBack.callBack(false);
            }
        } else {
            LoginEntity userEntity = (LoginEntity) netData;
            if (userEntity == null) {
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_sns_ku6_fail");
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(false);
                }
            } else if (userEntity.getResult() != null
                    && "ok".equalsIgnoreCase(userEntity.getMsgInfo())) {
                // Success needs a non-null result and a msgInfo of ok, ignoring case. The
                // LoginEntity is saved as it is, with no conversion. The event, the broadcast and
                // the callback follow in the same order as in the OpenAPI path.
                SharedPreference.setLogin(activity, true, true, userEntity);
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_sns_ku6_success");
                activity.sendBroadcast(new Intent(LOGIN_SUCCESS_RECEIVER));
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(true);
                }
                Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
            } else {
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_sns_ku6_fail");
                // 当返回的result不为OK时，都可以在这里拿到错误码和错误信息。
                Ku6Log.d("woalog", "获取用户信息返回的消息：" + userEntity.getMsgInfo());
                // On failure msgInfo carries the server's message, which is shown as the toast.
                Toast.makeText(activity, userEntity.getMsgInfo(),
                        Toast.LENGTH_SHORT).show();
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(false);
                }
            }
        }
    }

    /**
     * Handles the reply to requestLogin. Only the failure branches close the progress dialog.
     */
    public void requestKu6PhoneUserInfoDataResult(Object netData) {
        // netData为Null说明请求失败（网络问题等）
        if (null == netData) {
            // The request failed outright: close the dialog, record the failure and report false.
            if (null != mLoginAlert) {
                if (mLoginAlert.isShowing()) {
                    if (!activity.isFinishing()) {
                        mLoginAlert.dismiss();
                    }
                }
            }
            Countly.sharedInstance(activity).recordEvent(
                    "event_login_phone_fail_newku6");
            Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
            if (null != mLoginExitCallBack) {
                mLoginExitCallBack.callBack(false);
            }
        } else {
            LoginEntity userEntity = (LoginEntity) netData;
            if (userEntity == null) {
                if (null != mLoginAlert) {
                    if (mLoginAlert.isShowing()) {
                        if (!activity.isFinishing()) {
                            mLoginAlert.dismiss();
                        }
                    }
                }
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_phone_fail_newku6");
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(false);
                }
            } else if (userEntity != null && userEntity.getStatus() == 1) {
                // 保存登录信息
                Ku6Oauth2AccessToken accessToken = null;
                // On status 1, msgInfo holds a JSON object that is parsed into the token. That
                // token later supplies access_token, mobile, partnerid and nick for the type "1"
                // request. The dialog is not closed on this branch; requestSnsUserInfoDataResult
                // closes it.
                try {
                    accessToken = Ku6Oauth2AccessToken.parseAccessToken(new JSONObject(userEntity.getMsgInfo()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Ku6AccessTokenKeeper.writeAccessToken(activity, accessToken);
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_phone_success");
                // 本地写入成功后才开始向服务器同步数据。
                requestSnsLoginUserData("1");
            } else {
                if (null != mLoginAlert) {
                    if (mLoginAlert.isShowing()) {
                        if (!activity.isFinishing()) {
                            mLoginAlert.dismiss();
                        }
                    }
                }
                Countly.sharedInstance(activity).recordEvent(
                        "event_login_phone_fail_newku6");
                // The connectivity toast appears only when checkNetWork reports no network. The
                // server's msgInfo toast follows either way, after the callback.
                if (!((BasePage) activity).checkNetWork())
                    Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();

                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(false);
                }
                Toast.makeText(activity, userEntity.getMsgInfo(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /* QQ登录 **/
    private void QQLogin() {
        // Works as a toggle: with no valid Tencent session it starts login with SCOPE, otherwise
        // it logs out. The listener's doComplete is empty, so a completed QQ login stores nothing
        // and starts no request here.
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
     * 点击获取快刊登录账户信息
     *
     * @param password
     * @param mobile
     */
    public void phoneLogin(String mobile, String password) {
        // 请求登录结果
        if (null != mLoginAlert) {
            // Entry point of the phone password chain. The dialog is shown here and stays up until
            // a result handler in the chain closes it.
            if (!mLoginAlert.isShowing()) {
                mLoginAlert.show();
            }
        }
        // Stored for requestLogin, which runs only after the token reply arrives.
        name = mobile;
        pwd = password;
        requestToken();
    }

    /**
     * 获取到数据之后请求用户登录，获取结果。
     */
    public void requestLogin() {
        // Sends the stored name, password and token, and requestKu6PhoneUserInfoDataResult handles
        // the reply. The static map is never cleared, but these three keys are overwritten on
        // every call.
        NetParams mNetParams = new NetParams();
        mNetParams.setActionId(NetConfig.Ku6PhoneLogin.ACTIONID);
        mNetParams.setActionUrl("https://passport.videosite.example/v3-mobileLogin.htm");
        NetConfig.Ku6PhoneLogin.param.put("loginNamePar", name);
        NetConfig.Ku6PhoneLogin.param.put("passwordPar", pwd);
        NetConfig.Ku6PhoneLogin.param.put("token", token);
        mNetParams.setParam(NetConfig.Ku6PhoneLogin.param);
        ((BasePage) activity).requestNetData(mNetParams);
    }

    /**
     * @param username
     * @param password
     * @Description: 快刊账户密码登录
     */
    public void pwdLogin(String username, String password) {
        // Only a wrapper; all the work is in OpenAPIPwdLogin.
        OpenAPIPwdLogin(username, password);
    }

    /**
     * @param tryCustomMobileLogin
     */
    public void fastLogin(boolean tryCustomMobileLogin) {
        // Code 0 hands the session id to requestUserInfoData. The phone-number code switches the
        // UI to the phone login panels instead of failing, and makes no callback. Every other code
        // is reported as a failure to OpenAPI and to the callback, and the SDK's message is shown.
        OpenAPI.fastLogin(new FastLoginCallBack() {
            @Override
            public void callBack(int code, String message, String uuid,
                                 String sessionId) {
                Ku6Log.d("woalog", "fastLogin: code = " + code + "  msg = "
                        + message + "  uuid = "
                        + uuid);
                if (code == 0) {
                    requestUserInfoData(sessionId);
                } else {
                    // The connectivity toast is shown for every non-zero code, including the one
                    // that switches to phone login.
                    if (!((BasePage) activity).checkNetWork())
                        Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    // 返回-10801101 说明需要通过手机号码登录
                    if (code == -10801101) {

                        mobileNumDialog();

                    } else {
                        // 其他的情况比如用户名密码错误等
                        OpenAPI.loginFeedBack(activity, false, -1, null);
                        if (null != mLoginExitCallBack) {
                            mLoginExitCallBack.callBack(false);
                        }
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                                .show();

                    }
                }
            }
        }, true, 1, tryCustomMobileLogin, true, activity, null);
    }

    /**
     * 创建切换为手机登录dialog
     */
    public void mobileNumDialog() {

        // No dialog is built here: panels in the activity's own layout are shown or hidden. The
        // layout must contain all these ids, or findViewById returns null and the calls fail.
        View view = activity.findViewById(R.id.phonenum_layout);
        view.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.phone_login_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.auto_login_layout).setVisibility(View.GONE);

        Button sendSms = (Button) activity.findViewById(R.id.phone_login_button);
        phoneNumEditText = (EditText) activity.findViewById(R.id.login_phone_edittext);
        mIconClear = activity.getResources().getDrawable(  
                R.drawable.subject_delete );  
        // 请求短信登录判断
        boolean needSendSms = OpenAPI.needSendSms(activity);
        // 如果需要走短信验证码登录
        if (needSendSms) {
            // SMS mode shows the code field and the captcha button. The captcha button sends the
            // number through customMobileLogin, whose callback stores uuid, and the login button
            // then submits the typed code with that uuid. uuid is still null if login is pressed
            // before the captcha reply has arrived.
            View codeLayout = activity
                    .findViewById(R.id.login_code_layout);
            codeLayout.setVisibility(View.VISIBLE);
            View mValidateCode = activity
                    .findViewById(R.id.get_captcha_id);
            mValidateCode.setVisibility(View.VISIBLE);
            mValidateCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (IUtil.isNullOrEmpty(phoneNumEditText.getText()
                            .toString()))
                        Toast.makeText(v.getContext(), "您没有输入手机号码",
                                Toast.LENGTH_SHORT).show();
                    else {
                        customMobileLogin(phoneNumEditText.getText()
                                .toString());
                        Toast.makeText(v.getContext(),
                                "正在获取短信验证码，请等待", Toast.LENGTH_SHORT)
                                .show();
                    }
                }

            });
            // Bound only in SMS mode; the other mode never reads it.
            vcodeEditText = (EditText) activity.findViewById(R.id.login_code_edittext);
            // Each call replaces the button's earlier listener, so running this method again
            // switches mode without stacking listeners.
            sendSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!IUtil.isNullOrEmpty(vcodeEditText.getText()
                            .toString())) {
                        validateCodeLogin(vcodeEditText.getText().toString(), uuid);
                    } else
                        Toast.makeText(activity, "您没有输入验证码",
                                Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            // Without SMS, the login button sends the number straight to customMobileLogin, and a
            // code 0 reply then completes login through requestUserInfoData.
            sendSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (IUtil.isNullOrEmpty(phoneNumEditText.getText()
                            .toString()))
                        Toast.makeText(v.getContext(), "您没有输入手机号码",
                                Toast.LENGTH_SHORT).show();
                    else {
                        customMobileLogin(phoneNumEditText.getText().toString());

                    }
                }
            });
        }

    }

    /**
     * 发送短信
     *
     */
    public void customMobileLogin(String mobileNumber) {
        // What happens depends on the code. The verification-code reply only stores uuid for
        // validateCodeLogin and shows nothing. Code 0 continues to requestUserInfoData. Anything
        // else shows the SDK message without calling the callback or OpenAPI.loginFeedBack.
        OpenAPI.customMobileLogin(new CustomMobileLoginCallBack() {
            @Override
            public void callBack(int code, String message, String uuid,
                                 String sessionId) {
                Ku6Log.d("woalog", "CustomMobileLogin: code = " + code
                        + "  msg = " + message
                        + "  uuid = " + uuid);
                // -10801102 表示需要验证码登录
                if (code == -10801102) {
                    // Qualified with UserLogin.this because the callback parameter of the same
                    // name shadows the field.
                    UserLogin.this.uuid = uuid;
                } else if (code == 0) {
                    requestUserInfoData(sessionId);
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        }, mobileNumber, false, activity, null);

    }

    /**
     * 发送验证码登录
     *
     * @param validateCode
     * @param uuid
     */
    public void validateCodeLogin(String validateCode, String uuid) {
        // Completes SMS login with the code and the uuid saved by customMobileLogin. Failures get
        // the common handling: a network toast when offline, loginFeedBack false, callback false,
        // and the SDK message shown.
        OpenAPI.validateCodeLogin(new CustomMobileLoginCallBack() {
            @Override
            public void callBack(int code, String message, String uuid,
                                 String sessionId) {
                Ku6Log.d("woalog", "validateCodeLogin: code = " + code
                        + "  msg = " + message
                        + "  uuid = " + uuid);
                if (code == 0) {
                    requestUserInfoData(sessionId);
                } else {
                    if (!((BasePage) activity).checkNetWork())
                        Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    // 其他的情况比如用户名密码错误等
                    OpenAPI.loginFeedBack(activity, false, -1, null);
                    if (null != mLoginExitCallBack) {
                        mLoginExitCallBack.callBack(false);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        }, uuid, validateCode, activity, true);

    }

    /**
     * 不需要输入的手机自动登录
     */
    public void mobileLogin() {
        // Same success and failure handling as validateCodeLogin, for login that needs no user
        // input. This callback supplies no uuid.
        OpenAPI.mobileLogin(new MobileLoginCallBack() {
            @Override
            public void callBack(int code, String message, String sessionId) {
                Ku6Log.d("woalog", "MobileLogin: code = " + code + "  msg = "
                        + message);
                if (code == 0) {
                    requestUserInfoData(sessionId);
                } else {
                    if (!((BasePage) activity).checkNetWork())
                        Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    // 其他的情况比如用户名密码错误等
                    OpenAPI.loginFeedBack(activity, false, -1, null);
                    if (null != mLoginExitCallBack) {
                        mLoginExitCallBack.callBack(false);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                }
            }
        }, true, activity, null);
    }

    /**
     * 快刊账户密码登录
     *
     */

    public void OpenAPIPwdLogin(String username, String pwd) {
        // The SDK can answer in two ways. verifyCodeCallBack comes when a captcha is needed and
        // opens showValidateCode with the returned guid as its uuid. callBack carries the final
        // code. The e-card and e-key callbacks are empty, so those answers get no reaction here.
        OpenAPI.pwdLogin(new PwdLoginCallBack() {
            @Override
            public void verifyCodeCallBack(int code, String msg, String guid,
                                           String url) {
                Log.d("test", "code=" + code + ",arg1=" + msg + ",arg2="
                        + guid);
                // 返回-10801040,需要获取验证码
                if (code == -10801040)
                    showValidateCode(guid, url);
            }

            @Override
            public void callBack(int code, String msg, String sessionId) {
                Ku6Log.d("woalog", "OpenAPIPwdLogin: code = " + code + "  msg = "
                        + msg);
                if (code == 0) {
                    requestUserInfoData(sessionId);
                } else {
                    // For this one code OpenAPI.init is run again before the common failure steps.
                    // An exception from init is only logged, and the failure is still reported.
                    if (code == -10801099) {
                        try {
                            OpenAPI.init(activity);
                        } catch (Exception e) {
                            Log.e("exception", e.getMessage());
                        }
                    }
                    Countly.sharedInstance(activity).recordEvent(
                            "event_login_sd_fail_woa");
                    if (!((BasePage) activity).checkNetWork())
                        Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    OpenAPI.loginFeedBack(activity, false, -1, null);
                    if (null != mLoginExitCallBack) {
                        mLoginExitCallBack.callBack(false);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void eCardCallBack(int code, String msg, String guid,
                                      String[] data) {

            }

            @Override
            public void eKeyCallBack(int code, String msg, String guid,
                                     String data) {

            }
        }, username, pwd, true, false, activity, null);
    }

    /**
     * Builds a non-cancelable captcha dialog with a WebView loading url on top and an EditText
     * below. uuid is captured for pwdVerifyCodeLogin.
     */
    private void showValidateCode(final String uuid, String url) {
        TableLayout layOut = new TableLayout(activity);
        layOut.setStretchAllColumns(true);
        layOut.setPadding(10, 0, 10, 0);

        TableRow tableRow1 = new TableRow(activity);
        tableRow1.setGravity(Gravity.CENTER_HORIZONTAL);
        WebView validateCodeWebView = new WebView(activity);
        validateCodeWebView.loadUrl(url);
        tableRow1.addView(validateCodeWebView);
        layOut.addView(tableRow1, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        TableRow tableRow2 = new TableRow(activity);
        tableRow2.setGravity(Gravity.CENTER_HORIZONTAL);

        validateCodeEditText = new EditText(activity);
        validateCodeEditText.setHint("验证码");
        tableRow2.addView(validateCodeEditText);
        layOut.addView(tableRow2, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder mAlert = new AlertDialog.Builder(activity);
        mAlert.setCancelable(false);
        mAlert.setTitle("验证码");
        mAlert.setView(layOut);

        final DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the superclass's private mShowing through reflection so that the
                // dismissal after a button press does not hide the dialog. It then stays up for an
                // empty entry or while the code is checked, and pwdVerifyCodeLogin sets the field
                // back before closing. If the field lookup throws, the error is printed and the
                // dialog closes as usual.
                try {
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为false，表示对话框已关闭
                    field.set(dialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Empty or whitespace-only input only shows a toast; the dialog stays up because
                // of the step above.
                if (validateCodeEditText.getText() == null
                        || "".equals(validateCodeEditText.getText()
                        .toString().trim()))
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT)
                            .show();
                else
                    pwdVerifyCodeLogin(
                            validateCodeEditText.getText().toString(), uuid,
                            dialog);

            }
        };
        mAlert.setPositiveButton("确定", positiveButtonClickListener);

        mAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mShowing is set back to true first because an earlier positive press may have
                // cleared it, and cancel would then not hide the dialog. Cancelling reports
                // nothing to the callback.
                try {
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();

            }
        });

        mAlert.setCancelable(false);
        mAlert.show();

    }

    /**
     * 快刊账户密码登录
     *
     * @param validateCode
     * @param uuid
     * @param dialog
     */
    public void pwdVerifyCodeLogin(String validateCode, String uuid,
                                   final DialogInterface dialog) {
        // Sends the typed captcha code with the guid. The dialog passed in is the captcha dialog
        // whose mShowing the positive button has cleared.
        OpenAPI.pwdVerifyCodeLogin(new PwdLoginCallBack() {
            @Override
            public void callBack(int code, String msg, String sessionId) {
                if (code == 0) {
                    // On success mShowing is restored so that cancel really closes the dialog, and
                    // login then continues with the session id.
                    try {
                        Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为true，表示对话框已显示
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                    requestUserInfoData(sessionId);
                } else {
                    // For this code the dialog is closed the same way before the failure steps
                    // run. For every other failure code it stays open with mShowing still cleared,
                    // so the user can enter a new code.
                    if (code == -10601397) {
                        try {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为true，使对话框可以关闭
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                    Countly.sharedInstance(activity).recordEvent(
                            "event_login_sd_fail_woa");
                    if (!((BasePage) activity).checkNetWork())
                        Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    OpenAPI.loginFeedBack(activity, false, -1, null);
                    if (null != mLoginExitCallBack) {
                        mLoginExitCallBack.callBack(false);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void eCardCallBack(int code, String msg, String guid,
                                      String[] data) {
            }

            @Override
            public void eKeyCallBack(int code, String msg, String guid,
                                     String data) {
            }

            @Override
            public void verifyCodeCallBack(int code, String msg, String guid,
                                           String url) {
                // 返回-10801940,重新返回验证码。
                if (code == -10801940) {
                    // The SDK supplied a new captcha, so a new dialog is built with the new guid
                    // and url.
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    showValidateCode(guid, url);

                }
            }
        }, uuid, validateCode, activity, false, true);
    }

    /**
     * Logout happens only after the user confirms. Declining does nothing, and the callback is not
     * called.
     */
    public void exitLogin() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("提示");
        alert.setMessage("确定要登出吗？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清除SHareference数据
                OpenAPIClearAutoLoginData();
                // Every stored credential is cleared in turn: OpenAPI auto-login data, the saved
                // user info, the phone-login token, the Tencent session and QQ token, then the
                // Weibo session. The callback then gets true, the same value a successful login
                // sends.
                SharedPreference.clearLoginUserInfo(activity);
                Ku6AccessTokenKeeper.clear(activity);
                if (null != mTencent) {
                    mTencent.logout(activity);
                }
                QQAccessTokenKeeper.clear(activity);
                // weiboLogout removes the Weibo token only inside its listener, after a reply that
                // reports success.
                weiboLogout();
                if (null != mLoginExitCallBack) {
                    mLoginExitCallBack.callBack(true);
                }
            }
        });
        alert.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alert.show();

    }

    /**
     * 注销微博登录
     */

    private void weiboLogout() {
        // 从SharedPreferences中读取上次已保存好authtoken等信息
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(activity);
        // Only a stored token that is still valid starts the logout request; an expired or missing
        // token is left as it is.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            LogoutAPI logoutAPI = new LogoutAPI(mAccessToken);
            logoutAPI.logout(new RequestListener() {
                @Override
                public void onComplete(String response) {
                    // The token is removed only if the reply's result field is "true", ignoring
                    // case. A reply without that field makes getString throw JSONException, which
                    // is printed, and the token is kept. IO and Weibo errors are ignored with the
                    // same effect.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String value = obj.getString("result");
                            if ("true".equalsIgnoreCase(value)) {
                                AccessTokenKeeper.clear(activity);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete4binary(ByteArrayOutputStream responseOS) {
                }

                @Override
                public void onIOException(IOException e) {
                }

                @Override
                public void onError(WeiboException e) {
                }

            });
        }
    }

    /**
     * 清除之前记录的数。OpenAPI
     */

    public void OpenAPIClearAutoLoginData() {
        // exitLogin calls this first, so OpenAPI forgets its auto-login data before the other
        // stores are cleared.
        OpenAPI.clearAutoLoginData(activity);
    }

    /**
     * 快刊客户端对接的登陆弹出框
     */
    private void loginAlert() {
        // Called once from the constructor; every flow reuses this dialog rather than creating its
        // own.
        mLoginAlert = new ProgressDialog(activity);
        mLoginAlert.setMessage("正在登录...");
    }

    /**
     * @param mLoginExitCallBack 退出所有登录的界面Listener
     * @Description:
     */
    public void setLoginCallBack(LoginExitCallBack mLoginExitCallBack) {
        // Replaces any earlier callback; passing null turns reporting off.
        this.mLoginExitCallBack = mLoginExitCallBack;
    }

    /**
     * @Description:退出登录界面时的回调函数
     */
    public interface LoginExitCallBack {
        /**
         * state is true on successful login and on confirmed logout, and false on every failure
         * that gets reported.
         */
        public void callBack(boolean state);
    }

    /**
     * QQ登陆开始回调函数
     */
    private class BaseUiListener implements IUiListener {
        /**
         * onComplete passes the response to doComplete, so subclasses override only that. Errors
         * and cancels are ignored, so those outcomes produce no callback.
         */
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

    /**
     * @Description:清除栈信息
     */
    public static void clearLoginStack() {
        // Finishes every non-null activity recorded in ConstValue.LoginPageStack, then empties it.
        // The size is read once, so the loop visits exactly the entries present when it started.
        int size = ConstValue.LoginPageStack.size();
        for (int i = 0; i < size; i++) {
            if (ConstValue.LoginPageStack.get(i) != null) {
                ConstValue.LoginPageStack.get(i).finish();
            }
        }
        // Emptying after the loop drops the references to the activities just finished.
        ConstValue.LoginPageStack.removeAllElements();
    }
    /**
     * Clears the phone field when a touch is released within 40 pixels of its right edge and the
     * field has text. Example: on a 600-pixel-wide field, a release at x 570 clears it because 570
     * > 560, while x 560 does not.
     */
    private View.OnTouchListener phoneNumOnTouchListener = new View.OnTouchListener()
    {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {  
            case MotionEvent.ACTION_UP:    
                    int x = (int) event.getX();    
                   if( x > v.getWidth() - 40  && !TextUtils.isEmpty(phoneNumEditText.getText()))  
                    {  
                        phoneNumEditText.setText("");
                        //解决清除后不能继续输入的bug  
                        int inType = phoneNumEditText.getInputType();  
                        // The input type is saved, set to TYPE_NULL while the event is passed on
                        // to the field, and then restored, so the field ends up with its original
                        // type. Returning true consumes the touch; every other touch returns false
                        // and reaches the field as usual.
                        phoneNumEditText.setInputType(InputType.TYPE_NULL);  
                        phoneNumEditText.onTouchEvent(event);  
                        phoneNumEditText.setInputType(inType);  
                        return true;  
                    }
                break;  
            default:  
                break; }  
            return false;
		}
    };
    /**
     * Same right-edge clearing for the verification-code field. vcodeEditText is set only in the
     * SMS mode of mobileNumDialog, so this listener needs that mode to have run.
     */
    private View.OnTouchListener vcodeOnTouchListener = new View.OnTouchListener()
    {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {  
            case MotionEvent.ACTION_UP:    
                    int x = (int) event.getX();    
                   if( x > v.getWidth() - 40  && ! TextUtils.isEmpty(vcodeEditText.getText()))  
                    {  
                        vcodeEditText.setText("");
                        //解决清除后不能继续输入的bug  
                        int inType = vcodeEditText.getInputType();  
                        // Same save, TYPE_NULL, forward and restore sequence as for the phone
                        // field, so the code field keeps its input type after clearing.
                        vcodeEditText.setInputType(InputType.TYPE_NULL);  
                        vcodeEditText.onTouchEvent(event);  
                        vcodeEditText.setInputType(inType);  
                        return true;  
                    }
                break;  
            default:  
                break; }  
            return false;
		}
    };
}
