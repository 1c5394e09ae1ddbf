/*
 * Maps DemoBean to the shared table. Only the bean's code is written, to COLUMN1, while reads fill
 * both the id from _id and the code from COLUMN1. On insert, the id comes from the row id that
 * CommonDAO.saveBean copies back into the bean.
 */
package com.ku6.duanku.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ku6.duanku.bean.DemoBean;

import java.util.List;

/**
 * DAO基类的使用范例
 */
public class DemoDAO extends CommonDAO<DemoBean> {

	private Context mCtx;
	
	public DemoDAO(Context context) {
		super(context);
		mCtx = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ku6.duanku.dao.CommonDAO#getContentValues(com.ku6.duanku.bean.BaseBean
	 * )
	 */
	@Override
	public ContentValues getContentValues(DemoBean t) {
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.COLUMN1, t.getCode());
		return cv;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ku6.duanku.dao.CommonDAO#getTableName()
	 */
	@Override
	public String getTableName() {
		return DBHelper.TABLE_NAME;
	}

	@Override
	protected DemoBean getBeanByCursor(Cursor c) {
		if (c == null) {
			return null;
		}
		DemoBean bean = new DemoBean();
		// getColumnIndex returns -1 for a column the query did not select, so the cursor must
		// include both _id and COLUMN1, as the select * in findAll does.
		bean.setId(c.getInt(c.getColumnIndex(DBHelper._ID)));
		bean.setCode(c.getInt(c.getColumnIndex(DBHelper.COLUMN1)));
		return bean;
	}

	/**
	 * 未实现，始终返回null
	 * 
	 * @return null
	 */
	public List<DemoBean> findListByProvince() {
		return null;
	}
}
