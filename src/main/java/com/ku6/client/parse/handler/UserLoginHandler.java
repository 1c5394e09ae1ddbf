/*
 * Parses a user-login JSON reply into a UserInfoEntity. The top level gives result, message text
 * and server time. The nested "data" object gives the user's id, profile, counts, result code and
 * token. Each field is copied only when its key is present and non-null, so absent fields keep the
 * entity's defaults. A JSONException propagates, and Parse turns that into a null result.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.UserInfoEntity;
import com.ku6.client.parse.JsonTag;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginHandler {
	private UserInfoEntity entity;

	public Object getEntity(String dataStr) throws JSONException {
		// For null or empty input a new handler returns null, since the field is assigned only
		// here.
		if (dataStr != null && !dataStr.equals("")) {
			entity = new UserInfoEntity();
			JSONObject mainObject = new JSONObject(dataStr);
			// Keys come from JsonTag.UserInfoTag, so a change to one of those values changes what
			// this method reads.
			if (mainObject.has(JsonTag.UserInfoTag.RESULT)
					&& !mainObject.isNull(JsonTag.UserInfoTag.RESULT)) {
				entity.setResult(mainObject.getString(JsonTag.UserInfoTag.RESULT));
			}
			if (mainObject.has(JsonTag.UserInfoTag.MSGTEXT)
					&& !mainObject.isNull(JsonTag.UserInfoTag.MSGTEXT)) {
				entity.setMsgText(mainObject.getString(JsonTag.UserInfoTag.MSGTEXT));
			}
			if (mainObject.has(JsonTag.UserInfoTag.TIME)
					&& !mainObject.isNull(JsonTag.UserInfoTag.TIME)) {
				entity.setCurrenttime(mainObject.getString(JsonTag.UserInfoTag.TIME));// 解析时间
			}
			// Unlike the other keys, "data" is required: if it is missing or not an object,
			// getJSONObject throws and no entity is returned.
			JSONObject dataObject = mainObject.getJSONObject(JsonTag.UserInfoTag.DATA);
			// The message field can be written three times, and the last key found wins: top-level
			// msgText, then data.msg, then data.msgText. For example, top msgText "a" and data.msg
			// "b" leave "b".
			if (dataObject.has(JsonTag.UserInfoTag.MSG)
					&& !dataObject.isNull(JsonTag.UserInfoTag.MSG)) {
				entity.setMsgText(dataObject.getString(JsonTag.UserInfoTag.MSG));
			}
			if (dataObject.has(JsonTag.UserInfoTag.MSGTEXT)
					&& !dataObject.isNull(JsonTag.UserInfoTag.MSGTEXT)) {
				entity.setMsgText(dataObject.getString(JsonTag.UserInfoTag.MSGTEXT));
			}
			if (dataObject.has(JsonTag.UserInfoTag.UID)
					&& !dataObject.isNull(JsonTag.UserInfoTag.UID)) {
				entity.setUid(dataObject.getString(JsonTag.UserInfoTag.UID));
			}
			if (dataObject.has(JsonTag.UserInfoTag.NICK)
					&& !dataObject.isNull(JsonTag.UserInfoTag.NICK)) {
				entity.setNick(dataObject.getString(JsonTag.UserInfoTag.NICK));
			}
			if (dataObject.has(JsonTag.UserInfoTag.GENDER)
					&& !dataObject.isNull(JsonTag.UserInfoTag.GENDER)) {
				entity.setGender(dataObject.getString(JsonTag.UserInfoTag.GENDER));
			}
			if (dataObject.has(JsonTag.UserInfoTag.BIRTHDAY)
					&& !dataObject.isNull(JsonTag.UserInfoTag.BIRTHDAY)) {
				entity.setBirthday(dataObject.getString(JsonTag.UserInfoTag.BIRTHDAY));
			}
			if (dataObject.has(JsonTag.UserInfoTag.ICON)
					&& !dataObject.isNull(JsonTag.UserInfoTag.ICON)) {
				entity.setIcon(dataObject.getString(JsonTag.UserInfoTag.ICON));
			}
			// Channel count, followings, followers and uploads are kept as strings.
			if (dataObject.has(JsonTag.UserInfoTag.CHANNELVIEWED)

					&& !dataObject.isNull(JsonTag.UserInfoTag.CHANNELVIEWED)) {

				entity.setChannelviewed(dataObject
						.getString(JsonTag.UserInfoTag.CHANNELVIEWED));
			}
			if (dataObject.has(JsonTag.UserInfoTag.FOLLOWINGS)
					&& !dataObject.isNull(JsonTag.UserInfoTag.FOLLOWINGS)) {
				entity.setFollowings(dataObject
						.getString(JsonTag.UserInfoTag.FOLLOWINGS));
			}
			if (dataObject.has(JsonTag.UserInfoTag.FOLLOWERS)
					&& !dataObject.isNull(JsonTag.UserInfoTag.FOLLOWERS)) {
				entity.setFollowers(dataObject
						.getString(JsonTag.UserInfoTag.FOLLOWERS));
			}
			if (dataObject.has(JsonTag.UserInfoTag.UPLOADS)
					&& !dataObject.isNull(JsonTag.UserInfoTag.UPLOADS)) {
				entity.setUploads(dataObject
						.getString(JsonTag.UserInfoTag.UPLOADS));
			}
			// RESULTCODE is the key "code"; it is stored apart from the top-level "result".
			if (dataObject.has(JsonTag.UserInfoTag.RESULTCODE)
					&& !dataObject.isNull(JsonTag.UserInfoTag.RESULTCODE)) {
				entity.setResultcode(dataObject.getString(JsonTag.UserInfoTag.RESULTCODE));
			}
			// The token comes only from the data object.
			if (dataObject.has(JsonTag.UserInfoTag.TOKEN)
					&& !dataObject.isNull(JsonTag.UserInfoTag.TOKEN)) {
				entity.setToken(dataObject.getString(JsonTag.UserInfoTag.TOKEN));
			}
		}

		return entity;
	}

}
