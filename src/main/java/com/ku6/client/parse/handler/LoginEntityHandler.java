/*
 * Reads a login reply's JSON object into a LoginEntity, copying each known key only when present
 * and non-null, so absent keys leave the entity's defaults. Any exception while parsing makes it
 * return null.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.LoginEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEntityHandler {
	private LoginEntity entity;

	public Object getEntity(String dataStr) throws JSONException {
		try
		{
			if (dataStr != null && !dataStr.equals("")) {
				entity = new LoginEntity();
				JSONObject data = new JSONObject(dataStr);
	
				if (data.has("status") && !data.isNull("status")) {
					// getInt also accepts a numeric string, for example "1" gives 1; other values
					// throw and end in a null result.
					entity.setStatus(data.getInt("status"));
				}
				if (data.has("msgInfo") && !data.isNull("msgInfo")) {
					entity.setMsgInfo(data.getString("msgInfo"));
				}
	
				if (data.has("icon") && !data.isNull("icon")) {
					entity.setIcon(data.getString("icon"));
				}
				if (data.has("systemPPCLoginUser") && !data.isNull("systemPPCLoginUser")) {
					entity.setSystemPPCLoginUser(data.getString("systemPPCLoginUser"));
				}
				if (data.has("nickname") && !data.isNull("nickname")) {
					// The "nickname" key fills the nick field, and "userid" below fills uid.
					entity.setNick(data.getString("nickname"));
				}
				if (data.has("userid") && !data.isNull("userid")) {
					entity.setUid(data.getString("userid"));
				}
				if (data.has("gender") && !data.isNull("gender")) {
					entity.setGender(data.getString("gender"));
				}
	            
				if (data.has("systemPPCLoginUserSecure") && !data.isNull("systemPPCLoginUserSecure")) {
					entity.setSystemPPCLoginUserSecure(data.getString("systemPPCLoginUserSecure"));
				}
			}
		}catch (Exception e) {
			// The catch covers JSONException too, so this method never throws despite its
			// signature; callers must check for null.
			return null;
		}
		// Null for null or empty input on a new handler; a reused handler keeps its previous
		// entity.
		return entity;
	}

}
