/*
 * Declares the storage operations the app runs on its local database. These cover saving and
 * checking download entries, saving, reading, paging, updating and deleting local videos, and
 * merging local file paths into a list of server videos by vid. DBFactory returns DBOperator as
 * the implementation, and close() must be called to commit writes.
 */
package com.ku6.client.data;

import com.ku6.client.entity.DownLoadEntity;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.duanku.webservice.bean.MyVideo;

import java.util.List;

public interface DBOperatorInterface {
	public void close();
	public long saveDownLoad(DownLoadEntity entity);
	public long saveVideo(LocalVideoEntity entity);
	public int updateVideo(LocalVideoEntity entity);
	public boolean isExistDownLoad(String url);
	public LocalVideoEntity getVideoEntity(long id);
	public LocalVideoEntity getVideoEntityByVid(String vid);
	public List<MyVideo> getVideoEntityByVid(List<MyVideo> uploadVideoList);
	public List<LocalVideoEntity> getVideoEntityList(int page, int pagesize);
	public void deleteTable(String table);
	public void deleteVideoById(long id);
	public void deleteDownloadByUrl(String table, String url);
	public int updateVideoUpload(String vid, int uploaded);
}
