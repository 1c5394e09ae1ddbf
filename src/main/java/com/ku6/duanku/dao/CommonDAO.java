/*
 * Generic SQLite data access for one bean type. Subclasses supply the table name, the
 * bean-to-ContentValues mapping and the cursor-to-bean mapping, and this class runs insert,
 * update, delete, count and select-all against the helper's database. Every public operation takes
 * this DAO's monitor, so calls on one instance run one at a time. The single-call methods open the
 * database, do their work and close it. The overloads that take a SQLiteDatabase with isClose
 * false leave closing to the caller, which is how saveAllBean reuses one connection for a whole
 * batch.
 */
package com.ku6.duanku.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ku6.duanku.bean.BaseBean;
import com.ku6.duanku.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * DAO通用基类
 */
public abstract class CommonDAO<T extends BaseBean> extends DBHelper {

	private static final String TAG = CommonDAO.class.getSimpleName();
	
	public CommonDAO(Context context) {
		super(context);
	}
	
	/**
	 * 保存成功后，子类实现接口
	 */
	 protected void saveBeanFinish() {
	}
	 
	 
	 protected void printBean(T t) {
	}
	


		/**
		 * Builds one bean from the cursor's current row; a null result is dropped by
		 * getListByCursor rather than added to the list.
		 */
		protected abstract T getBeanByCursor(Cursor c);

		/**
		 * <pre>
		 *  从数据库查询的结果中封装此DAO负责的对象的List
		 * </pre>
		 * 
		 * @param c 包含数据的Cursor
		 * @return 对应的JavaBean List, null if cursor has no data.
		 */
		public List<T> getListByCursor(Cursor c) {
			// Walks from the cursor's current position to its end and leaves the cursor open for
			// the caller to close; three rows with one null bean yield a list of two.
			List<T> resultList = new ArrayList<T>();
			while (c.moveToNext()) {
				T t = getBeanByCursor(c);
				if (t != null) {
					resultList.add(t);
				}
			}
			if (resultList.size() <= 0) {
				return null;
			}
			return resultList;
		}


		public abstract ContentValues getContentValues(T t);

		/**
		 * Only this single-bean form calls saveBeanFinish, after the connection has been closed;
		 * the batch methods never trigger it.
		 */
		public synchronized void saveBean(T t) {
			saveBean(t, true, null);
			saveBeanFinish();
		}

		public abstract String getTableName();

		/**
		 * 保存新增的javabean
		 * 
		 * @param t
		 *            要保存的bean
		 * @param isClose
		 *            是否在执行完成后关闭数据库连接
		 */
		public void saveBean(T t, boolean isClose, SQLiteDatabase db) {
			synchronized (this) {
				if (db == null) {
					db = CommonDAO.this.getWritableDatabase();
				}
				try {
					synchronized (this) {
						ContentValues values = getContentValues(t);
						// SQLiteDatabase.insert returns the new row id, or -1 when the insert
						// fails without throwing, and that value is written into the bean, so a
						// failed save leaves the bean's id at -1.
						Long id = db.insert(getTableName(), null, values);
						t.setId(id.intValue());
					}
				} catch (Exception e) {
					// Errors are logged and not rethrown, so the caller learns of a failure only
					// through the bean's id.
					LogUtil.e(TAG, this.getClass().getSimpleName()
							+ " saveBean has error: " + e.getMessage());
					e.printStackTrace();
				}
				// Reached even after a caught exception, so with isClose true the connection is
				// closed either way; with isClose false the caller keeps ownership of db.
				if (isClose) {
					db.close();
				}
			}
		}

		/**
		 * 更新javabean
		 * 
		 * @param t
		 * @param whereClause
		 * @param whereArgs
		 */
		public synchronized void updateBean(T t, String whereClause,
				String[] whereArgs) {
			// Opens and closes its own connection; whereClause and whereArgs go straight to
			// SQLiteDatabase.update, so a null whereClause updates every row in the table.
			updateBean(t, whereClause, whereArgs, true, null);
		}

		/**
		 * 更新javabean
		 * 
		 * @param t
		 * @param whereClause
		 * @param whereArgs
		 */
		public void updateBean(T t, String whereClause, String[] whereArgs,
				boolean isClose, SQLiteDatabase db) {
			synchronized (this) {
				if (db == null) {
					db = CommonDAO.this.getWritableDatabase();
				}
				try {
					synchronized (this) {
						db.update(getTableName(), getContentValues(t), whereClause,
								whereArgs);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, this.getClass().getSimpleName()
							+ " updateBean has error: " + e.getMessage());
					e.printStackTrace();
				}
				if (isClose) {
					db.close();
				}
			}
		}

		public void saveAllBean(Collection<T> tList) {
			synchronized (CommonDAO.this) {
					// One writable connection is shared by every insert in the batch and closed
					// once at the end, instead of opening and closing it for each bean.
					SQLiteDatabase db = CommonDAO.this.getWritableDatabase();
					for (T t : tList) {
						saveBean(t, false, db);
					}
					db.close();
			}
		}

		/**
		 * Leaves db open because the caller owns it, and does not call saveBeanFinish.
		 */
		public synchronized void saveAllBean(Collection<T> tList, SQLiteDatabase db) {
					for (T t : tList) {
						saveBean(t, false, db);
					}
		}

		/**
		 * Runs the given SQL on a fresh writable connection and closes it; unlike saveBean and
		 * updateBean, exceptions from execSQL reach the caller.
		 */
		public void execSQL(String sql) {
			synchronized (CommonDAO.this) {
				synchronized (this) {
					SQLiteDatabase db = this.getWritableDatabase();
					db.execSQL(sql);
					db.close();
				}
			}
		}

		public synchronized void deleteByID(int id) {
			// Uses the BaseColumns _id column; for example, id 5 runs "delete from <table> where
			// _id=5".
			execSQL("delete from " + getTableName() + " where _id=" + id);
		}

		public synchronized void deleteAll() {
			execSQL("delete from " + getTableName());
		}

		public synchronized long getCount() {
			SQLiteDatabase db = this.getReadableDatabase();
			// Counts the rows with a COUNT(*) over the whole table, using DatabaseUtils.
			long count = DatabaseUtils.queryNumEntries(db, getTableName());
			db.close();
			return count;
		}

		/**
		 * Returns null, not an empty list, when the table has no rows, because getListByCursor
		 * already turns an empty result into null; the check below only logs which case occurred.
		 */
		public List<T> findAll() {
			synchronized (CommonDAO.this) {
				synchronized (this) {
					SQLiteDatabase db = this.getReadableDatabase();
					String sql = "select * from " + getTableName();
					Cursor c = db.rawQuery(sql, null);
					List<T> ts = getListByCursor(c);
					c.close();
					db.close();
					if (ts != null && ts.size() > 0) {
						LogUtil.i(TAG, " findAll list = " + ts.size());
						return ts;
					}
					LogUtil.i(TAG, " findAll list is null");
					return null;
				}
			}
		}
}
