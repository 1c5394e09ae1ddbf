/*
 * Reads the "code" and "errmsg" keys of a JSON reply into a UserInfoEntity as result code and
 * message text.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.UserInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Ku6PhoneLoginHandler {
	private UserInfoEntity entity;

	public Object getEntity(String dataStr) throws JSONException {
		if (dataStr != null && !dataStr.equals("")) {
			entity = new UserInfoEntity();
			JSONObject data = new JSONObject(dataStr);
			// code: 错误码, errmsg: 错误消息

			if (data.has("code") && !data.isNull("code")) {
				entity.setResultcode(data.getString("code"));
			}
			if (data.has("errmsg") && !data.isNull("errmsg")) {
				entity.setMsgText(data.getString("errmsg"));
			}
		}
		// On null or empty input the field is not reassigned, so a new handler returns null and a
		// reused one returns its last entity.
		return entity;
	}

}
