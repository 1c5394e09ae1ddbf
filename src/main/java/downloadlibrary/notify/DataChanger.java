/*
 * Keeps an in-memory table of download entries, writes every change through to the database via
 * DBController and tells registered observers. The table is filled from the database once, when
 * the singleton is built. After that only postStatus and deleteDownloadEntry change it, so all
 * reads come from memory.
 */
package downloadlibrary.notify;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;

import downloadlibrary.db.DBController;
import downloadlibrary.entities.DownloadEntry;

/**
 * 数据管理中心类： 被观察者类
 */
public class DataChanger extends Observable {

	private static DataChanger mInstance;
	// 已操作的下载信息
	private final LinkedHashMap<String, DownloadEntry> mOperatedEntries = new LinkedHashMap<String, DownloadEntry>();

	private final Context context;

	/**
	 * 创建时即从数据库载入全部记录，服务启动前的查询也能看到已下载的歌曲
	 */
	private DataChanger(Context context) {
		this.context = context;
		// queryAll returns null after a database error, and the table then starts empty.
		ArrayList<DownloadEntry> entries = DBController.getInstance(context).queryAll();
		if (entries != null) {
			for (DownloadEntry entry : entries) {
				mOperatedEntries.put(entry.id, entry);
			}
		}
	}

	public static synchronized DataChanger getInstance(Context context) {
		if (mInstance == null) {
			// Keeping the application context stops the singleton from holding on to a screen's
			// context.
			mInstance = new DataChanger(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 发送状态通知：记入内存和数据库，再同步通知观察者
	 */
	public void postStatus(DownloadEntry aEntry) {
		// Putting an existing id replaces the value but keeps its place in the LinkedHashMap, so
		// list order stays by first insertion.
		mOperatedEntries.put(aEntry.id, aEntry);
		DBController.getInstance(context).newOrUpdate(aEntry);
		// Observable.notifyObservers does nothing unless setChanged was called first. Observers
		// then run on this thread before postStatus returns.
		this.setChanged();
		this.notifyObservers(aEntry);
	}

	/**
	 * 查询所有的下载信息，按首次加入的顺序
	 */
	public ArrayList<DownloadEntry> queryAllEntries() {
		return new ArrayList<DownloadEntry>(mOperatedEntries.values());
	}

	public DownloadEntry queryDownloadEntryById(String entryId) {
		return mOperatedEntries.get(entryId);
	}

	public boolean containsDownloadEntry(String id) {
		return mOperatedEntries.containsKey(id);
	}

	public void deleteDownloadEntry(String entryId) {
		// Observers are not notified of a delete.
		mOperatedEntries.remove(entryId);
		DBController.getInstance(context).deleteById(entryId);
	}
}
