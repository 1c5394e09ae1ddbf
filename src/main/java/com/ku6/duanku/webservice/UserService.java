/*
 * Wraps the account endpoints for phone sign-up and password reset. Each method fills a parameter
 * map using NetConfig key names and sets the type the response body should be read as. It then
 * posts the request through the one DefaultClient given to the constructor and casts the body back
 * to that type. post returns the response directly, so each call runs on the caller's thread and
 * network failures surface as IOException.
 */
package com.ku6.duanku.webservice;

import com.google.gson.JsonObject;
import com.ku6.client.data.ConstValue;
import com.ku6.client.entity.LoginEntity;
import com.ku6.client.http.DefaultClient;
import com.ku6.client.http.Request;
import com.ku6.client.net.NetConfig;
import com.ku6.client.parse.handler.LoginEntityHandler;
import com.ku6.duanku.webservice.bean.PhoneLoginResult;
import com.ku6.duanku.webservice.bean.TokenResult;

import org.json.JSONException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 通行证接口：token、验证码、重置密码、注册，都以表单 POST 到 client 所指的接口
 */
public class UserService {
	private DefaultClient client;

	public UserService(DefaultClient client) {
		this.client = client;
	}

	public TokenResult sendToken() throws IOException {
		// Sends the fixed NetConfig.LoginGetToken.param map. The token comes back in the result
		// and is not stored here, while the other methods read ConstValue.TOKEN at call time.
		Request request = new Request().setParams(NetConfig.LoginGetToken.param).setType(TokenResult.class);
		return (TokenResult) client.post(request).getBody();
	}

	/**
	 * status：1 注册，0 找回密码
	 */
	public PhoneLoginResult sendUserCaptcha(String mobile, String countryCode, String status) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put(NetConfig.SnsUserMobilecodePar.LOGINNAMEPAR, mobile);
		params.put(NetConfig.SnsUserMobilecodePar.TOKEN, ConstValue.TOKEN);
		params.put("countrycode", countryCode);
		// status is sent unchanged in the register field.
		params.put("register", status);
		Request request = new Request().setParams(params).setType(PhoneLoginResult.class);
		return (PhoneLoginResult) client.post(request).getBody();
	}

	public PhoneLoginResult resetPassword(String mobile, String password, String capcha) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put(NetConfig.SnsUserRegister.LOGINNAMEPAR, mobile);
		params.put(NetConfig.SnsUserRegister.PASSWORDPAR, password);
		// Reset reuses the register key names for mobile, new password and code, and sends no
		// country code or nick.
		params.put(NetConfig.SnsUserRegister.MOBILECODEPAR, capcha);
		params.put(NetConfig.SnsUserRegister.TOKEN, ConstValue.TOKEN);
		Request request = new Request().setParams(params).setType(PhoneLoginResult.class);
		return (PhoneLoginResult) client.post(request).getBody();
	}

	public LoginEntity register(String mobile, String countryCode, String password, String capcha, String nick)
			throws IOException, JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put(NetConfig.SnsUserRegister.LOGINNAMEPAR, mobile);
		params.put(NetConfig.SnsUserRegister.PASSWORDPAR, password);
		// The same password is sent as both password and confirmation, so callers supply it only
		// once.
		params.put(NetConfig.SnsUserRegister.CONFIRMPASSWORDPAR, password);
		params.put(NetConfig.SnsUserRegister.MOBILECODEPAR, capcha);
		params.put(NetConfig.SnsUserRegister.TOKEN, ConstValue.TOKEN);
		params.put("countrycode", countryCode);
		params.put("nick", nick);
		Request request = new Request().setParams(params).setType(JsonObject.class);
		// The body is requested as a raw JsonObject, and its text is handed to LoginEntityHandler,
		// which builds the LoginEntity; that parsing step is the source of JSONException.
		return (LoginEntity) new LoginEntityHandler().getEntity(client.post(request).getBody().toString());
	}
}
