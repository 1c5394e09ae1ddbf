/*
 * The constructor loads the events left in the database. recordEvent stamps each new event with
 * the current time and rewrites the stored list. events() turns the queue into a JSON array and
 * empties both copies. All list access runs under the instance lock.
 */
package ly.count.android.api;

import com.ku6.client.tools.IUtil;
import com.ku6.duanku.util.StatisticsConstValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events recorded since the last send, each {"dt": time, key: value}. The list is mirrored in
 * CountlyDB's EVENTS table until events() takes it.
 */
class EventQueue {
	private ArrayList<Event> events_ = new ArrayList<Event>();
	private CountlyDB countlyDB_;

	public EventQueue(CountlyDB countlyDB) {
		countlyDB_ = countlyDB;
		events_.addAll(countlyDB.getEvents()); // those an earlier run recorded and did not send
	}

	public synchronized int size() {
		return events_.size();
	}

	/**
	 * @return the queued events as a JSON array; the queue and the EVENTS table are emptied
	 */
	public synchronized String events() {
		JSONArray array = new JSONArray();
		try {
			for (Event event : events_) {
				JSONObject json = new JSONObject();
				json.put(event.getTimeKey(), event.getTimeValue());
				json.put(event.getDataKey(), event.getDataValue());
				array.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		events_.clear();
		countlyDB_.clearEvents();
		return array.toString();
	}

	public void recordEvent(String key, int count) {
		// A count is stored as its decimal string, so recordEvent(k, 3) stores "3".
		recordEvent(key, String.valueOf(count));
	}

	public synchronized void recordEvent(String key, String value) {
		Event event = new Event();
		event.setTime(StatisticsConstValue.DT, IUtil.getDateFromMillisecond(System.currentTimeMillis()));
		event.setData(key, value);
		events_.add(event);
		// The whole list is saved on every call, so the database copy matches memory after each
		// record.
		countlyDB_.saveEvents(events_);
	}
}
