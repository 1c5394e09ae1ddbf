/*
 * Keeps ORMLite access to the DownloadEntry table behind one shared instance. Every method gets
 * the DAO from the shared OrmDBHelper while holding the instance's lock, so saves, reads and
 * deletes never overlap. SQL errors are printed and swallowed, so no exception reaches callers.
 */
package downloadlibrary.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

import downloadlibrary.entities.DownloadEntry;

/**
 * 数据库操作管理类,单例模式
 */
public class DBController {
	private final OrmDBHelper mDBhelper;
	private static DBController mInstance;

	private DBController(Context context) {
		mDBhelper = new OrmDBHelper(context);
	}

	/**
	 * The helper is built from the context given on the first call; later calls return the same
	 * instance whatever context they pass.
	 */
	public static synchronized DBController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBController(context);
		}
		return mInstance;
	}

	/**
	 * 保存下载信息
	 */
	public synchronized void newOrUpdate(DownloadEntry aEntry) {
		try {
			Dao<DownloadEntry, String> dao = mDBhelper.getDao(DownloadEntry.class);
			// createOrUpdate inserts a row when none has this id and overwrites it otherwise.
			dao.createOrUpdate(aEntry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有实体，出错时返回null
	 */
	public synchronized ArrayList<DownloadEntry> queryAll() {
		try {
			Dao<DownloadEntry, String> dao = mDBhelper.getDao(DownloadEntry.class);
			return new ArrayList<DownloadEntry>(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after an SQLException, so callers must check for null.
		return null;
	}

	/**
	 * 根据id删除数据
	 */
	public synchronized void deleteById(String id) {
		try {
			Dao<DownloadEntry, String> dao = mDBhelper.getDao(DownloadEntry.class);
			dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
