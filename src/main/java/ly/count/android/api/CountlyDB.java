/*
 * SQLite store with two tables. CONNECTIONS is an append-only queue of request strings, and EVENTS
 * holds the whole pending event list as one JSON row. Each public queue and event method locks on
 * the helper, opens the database and, on its normal path, closes it. ConnectionQueue uses offer,
 * isEmpty, peek and poll, while saveEvents and getEvents convert Event objects through eventToJSON
 * and jsonToEvent.
 */
package ly.count.android.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ku6.duanku.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CountlyDB extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "countly";
  private static final int DATABASE_VERSION = 1;
  
  private static final String CONNECTIONS_TABLE_NAME = "CONNECTIONS";
  private static final String CONNECTIONS_TABLE_CREATE =
          "CREATE TABLE " + CONNECTIONS_TABLE_NAME + " (" +
          "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
          "CONNECTION TEXT NOT NULL);";
  
  private static final String EVENTS_TABLE_NAME = "EVENTS";
  /**
   * ID is UNIQUE and saveEvents always writes ID 1, so writes through that method keep this table
   * at one row.
   */
  private static final String EVENTS_TABLE_CREATE =
    "CREATE TABLE " + EVENTS_TABLE_NAME + " (" +
    "ID INTEGER UNIQUE NOT NULL, " +
    "EVENT TEXT NOT NULL);";
  
	CountlyDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CONNECTIONS_TABLE_CREATE);
		db.execSQL(EVENTS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Joins every queued row, newest first, into one string and turns each "][" into ","; rows [a]
	 * stored before [b] read back as [b,a]. If the table is empty or any step throws, null is
	 * returned.
	 */
	public String peek() {
		synchronized(this) {
			try {
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query(CONNECTIONS_TABLE_NAME, null, null, null, null, null, "ID DESC", null);
				String result = null;
				
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					result = cursor.getString(1);
					while (cursor.moveToNext() ) {
						result += cursor.getString(1);
					}
				}
				result = result.replace("][", ",");
				cursor.close();
				db.close();
				
				return result;
			} catch (Exception e) {}
			
			return null;
		}
	}
	
	/**
	 * Deletes every row, not just the one peeked, and always returns null.
	 */
	public String poll() {
		synchronized(this) {
			SQLiteDatabase db = getWritableDatabase();
			
			db.execSQL("DELETE FROM "+CONNECTIONS_TABLE_NAME+";");
			
			db.close();
			
			return null;
		}
	}
	
	public void offer(String connection) {
		synchronized(this) {
			SQLiteDatabase db = getWritableDatabase();
			
			// String.valueOf turns a null argument into the text "null", which satisfies NOT NULL.
			db.execSQL("INSERT INTO "+CONNECTIONS_TABLE_NAME+"(CONNECTION) VALUES(?);", new Object[] { String.valueOf(connection) });
			db.close();
		}
	}
	
	public boolean isEmpty() {
		synchronized(this) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(CONNECTIONS_TABLE_NAME, null, null, null, null, null, "ID DESC", "1");
			// Reads at most one row, since only whether a row exists matters.
			boolean result = cursor == null || cursor.getCount() <= 0;
			cursor.close();
			db.close();
			
			return result;
		}
	}
	
	public ArrayList<Event> getEvents() {
		synchronized(this) {
			SQLiteDatabase db = getReadableDatabase();
			// Parses the events saveEvents left in EVENTS. A row or element that is not valid JSON is
			// skipped.
			Cursor cursor = db.query(EVENTS_TABLE_NAME, null, null, null, null, null, "ID DESC", null);
			ArrayList<Event> eventsArray = new ArrayList<Event>();
			
			// Only the row with the highest ID is parsed; if that row is not valid JSON, the list
			// comes back empty.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String eventsStr = cursor.getString(1);
				
				JSONArray jArray = null;
				try {
					jArray = new JSONObject(eventsStr).getJSONArray("events");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(jArray != null){
					for(int i=0; i<jArray.length(); i++) {
						try {
							JSONObject json = new JSONObject(jArray.get(i).toString());
							eventsArray.add(jsonToEvent(json));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			cursor.close();
			db.close();
			
			return eventsArray;
		}
	}
	
	public void saveEvents(ArrayList<Event> events) {
		synchronized(this) {
			LogUtil.i("CountlyDB", "saveEvents");
			JSONArray eventArray = new JSONArray();
			JSONObject json = new JSONObject();
			for(int i = 0; i < events.size(); i++) {
				eventArray.put(eventToJSON(events.get(i)));
			}
			
			try {
				json.put("events", eventArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			SQLiteDatabase db = getWritableDatabase();
			if (db != null && !db.isOpen())
			{
				db.execSQL(EVENTS_TABLE_CREATE);
			}
			// INSERT OR REPLACE on ID 1 overwrites the previous snapshot, so callers must pass the
			// full list each time.
			db.execSQL("INSERT OR REPLACE INTO "+EVENTS_TABLE_NAME+"(ID, EVENT) VALUES(1, ?);", new Object[] { json.toString() });
			
			db.close();
		}
	}
	
	public void clearEvents() {
		synchronized(this) {
			SQLiteDatabase db = getWritableDatabase();
			// Leaves the table empty, so getEvents then returns an empty list.
			db.execSQL("DELETE FROM "+EVENTS_TABLE_NAME+";");
			db.close();
		}
	}
	
	private JSONObject eventToJSON(Event event) {
		JSONObject json = new JSONObject();
		try {
			// Each event becomes one JSON object holding its time pair and its data pair.
			json.put(event.getTimeKey(), event.getTimeValue());
			json.put(event.getDataKey(), event.getDataValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("CountlyDB", "eventToJSON------>"+json.toString());
		
		return json;
	}
	
	private Event jsonToEvent(JSONObject json){
		Event event = new Event();
		Iterator<String> iter;
		try {
			iter = json.keys();
			
			while(iter.hasNext()){
				String key = iter.next();
				// Only the key "dt" is taken as the time; every other key is stored as data, and
				// when there are several such keys the last one read wins.
				if(key.equals("dt")){
					event.setTime(key, json.getString(key));
				}else{
					event.setData(key, json.getString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return event;
	}
	
	
}
