/*
 * Keeps one process-wide database helper and runs ORMLite calls on the UploadEntry table, keyed by
 * a String id: save or update, read all, read one and delete one. Each method fetches the DAO from
 * the helper on every call. A SQLException is caught and printed, and the method then returns null
 * or nothing instead of throwing.
 */
package ku6.ku6uploadlibrary.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ku6.ku6uploadlibrary.entities.UploadEntry;

/**
 * 数据库操作管理类,单例模式,获取数据库操作对象
 */
public class DBController {
	private final OrmDBHelper mDBhelper;
	private Context context;
	private static DBController mInstance;

	private DBController(Context context) {
		mDBhelper = new OrmDBHelper(context);
	}

	/**
	 * Only the context from the first call builds the helper; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized DBController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBController(context);
		}
		return mInstance;
	}

	/**
	 * 保存上传信息
	 */
	public synchronized void newOrUpdate(UploadEntry aEntry) {
		Dao<UploadEntry, String> uploadEntryDao = null;
		try {
			uploadEntryDao = mDBhelper.getDao(UploadEntry.class);
			uploadEntryDao.createOrUpdate(aEntry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有实体
	 */
	public synchronized ArrayList<UploadEntry> queryAll() {
		ArrayList<UploadEntry> list = null;
		Dao<UploadEntry, String> uploadEntryDao = null;
		List<UploadEntry> uploadEntryList = null;
		try {
			uploadEntryDao = mDBhelper.getDao(UploadEntry.class);
			PreparedQuery<UploadEntry> preparedQuery = uploadEntryDao
					.queryBuilder().prepare();
			uploadEntryList = uploadEntryDao.query(preparedQuery);
			list = (ArrayList<UploadEntry>) uploadEntryList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据id查询指定的UploadEntry数据
	 */
	public synchronized UploadEntry queryById(String id) {
		UploadEntry mUploadEntry = null;
		Dao<UploadEntry, String> dao;
		try {
			dao = mDBhelper.getDao(UploadEntry.class);
			mUploadEntry = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mUploadEntry;
	}

	/**
	 * 根据id删除数据
	 */
	public void deleteById(String id) {
		Dao<UploadEntry, String> uploadEntryDao;
		try {
			uploadEntryDao = mDBhelper.getDao(UploadEntry.class);
			uploadEntryDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
