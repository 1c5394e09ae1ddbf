/*
 * Wraps one SQLite database holding a download list table and a local video table, and exposes
 * thin query, insert, update and delete helpers over it. The constructor opens the database
 * through the nested SQLiteOpenHelper, which creates both tables on first use, and then begins a
 * transaction. Every later call on the instance runs inside that transaction, and close() marks it
 * successful, ends it and closes the database. Callers must call close() when done, or their
 * writes are never committed.
 */
package com.ku6.client.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ku6.client.data.DBConfig.DownloadColumns;
import com.ku6.client.data.DBConfig.VideoColumns;

public class DB {
	
    /**
     * Raising this value makes onUpgrade drop both tables and rebuild them empty on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "duanku.db";
    private SQLiteDatabase mSQLiteDatabase;
    
    public static final String DOWNLOAD_TABLE = "duanku_downloadlist";
    public static final String VIDEO_TABLE = "video";
    
    private static class DatabaseHelper extends SQLiteOpenHelper{  
        DatabaseHelper(Context context){  
            super(context, DATABASE_NAME, null, DATABASE_VERSION);  
        }
          
        @Override  
        public void onCreate(SQLiteDatabase db){  
            // Both CREATE statements share one try block, so if the first one fails the video
            // table is not created either, and the exception is only printed.
            try {
            	// add duanku_downloadlist
            	StringBuffer sql = new StringBuffer(48);
            	sql.append("CREATE TABLE ").append(DOWNLOAD_TABLE);
            	sql.append(" (").append(DownloadColumns._ID)
            	.append("  INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(DownloadColumns.URL).append(" TEXT,")
                .append(DownloadColumns.TYPE).append(" INTEGER")
            	.append(");");
            	db.execSQL(sql.toString());
                
                // add video
                sql = new StringBuffer(48);
            	sql.append("CREATE TABLE ").append(VIDEO_TABLE);
            	sql.append(" (").append(VideoColumns.ID)
            	.append("  INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(VideoColumns.TITLE).append(" TEXT,")
                .append(VideoColumns.DESC).append(" TEXT,")
                .append(VideoColumns.UPLOADED).append(" INTEGER,")
                .append(VideoColumns.URL).append(" TEXT,")
                .append(VideoColumns.FILEPATH).append(" TEXT,")
                .append(VideoColumns.PICPATH).append(" TEXT,")
                .append(VideoColumns.CREATETIME).append(" INTEGER,")
                .append(VideoColumns.DURATION).append(" TEXT,")
                .append(VideoColumns.VID).append(" TEXT,")
                .append(VideoColumns.ISPRIVATE).append(" INTEGER,")
                .append(VideoColumns.UID).append(" TEXT")
            	.append(");");
            	db.execSQL(sql.toString()); 
            } catch (Exception e) {  
                 e.printStackTrace();
            }  
                  
        }  
          
        @Override  
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){  
            // An upgrade discards every stored row: both tables are dropped and onCreate then
            // builds them again.
            StringBuffer sql = new StringBuffer();
            sql.append("DROP TABLE IF EXISTS ").append(DOWNLOAD_TABLE);
            db.execSQL(sql.toString());
            
            sql = new StringBuffer();
            sql.append("DROP TABLE IF EXISTS ").append(VIDEO_TABLE);
            db.execSQL(sql.toString());
            
            onCreate(db);
        }       
    }
    
    public DB(Context context){  
    	// getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
    	// the stored version is lower.
    	mSQLiteDatabase = new DatabaseHelper(context).getWritableDatabase();
    	// Stays open for the whole life of this object; nothing written through it is committed
    	// until close() calls setTransactionSuccessful and endTransaction.
    	mSQLiteDatabase.beginTransaction();  
    }
    
    
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String sortOrder){
    	
    	Cursor cursor = null;
    	
    	// An empty table name skips the query and returns null, as does any SQLite exception, so
    	// callers must handle a null cursor.
    	if(table.length() != 0){
    		String orderBy;  
            // sortOrder becomes the ORDER BY text as is; DBOperator relies on this to append a
            // LIMIT, e.g. "createtime desc limit 20,10".
            if (TextUtils.isEmpty(sortOrder)) {  
                orderBy = null;  
            } else {  
                orderBy = sortOrder;  
            }  
			try {
				cursor = mSQLiteDatabase.query(table, columns, selection, selectionArgs, null, null, orderBy);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	return cursor;
    }
    
    public long insert(String tabName, ContentValues initialValues){
    	
    	long id = -1;
    	
    	// Returns -1 without touching the database when the table name is empty;
    	// SQLiteDatabase.insert also returns -1 when the insert fails.
    	if(tabName.length() > 0){
    		id = mSQLiteDatabase.insert(tabName, "", initialValues);
    	}
               
        return id;
        
    }

	public int delete(String tableName, String selection, String[] selectionArgs) {
		int num = 0;
		
		// Any exception is swallowed and reported as zero rows deleted.
		try{
			num = mSQLiteDatabase.delete(tableName, selection, selectionArgs);
		}catch(Exception e){
			
		}
		
		return num;
	}
	
	public int update(String tableName, ContentValues initialValues,
			String selection, String[] selectionArgs) {
		
		// Unlike the other helpers, exceptions from update are not caught and reach the caller.
		return mSQLiteDatabase.update(tableName, initialValues, selection, selectionArgs);
	}
	
	public int deleteValue(String tabName, String whereClause, String[] whereArgs) {
		int i = 0;
		try {
			i = mSQLiteDatabase.delete(tabName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public Cursor rawQuery(String sql) {
		Cursor c = null;
		try {
			// No bind arguments are passed, so every value must already be embedded and quoted in
			// sql; an error yields a null cursor.
			c = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	public void deleteAll(String tableName) {
		try {
			mSQLiteDatabase.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void close(){
    	try {
    		// Marking the transaction from the constructor successful before ending it commits
    		// every write made through this instance; the database is then closed, so the object
    		// cannot be used again.
    		mSQLiteDatabase.setTransactionSuccessful(); 
    		mSQLiteDatabase.endTransaction();
			mSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
