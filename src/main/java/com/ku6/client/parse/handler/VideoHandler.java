/*
 * Parses a JSON video-list response into a VideosEntity: the top-level result and time strings,
 * then one VideoEntity per element of the data array, copying each present, non-null key as a
 * string. The list entity lives in a field that is rebuilt on each non-empty call and returned. An
 * empty or null input returns whatever the previous call built, or null before any call. The
 * response time must be parsed before the loop, because each upload-time label is computed against
 * it through IUtil.getTimeText.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.VideoEntity;
import com.ku6.client.entity.VideosEntity;
import com.ku6.client.tools.IUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHandler {
	//视频列表 
	private VideosEntity videosEntity ;
	public Object getEntity(String jsonStr) throws JSONException{
		
		// 判断是否为空
		if (null == jsonStr || jsonStr.equals("")) {
			// Returns the previous call's entity or null, not a fresh empty entity.
			return this.videosEntity;
		}
		
		this.videosEntity = new VideosEntity();
		
		// The entity is created before parsing, so if this throws JSONException the field already
		// holds an empty entity, and the next empty-input call returns that entity.
		JSONObject dataObject = new JSONObject(jsonStr);
		
		//结果
		if (dataObject.has("result")&&!dataObject.isNull("result")) {
			videosEntity.setResult(dataObject.getString("result"));
		}
		
		//时间戳
		if (dataObject.has("time")&&!dataObject.isNull("time")) {
			videosEntity.setTime(dataObject.getString("time"));
		}
		
		//如果有data标签存在，且不为空
		if (dataObject.has("data") && !dataObject.isNull("data")){
			//视频数组
			JSONArray videosArray = dataObject.getJSONArray("data");
			//判断视频数据是否为空，如果不为空，则循环
			if (null != videosArray && videosArray.length()>0){
				for (int i = 0; i < videosArray.length(); i ++ ){
					
					//单个视频实体
					VideoEntity videoEntity = new VideoEntity();
					
					// Each array element must be a JSON object, or the cast throws
					// ClassCastException.
					JSONObject videoJson = (JSONObject)videosArray.get(i);
					
					//视频id 
					if (videoJson.has("vid")&&!videoJson.isNull("vid")) {
						videoEntity.setVid(videoJson.getString("vid"));
					}
					
					//视频标题
					if (videoJson.has("title")&&!videoJson.isNull("title")) {
						videoEntity.setTitle(videoJson.getString("title"));
					}
					
					//视频图片
					if (videoJson.has("picpath")&&!videoJson.isNull("picpath")) {
						videoEntity.setPicpath(videoJson.getString("picpath"));
					}
					
					//用户id
					if (videoJson.has("userid")&&!videoJson.isNull("userid")) {
						videoEntity.setUserid(videoJson.getString("userid"));
					}
					
					//视频标签 
					if (videoJson.has("tag")&&!videoJson.isNull("tag")) {
						videoEntity.setTag(videoJson.getString("tag"));
					}
					
					//用户昵称
					if (videoJson.has("nick")&&!videoJson.isNull("nick")) {
						videoEntity.setNick(videoJson.getString("nick"));
					}
					
					//视频时间
					if (videoJson.has("videotime")&&!videoJson.isNull("videotime")) {
						videoEntity.setVideotime(videoJson.getString("videotime"));
					}
					
					//视频大小
					if (videoJson.has("videosize")&&!videoJson.isNull("videosize")) {
						videoEntity.setVideosize(videoJson.getString("videosize"));
					}
					
					//视频上传时间
					if (videoJson.has("uploadtime")&&!videoJson.isNull("uploadtime")) {
						try {
							videoEntity.setUploadtime(videoJson.getString("uploadtime"));
							// The response time is in seconds, so multiplying by 1000 turns it
							// into milliseconds to match uploadtime. For example, time "1000" and
							// uploadtime "940000" give a 60-second gap, and the label is "1分钟前".
							String lastTime = IUtil.getTimeText(String.valueOf(Long.valueOf(videosEntity.getTime())*1000), videoEntity.getUploadtime());
							videoEntity.setUploadtimedesc(lastTime);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					//最后修改时间
					if (videoJson.has("lastmodified")&&!videoJson.isNull("lastmodified")) {
						videoEntity.setLastmodified(videoJson.getString("lastmodified"));
					}
					
					//描述
					if (videoJson.has("desc")&&!videoJson.isNull("desc")) {
						videoEntity.setDesc(videoJson.getString("desc"));
					}
					
					//类别编号
					if (videoJson.has("categoryid")&&!videoJson.isNull("categoryid")) {
						videoEntity.setCategoryid(videoJson.getString("categoryid"));
					}
					
					//类别名称
					if (videoJson.has("catename")&&!videoJson.isNull("catename")) {
						videoEntity.setCatename(videoJson.getString("catename"));
					}
					
					//赞
					if (videoJson.has("liked")&&!videoJson.isNull("liked")) {
						videoEntity.setLiked(videoJson.getString("liked"));
					}
					
					//踩
					if (videoJson.has("disliked")&&!videoJson.isNull("disliked")) {
						videoEntity.setDisliked(videoJson.getString("disliked"));
					}
					
					//人气
					if (videoJson.has("viewed")&&!videoJson.isNull("viewed")) {
						videoEntity.setViewed(videoJson.getString("viewed"));
					}
					
					//视频来源
					if (videoJson.has("srctype")&&!videoJson.isNull("srctype")) {
						videoEntity.setSrctype(videoJson.getString("srctype"));
					}
					
					//新旧
					if (videoJson.has("isnew")&&!videoJson.isNull("isnew")) {
						videoEntity.setIsnew(videoJson.getString("isnew"));
					}
					
					//上传方式
					if (videoJson.has("fromtype")&&!videoJson.isNull("fromtype")) {
						videoEntity.setFromtype(videoJson.getString("fromtype"));
					}
					
					//评论总数
					if (videoJson.has("comments")&&!videoJson.isNull("comments")) {
						videoEntity.setComments(videoJson.getString("comments"));
					}
					
					// Videos are appended in array order to the list held by the entity itself.
					videosEntity.getVideoList().add(videoEntity);
				}//循环 end
			}
		}//如果有data标签存在，且不为空  end	
		return this.videosEntity;
	}
}
