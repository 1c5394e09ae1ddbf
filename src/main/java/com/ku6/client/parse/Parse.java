/*
 * Sends the raw text of each server reply to the right parser, chosen by the request's action id
 * from NetConfig. Most ids go to a handler object that builds an entity. The
 * like/dislike/play-count id splits the text with IUtil helpers, and feedback and unknown ids pass
 * the text through unchanged. Callers get back an Object and must cast it to the type their action
 * id produces.
 */
package com.ku6.client.parse;

import com.ku6.client.net.NetConfig;
import com.ku6.client.parse.handler.GetUploadServerHandler;
import com.ku6.client.parse.handler.LoginEntityHandler;
import com.ku6.client.parse.handler.LoginGetTokenEntityHandler;
import com.ku6.client.parse.handler.StatisticDataHandler;
import com.ku6.client.parse.handler.UserLoginHandler;
import com.ku6.client.parse.handler.UserSnsLoginHandler;
import com.ku6.client.parse.handler.VersionHandler;
import com.ku6.client.tools.IUtil;
import com.ku6.client.tools.Ku6Log;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 按请求类型解析服务器返回的数据
 * 
 * 
 */
public class Parse {


	/**
	 * Returns null when a handler throws JSONException, after logging the stack trace.
	 */
	public Object parseData(int actionId, String data) {
		Object object = null;
		Ku6Log.e("Parse","actionId = " + actionId);
		try {
			switch (actionId) {
			case NetConfig.UserLogin.ACTIONID:
				object = new UserLoginHandler().getEntity(data);// 用户登陆
				break;
			case NetConfig.LoginGetToken.ACTIONID:
				object = new LoginGetTokenEntityHandler().getEntity(data);// 从服务器获取token值
				break;	
			// This id is parsed by LoginEntityHandler.
			case NetConfig.Ku6PhoneLogin.ACTIONID:
				object = new LoginEntityHandler().getEntity(data);//从服务器获取用户的昵称等信息
				break;
			// Array order is fixed: play count, like count, dislike count.
			case NetConfig.VideoLikeDislikePlayCount.ACTIONID:
				object = new String[] {
						IUtil.getVideoPlayNumInString(data),
						IUtil.getVideoLikeNumInString(data),
						IUtil.getVideoDisLikeNumInString(data) };
				break;
			case NetConfig.GetUploadServer.ACTIONID:
				// Has its own catch because GetUploadServerHandler declares broader exceptions;
				// any failure leaves object null.
				try {
					object = new GetUploadServerHandler().getEntity(data);// 获取上传地址
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;		
			// The feedback reply is returned as the raw string.
			case NetConfig.FeedBack.ACTIONID:
				object =data ;
				break;
			case NetConfig.UpdateVersionColumn.ACTIONID:
				object = new VersionHandler().getEntity(data);
				break;
            case NetConfig.Statistic.ACTIONID:
                object =  new StatisticDataHandler().getEntity(data);
                break;
            case NetConfig.SnsUserLogin.ACTIONID:
            	object = new UserSnsLoginHandler().getEntity(data);
            	break;
			// Any id not listed falls through to the raw string.
			default:
				object = data;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return object;
	}

}
