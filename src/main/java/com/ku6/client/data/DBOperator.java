/*
 * Maps download and local video entities to and from the SQLite tables managed by DB. Each
 * DBOperator opens one DB in its constructor. Because DB keeps a transaction open until it is
 * closed, callers must call close() for inserts, updates and deletes to be committed. Reads turn
 * cursor rows into LocalVideoEntity objects column by column, and writes build ContentValues
 * through getDownLoadValues and getVideoValues. Most methods return -1, false or null when no DB
 * is held.
 */
package com.ku6.client.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ku6.client.data.DBConfig.DownloadColumns;
import com.ku6.client.data.DBConfig.VideoColumns;
import com.ku6.client.entity.DownLoadEntity;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.duanku.webservice.bean.MyVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBOperator implements DBOperatorInterface {

	private DB mDb;

	public DBOperator(Context context) {
		openDatabase(context);
	}

	/**
	 * Creates a DB only when none is held, so calling this again does not open a second connection
	 * or transaction.
	 */
	public void openDatabase(Context mContext) {
		if (mDb == null) {
			mDb = new DB(mContext);
		}
	}

	@Override
	public void close() {
		if (mDb != null) {
			mDb.close();
		}
	}

	@Override
	public long saveDownLoad(DownLoadEntity entity) {
		if (mDb == null) {
			return -1;
		}
		// Returns the new row id from SQLite, or -1 if the insert fails.
		return mDb.insert(DB.DOWNLOAD_TABLE, getDownLoadValues(entity));
	}

	@Override
	public long saveVideo(LocalVideoEntity entity) {
		if (mDb == null) {
			return -1;
		}
		return mDb.insert(DB.VIDEO_TABLE, getVideoValues(entity));
	}

	@Override
	public boolean isExistDownLoad(String url) {
		if (mDb == null) {
			return false;
		}

		boolean flag = false;
		// Matches the URL exactly; one or more matching rows count as existing.
		String selection = DownloadColumns.URL + "=? ";
		String[] selectionArg = new String[] { url };
		Cursor c = mDb.query(DB.DOWNLOAD_TABLE, null, selection, selectionArg,
				null);
		if (c.getCount() > 0) {
			flag = true;
		}

		if (c != null) {
			c.close();
		}

		return flag;
	}

	@Override
	public LocalVideoEntity getVideoEntity(long id) {
		if (mDb == null) {
			return null;
		}

		LocalVideoEntity entity = null;

		String selection = VideoColumns.ID + "= ?";
		String[] selectionArg = new String[] { String.valueOf(id) };
		Cursor c = mDb.query(DB.VIDEO_TABLE, null, selection, selectionArg,
				null);
		// id is the primary key, so at most one row matches; the loop still rebuilds the entity
		// for each row and keeps the last one. Returns null when no row matches.
		if (c != null && c.moveToFirst()) {
			do {
				entity = new LocalVideoEntity();
				entity.setId(id);
				entity.setTitle(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.TITLE)));
				entity.setDesc(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.DESC)));
				entity.setUserid(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.UID)));
				entity.setCreatetime(c.getLong(
						c.getColumnIndex(DBConfig.VideoColumns.CREATETIME)));
				entity.setDuration(c.getInt(
						c.getColumnIndex(DBConfig.VideoColumns.DURATION)));
				entity.setFilepath(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.FILEPATH)));
				entity.setPicpath(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.PICPATH)));
				entity.setUploaded(c.getInt(
						c.getColumnIndex(DBConfig.VideoColumns.UPLOADED)));
				entity.setUrl(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.URL)));
				entity.setVid(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.VID)));
				entity.setIsPrivate(c.getInt(
						c.getColumnIndex(DBConfig.VideoColumns.ISPRIVATE)));
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		return entity;
	}

	@Override
	public int updateVideo(LocalVideoEntity entity) {
		// Rewrites only the upload flag, URL, description, user id, vid and privacy flag; title,
		// paths, creation time and duration keep their stored values. Returns the number of rows
		// changed, 0 for an unknown id, or -1 without a DB.
		String selection = VideoColumns.ID + " = ?";
		String[] selectionArg = new String[] { String.valueOf(entity.getId()) };

		ContentValues insertValues = new ContentValues();
		insertValues.put(DBConfig.VideoColumns.UPLOADED, entity.getUploaded());
		insertValues.put(DBConfig.VideoColumns.URL, entity.getUrl());
		insertValues.put(DBConfig.VideoColumns.DESC, entity.getDesc());
		insertValues.put(DBConfig.VideoColumns.UID, entity.getUserid());
		insertValues.put(DBConfig.VideoColumns.VID, entity.getVid());
		insertValues.put(DBConfig.VideoColumns.ISPRIVATE, entity.getIsPrivate());

		int rtn = -1;
		if (mDb != null) {
			rtn = mDb.update(DB.VIDEO_TABLE, insertValues, selection, selectionArg);
		}
		return rtn;
	}

	public ContentValues getDownLoadValues(DownLoadEntity entity) {
		ContentValues values = new ContentValues();
		// getUpdateType is stored in the integer type column.
		values.put(DownloadColumns.URL, entity.getDownloadurl());
		values.put(DownloadColumns.TYPE, entity.getUpdateType());
		return values;
	}

	public ContentValues getVideoValues(LocalVideoEntity entity) {
		// The id is left out so SQLite assigns it through AUTOINCREMENT; insert then returns that
		// new id.
		ContentValues values = new ContentValues();
		values.put(VideoColumns.TITLE, entity.getTitle());
		values.put(VideoColumns.UID, entity.getUserid());
		values.put(VideoColumns.CREATETIME, entity.getCreatetime());
		values.put(VideoColumns.DESC, entity.getDesc());
		values.put(VideoColumns.DURATION, entity.getDuration());
		values.put(VideoColumns.PICPATH, entity.getPicpath());
		values.put(VideoColumns.FILEPATH, entity.getFilepath());
		values.put(VideoColumns.UPLOADED, entity.getUploaded());
		values.put(VideoColumns.URL, entity.getUrl());
		values.put(VideoColumns.VID, entity.getVid());
		values.put(VideoColumns.ISPRIVATE, entity.getIsPrivate());
		return values;
	}

	@Override
	public void deleteVideoById(long id) {
		// Deletes the row with this primary key; nothing changes when no row matches.
		String whereClause = VideoColumns.ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		mDb.delete(DB.VIDEO_TABLE, whereClause, whereArgs);
	}

	@Override
	public void deleteTable(String table) {
		if (table.length() > 0 && mDb != null) {
			mDb.deleteAll(table);
		}
	}

	@Override
	public void deleteDownloadByUrl(String table, String url) {
		// The table comes from the caller but the filter always uses the url column name, so the
		// table must have a url column; both tables built in DB do.
		String whereClause = DownloadColumns.URL + " = ?";
		String[] whereArgs = new String[] { url };
		mDb.delete(table, whereClause, whereArgs);
	}

	@Override
	public int updateVideoUpload(String vid, int uploaded) {
		int rtn = -1;
		if (mDb != null) {
			// Sets the upload flag on every row whose vid matches and returns how many rows
			// changed.
			String selection = VideoColumns.VID + " = ?";
			String[] selectionArgs = new String[] { vid };

			ContentValues values = new ContentValues();
			values.put(VideoColumns.UPLOADED, uploaded);
			rtn = mDb.update(DB.VIDEO_TABLE, values, selection, selectionArgs);
		}
		return rtn;
	}

	@Override
	public LocalVideoEntity getVideoEntityByVid(String vid) {
		if (mDb == null) {
			return null;
		}

		LocalVideoEntity entity = null;

		// vid is not unique in the schema, so if several rows share it the entity built from the
		// last row read is returned; null when none match.
		String selection = VideoColumns.VID + "= ?";
		String[] selectionArg = new String[] { vid };
		Cursor c = mDb.query(DB.VIDEO_TABLE, null, selection, selectionArg,
				null);
		if (c != null && c.moveToFirst()) {
			do {
				entity = new LocalVideoEntity();
				entity.setVid(vid);
				entity.setId(c.getInt(
						c.getColumnIndex(VideoColumns.ID)));
				entity.setTitle(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.TITLE)));
				entity.setDesc(c.getString(c.getColumnIndex(DBConfig.VideoColumns.DESC)));
				entity.setUserid(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.UID)));
				entity.setCreatetime(c.getLong(
						c.getColumnIndex(DBConfig.VideoColumns.CREATETIME)));
				entity.setDuration(c.getInt(
						c.getColumnIndex(DBConfig.VideoColumns.DURATION)));
				entity.setFilepath(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.FILEPATH)));
				entity.setPicpath(
						c.getString(c.getColumnIndex(DBConfig.VideoColumns.PICPATH)));
				entity.setUploaded(
						c.getInt(c.getColumnIndex(DBConfig.VideoColumns.UPLOADED)));
				entity.setUrl(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.URL)));
				entity.setIsPrivate(
						c.getInt(c.getColumnIndex(DBConfig.VideoColumns.ISPRIVATE)));
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		return entity;
	}

	@Override
	public List<MyVideo> getVideoEntityByVid(List<MyVideo> uploadVideoList) {
		if (mDb == null) {
			return null;
		}
		
		// Builds a comma-separated list of quoted vids: vids a and b give 'a','b', after the
		// trailing comma is cut. With an empty input list vids stays empty and the cut is skipped.
		String vids = "";
		for (MyVideo uploadVideo : uploadVideoList) {
			// escape quotes so a vid cannot break out of the SQL literal
			vids += "'" + String.valueOf(uploadVideo.getVid()).replace("'", "''") + "',";
		}
		if(!"".equals(vids)){
			vids = vids.substring(0, vids.length() - 1);
		}
		
		// Keyed by vid, so each input video finds its local row in one lookup; a later row with
		// the same vid replaces an earlier one.
		HashMap<String, LocalVideoEntity> videoMap = new HashMap<String, LocalVideoEntity>();

		String sql = "select * from video where vid in (" + vids + ");";
		Cursor c = mDb.rawQuery(sql);
		if (c != null && c.moveToFirst()) {
			do {
				// Only vid, id and the two local paths are read, since those are all that the
				// merge below uses.
				LocalVideoEntity entity = new LocalVideoEntity();
				entity.setVid(
						c.getString(c.getColumnIndex(VideoColumns.VID)));
				entity.setId(
						c.getInt(c.getColumnIndex(VideoColumns.ID)));
				entity.setFilepath(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.FILEPATH)));
				entity.setPicpath(
						c.getString(c.getColumnIndex(DBConfig.VideoColumns.PICPATH)));
				
				videoMap.put(entity.getVid(), entity);
			} while (c.moveToNext());
		}
		
		// Updates the passed list in place and returns that same list; videos with no local row
		// keep their paths unchanged.
		for (MyVideo uploadVideo : uploadVideoList) {
			LocalVideoEntity localVideoEntity = videoMap.get(uploadVideo.getVid());
			if(localVideoEntity != null){
				uploadVideo.setLocalPicPath(localVideoEntity.getPicpath());
				uploadVideo.setLocalVideoPath(localVideoEntity.getFilepath());
			}
		}

		if (c != null) {
			c.close();
		}

		return uploadVideoList;
	}

	@Override
	public List<LocalVideoEntity> getVideoEntityList(int page, int pagesize) {
		if (mDb == null) {
			return null;
		}
		// An empty list, not null, is returned when no rows fall in the requested page.
		List<LocalVideoEntity> videoEntityList = new ArrayList<LocalVideoEntity>();

		// page counts from zero: page 2 with pagesize 10 gives offset 20, so the clause is
		// "createtime desc limit 20,10", which skips the 20 newest rows and returns the next 10.
		int offset = page * pagesize;
		String limit = "createtime desc limit " + offset + "," + pagesize;
		// The LIMIT is appended to the sortOrder argument, which DB passes to SQLite as the ORDER
		// BY text.
		Cursor c = mDb.query(DB.VIDEO_TABLE, null, null, null, limit);
		if (c != null && c.moveToFirst()) {
			do {
				LocalVideoEntity entity = new LocalVideoEntity();
				entity.setId(
						c.getLong(c.getColumnIndex(VideoColumns.ID)));

				entity.setTitle(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.TITLE)));
				entity.setDesc(c.getString(c.getColumnIndex(DBConfig.VideoColumns.DESC)));
				entity.setUserid(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.UID)));
				entity.setCreatetime(c.getLong(
						c.getColumnIndex(DBConfig.VideoColumns.CREATETIME)));
				entity.setDuration(c.getInt(
						c.getColumnIndex(DBConfig.VideoColumns.DURATION)));
				entity.setFilepath(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.FILEPATH)));
				entity.setPicpath(
						c.getString(c.getColumnIndex(DBConfig.VideoColumns.PICPATH)));
				entity.setUploaded(
						c.getInt(c.getColumnIndex(DBConfig.VideoColumns.UPLOADED)));
				entity.setUrl(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.URL)));
				entity.setVid(c.getString(
						c.getColumnIndex(DBConfig.VideoColumns.VID)));
				entity.setIsPrivate(
						c.getInt(c.getColumnIndex(DBConfig.VideoColumns.ISPRIVATE)));
				
				videoEntityList.add(entity);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}
		
		return videoEntityList;
	}
}
