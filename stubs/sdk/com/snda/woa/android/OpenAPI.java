// Stands in for the Snda WOA sign-in SDK's OpenAPI (com.snda.woa.android, not served). A login that
// succeeds answers code 0 with a new session id "woa-<account id>-<16 hex>", the form loginforwoa accepts;
// the account id (16 hex) is the same for an account every time: the name, the phone number, or for the
// one-tap and automatic logins the phone's own SIM. One-tap login needs the phone's SIM; without one it
// answers -10801101 (log in by phone number). Phone login goes by SMS: customMobileLogin answers
// -10801102 (code sent) with a uuid, and validateCodeLogin signs in that number with the uuid and any
// code. An account's first password login here asks for the picture code (-10801040 with a guid; there
// is no picture server, any code is taken by pwdVerifyCodeLogin).
package com.snda.woa.android;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.MobileLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OpenAPI {
    private static String sSmsUuid, sSmsMobile;
    /** The account of the phone's own SIM, whose number the stand-in does not read. */
    private static final String SIM = "sim";
    private static final Set<String> sVerified = new HashSet<>();
    private static final Map<String, String> sPictureGuids = new HashMap<>();

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String newSession(String account) {
        return "woa-" + UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16)
                + "-" + newId().substring(0, 16);
    }

    public static void init(Context context) {
    }

    public static void loginFeedBack(Context context, boolean success, int code, String token) {
    }

    public static boolean needSendSms(Context context) {
        return true;
    }

    public static void clearAutoLoginData(Context context) {
        sSmsUuid = null;
    }

    public static void fastLogin(FastLoginCallBack callBack, boolean a, int b, boolean tryCustomMobileLogin,
            boolean c, Context context, Object extra) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone.getSimState() != TelephonyManager.SIM_STATE_READY) {
            callBack.callBack(-10801101, "请使用手机号登录", null, null);
            return;
        }
        callBack.callBack(0, "ok", newId(), newSession(SIM));
    }

    public static void customMobileLogin(CustomMobileLoginCallBack callBack, String mobile, boolean a,
            Context context, Object extra) {
        sSmsUuid = newId();
        sSmsMobile = mobile;
        callBack.callBack(-10801102, "验证码已发送", sSmsUuid, null);
    }

    public static void validateCodeLogin(CustomMobileLoginCallBack callBack, String uuid, String code,
            Context context, boolean a) {
        if (uuid != null && uuid.equals(sSmsUuid)) {
            sSmsUuid = null;
            callBack.callBack(0, "ok", uuid, newSession(sSmsMobile));
        } else {
            callBack.callBack(-1, "验证码已失效，请重新获取", uuid, null);
        }
    }

    public static void mobileLogin(MobileLoginCallBack callBack, boolean a, Context context, Object extra) {
        callBack.callBack(0, "ok", newSession(SIM));
    }

    public static void pwdLogin(PwdLoginCallBack callBack, String user, String pwd, boolean a, boolean b,
            Context context, Object extra) {
        if (!sVerified.contains(user)) {
            String guid = newId();
            sPictureGuids.put(guid, user);
            callBack.verifyCodeCallBack(-10801040, "请输入验证码", guid, "about:blank");
            return;
        }
        callBack.callBack(0, "ok", newSession(user));
    }

    public static void pwdVerifyCodeLogin(PwdLoginCallBack callBack, String guid, String verifyCode,
            Context context, boolean a, boolean b) {
        String user = sPictureGuids.remove(guid);
        if (user == null) {
            callBack.callBack(-10601397, "验证码已失效，请重新登录", null);
            return;
        }
        sVerified.add(user);
        callBack.callBack(0, "ok", newSession(user));
    }
}
