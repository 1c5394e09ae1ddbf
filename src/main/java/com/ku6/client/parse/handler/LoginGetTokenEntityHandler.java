/*
 * Reads a token reply's "status" and "token" keys into a LoginEntity, returning null on any parse
 * error or for null or empty input on a new handler.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.LoginEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGetTokenEntityHandler {
	private  LoginEntity entity;

	public Object getEntity(String dataStr) throws JSONException {
		try
		{
			if (dataStr != null && !dataStr.equals("")) {
				entity = new LoginEntity();
				JSONObject data = new JSONObject(dataStr);
	
				if (data.has("status") && !data.isNull("status")) {
					// A status that is neither a number nor a numeric string throws, and the catch
					// turns that into null.
					entity.setStatus(data.getInt("status"));
				}
				if (data.has("token") && !data.isNull("token")) {
					entity.setToken(data.getString("token"));
				}
			}
		}catch (Exception e) {
			return null;
		}
		return entity;
	}

}
