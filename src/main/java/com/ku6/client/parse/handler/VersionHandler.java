/*
 * Parses a version-check JSON response, copying downloadUrl, versionName, upgradeLevel, build and
 * log from its data object into a VersionEntity. Keys that are absent or JSON null are left unset
 * on the entity.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.VersionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionHandler {
	//版本升级实体
	private VersionEntity versionEntity ;
	
	public VersionEntity getEntity(String jsonStr) throws JSONException{
		// 判断是否为空
		if (null != jsonStr && !jsonStr.equals("")) {
			
			JSONObject dataObject = new JSONObject(jsonStr);
	
			//版本升级实体
			versionEntity = new VersionEntity();
			
			//如果有data标签存在，且不为空
			if (dataObject.has("data") && !dataObject.isNull("data")){
				JSONObject data = dataObject.getJSONObject("data");
				
				if (null != data){
					//版本升级地址
					if (data.has("downloadUrl")&&!data.isNull("downloadUrl")) {
						versionEntity.setDownloadurl(data.getString("downloadUrl"));
					}
					
					//版本号
					if (data.has("versionName")&&!data.isNull("versionName")) {
						versionEntity.setVersionName(data.getString("versionName"));
					}
					
					//升级级别
					if (data.has("upgradeLevel")&&!data.isNull("upgradeLevel")) {
						// The level is read as text and then parsed, so a non-integer value throws
						// NumberFormatException out of this method.
						versionEntity.setUpgradeLevel(Integer.parseInt(data.getString("upgradeLevel")));
					}
					
					//版本编号
					if (data.has("build")&&!data.isNull("build")) {
						versionEntity.setVersionBuild(data.getString("build"));
					}
					
					//日志
					if (data.has("log")&&!data.isNull("log")) {
						versionEntity.setLog(data.getString("log"));
					}
					
				}
			}//如果有data标签存在，且不为空 end
		}
		
		return this.versionEntity;
	} 
}
