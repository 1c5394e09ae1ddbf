/*
 * Opens the application's SQLite database at version 2 and holds the column names the DAOs share,
 * and it implements BaseColumns so subclasses get the _id name. On first creation the version 1
 * schema is built by createDemoTable1. onUpgrade applies createDemoTable2 when moving up from
 * version 1.
 */
package com.ku6.duanku.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 包含常用的字段，帮组子类中使用通用的方法
 */
public class DBHelper extends SQLiteOpenHelper implements BaseColumns {

	
	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "snda_wifi.db";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "tablename";
	 /**
	  * Column names used by the DAO subclasses; DemoDAO stores its bean's code in COLUMN1.
	  */
	 public static final String COLUMN1 = "column1";
	 public static final String COLUMN2 = "column2";
	 public static final String COLUMN3 = "column3";
	 public static final String COLUMN4 = "COLUMN4";
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDemoTable1(db);
	}

	
	/**
	 * 第一版数据库
	 * 第一版表结构改动则在此修改，
	 * 禁止修改第一版之外的数据库操作方法
	 * 
	 * @param db
	 */
	private void createDemoTable1(SQLiteDatabase db) {
	}

	/**
	 * 第二版数据库
	 * 第二版之后表结构改动则在此修改，
	 * 禁止修改第一版之外的数据库建表操作
	 * 
	 * @param db
	 */
	private void createDemoTable2(SQLiteDatabase db) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
	 * int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: old 1 and new 2 runs createDemoTable2, reaches 2 and stops. Old 1 and new 3, or
		// any old version other than 1, ends with TABLE_NAME dropped and onCreate rebuilding the
		// version 1 schema.
		int upgradeVersion = oldVersion;
		if (upgradeVersion == 1) {
			createDemoTable2(db);
			upgradeVersion = 2;
		}
		if (upgradeVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
	}

}
