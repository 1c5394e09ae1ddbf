/*
 * Parses a reply whose "data" array holds several user records into one UserInfosEntity. The
 * top-level "result" and "time" become the entity's result and current time. Each array element
 * becomes a UserInfoEntity that is appended, in array order, to the list from getUserInfos. A
 * JSONException propagates to the caller.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.UserInfoEntity;
import com.ku6.client.entity.UserInfosEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfosHandler {
	private UserInfosEntity userInfosEntity;

	/**
	 * Returns null for null or empty input when the handler is new; the field is assigned only on
	 * non-empty input.
	 */
	public UserInfosEntity getEntity(String dataStr) throws JSONException {
		if (dataStr != null && !dataStr.equals("")) {
			userInfosEntity = new UserInfosEntity();
			JSONObject mainObject = new JSONObject(dataStr);
			if (mainObject.has("result") && !mainObject.isNull("result")) {
				userInfosEntity.setResult(mainObject.getString("result"));
			}
			if (mainObject.has("time") && !mainObject.isNull("time")) {
				userInfosEntity.setCurrenttime(mainObject.getString("time"));
			}
			// A "data" value that is not an array throws JSONException and the whole call fails.
			if (mainObject.has("data") && !mainObject.isNull("data")) {
				JSONArray dataJSONArray = mainObject.getJSONArray("data");
				for (int i = 0; i < dataJSONArray.length(); i++) {
					// Every element must be a JSON object, or getJSONObject throws.
					JSONObject dataObject = dataJSONArray.getJSONObject(i);
					// Only keys present and non-null are copied; getString turns numbers into
					// text, so followers 12 becomes "12".
					UserInfoEntity entity = new UserInfoEntity();
					if (dataObject.has("uid") && !dataObject.isNull("uid")) {
						entity.setUid(dataObject.getString("uid"));
					}
					if (dataObject.has("nick") && !dataObject.isNull("nick")) {
						entity.setNick(dataObject.getString("nick"));
					}
					if (dataObject.has("gender")
							&& !dataObject.isNull("gender")) {
						entity.setGender(dataObject.getString("gender"));
					}
					if (dataObject.has("birthday")
							&& !dataObject.isNull("birthday")) {
						entity.setBirthday(dataObject.getString("birthday"));
					}
					if (dataObject.has("icon") && !dataObject.isNull("icon")) {
						entity.setIcon(dataObject.getString("icon"));
					}
					if (dataObject.has("channelviewed")
							&& !dataObject.isNull("channelviewed")) {
						entity.setChannelviewed(dataObject
								.getString("channelviewed"));
					}
					if (dataObject.has("followings")
							&& !dataObject.isNull("followings")) {
						entity.setFollowings(dataObject.getString("followings"));
					}
					if (dataObject.has("followers")
							&& !dataObject.isNull("followers")) {
						entity.setFollowers(dataObject.getString("followers"));
					}
					if (dataObject.has("uploads")
							&& !dataObject.isNull("uploads")) {
						entity.setUploads(dataObject.getString("uploads"));
					}
					// Added even when no keys matched, so the list length always equals the array
					// length.
					userInfosEntity.getUserInfos().add(entity);
				}
			}
		}

		return userInfosEntity;
	}

}
