/*
 * Holds upload entries in memory by id, mirrors their status changes to the database and pushes
 * each posted entry to registered observers such as DataWatcher. postStatus caches, persists and
 * notifies, in that order. addToOperateEntryMap only caches, and deleteUploadEntry removes the
 * entry from both the map and the database.
 */
package ku6.ku6uploadlibrary.notify;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

import ku6.ku6uploadlibrary.db.DBController;
import ku6.ku6uploadlibrary.entities.UploadEntry;

/**
 * 数据管理中心类： 被观察者类
 */
public class DataChanger extends Observable {

	private static DataChanger mInstance;
	// 已操作的上传信息
	private LinkedHashMap<String, UploadEntry> mOperatedEntries;

	private final Context context;

	private DataChanger(Context context) {
		this.context = context;
		this.mOperatedEntries = new LinkedHashMap<String, UploadEntry>();
	}

	public static synchronized DataChanger getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataChanger(context);
		}
		return mInstance;
	}

	/**
	 * 发送状态通知
	 */
	public void postStatus(UploadEntry aEntry) {
		// 本地存储上传信息
		mOperatedEntries.put(aEntry.id, aEntry);
		// db存储
		DBController.getInstance(context).newOrUpdate(aEntry);
		// 转发给外部
		this.setChanged();
		this.notifyObservers(aEntry);
	}

	/**
	 * 查询所有可恢复的上传信息
	 */
	public ArrayList<UploadEntry> queryAllRecoverableEntries() {
		ArrayList<UploadEntry> mRecoverEntries = null;
		for (Map.Entry<String, UploadEntry> entry : mOperatedEntries.entrySet()) {
			if (entry.getValue().status == UploadEntry.UploadStatus.pause) {
				if (mRecoverEntries == null) {
					mRecoverEntries = new ArrayList<UploadEntry>();
				}
				mRecoverEntries.add(entry.getValue());
			}
		}
		return mRecoverEntries;
	}

	/**
	 * 查询所有的上传信息
	 */
	public ArrayList<UploadEntry> queryAllEntries() {
		ArrayList<UploadEntry> allEntries = null;
		for (Map.Entry<String, UploadEntry> entry : mOperatedEntries.entrySet()) {
			if (allEntries == null) {
				allEntries = new ArrayList<UploadEntry>();
			}
			allEntries.add(entry.getValue());
		}
		return allEntries;
	}

	/**
	 * 根据对应的id获取上传信息
	 */
	public UploadEntry queryUploadEntryById(String entryId) {
		return mOperatedEntries.get(entryId);
	}

	/**
	 * 添加上传信息
	 */
	public void addToOperateEntryMap(String operationId, UploadEntry entry) {
		mOperatedEntries.put(operationId, entry);
	}

	/**
	 * 是否包含对应id的记录
	 */
	public boolean containsUploadEntry(String id) {
		return mOperatedEntries.containsKey(id);
	}

	/**
	 * 删除上传信息
	 */
	public void deleteUploadEntry(String entryId) {
		mOperatedEntries.remove(entryId);
		DBController.getInstance(context).deleteById(entryId);
	}

}
