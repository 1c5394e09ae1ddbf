/*
 * Holds one event as a time pair and a data pair, which CountlyDB converts to and from one JSON
 * object; each setter replaces both the key and the value of its pair.
 */
package ly.count.android.api;

import java.util.Map;

class Event {
	public String key = null;
	public Map<String, String> segmentation = null ;
	public int count = 0;
	public double sum = 0;
	public int timestamp = 0;
	
	public String timeKey;
	public String timeValue;
	
	public String dataKey;
	public String dataValue;
	
	public void setTime(String key, String value){
		this.timeKey=key;
		this.timeValue=value;
	}
	
	public void setData(String key, String value){
		this.dataKey=key;
		this.dataValue=value;
	}
	
	public String getTimeKey(){
		return this.timeKey;
	}
	
	public String getTimeValue(){
		return this.timeValue;
	}
	
	public String getDataKey(){
		return this.dataKey;
	}
	
	public String getDataValue(){
		return this.dataValue;
	}
	
}
