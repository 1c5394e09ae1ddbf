/*
 * Parses an SNS login reply into a LoginEntity in two stages: the required "meta" object gives the
 * error value and message, and only when that message is "ok" is the "data" object read for uid,
 * nick and icon. A missing "meta", or a missing "data" after "ok", throws JSONException.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.LoginEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSnsLoginHandler {
	private LoginEntity entity;

	public Object getEntity(String dataStr) throws JSONException {
		if (dataStr != null && !dataStr.equals("")) {
			entity = new LoginEntity();
			
			JSONObject json = new JSONObject(dataStr);		
			// Here "data" holds the meta object; the name is reused for the payload object below.
			JSONObject data = json.getJSONObject("meta");
			if (data.has("err") && !data.isNull("err")) {
				entity.setResult(data.getString("err"));
			}
			if (data.has("msg") && !data.isNull("msg")) {
				entity.setMsgInfo(data.getString("msg"));
			}
			// The comparison is exact and case-sensitive, so "OK" or a missing msg returns the
			// entity with only result and message set.
			if(!"ok".equals(entity.getMsgInfo())){
				return entity;
			}
			
			data = json.getJSONObject("data");		
			if (data.has("uid") && !data.isNull("uid")) {
				entity.setUid(data.getString("uid"));
			}
			if (data.has("nick") && !data.isNull("nick")) {
				entity.setNick(data.getString("nick"));
			}
			if (data.has("icon") && !data.isNull("icon")) {
				entity.setIcon(data.getString("icon"));
			}
			
			
	
		}
		// A new handler returns null for null or empty input.
		return entity;
	}

}
