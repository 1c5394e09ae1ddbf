package ly.count.android.api;

import java.util.Map;

/**
 * Serialized as two key/value pairs, time and data. jsonToEvent recognises the time pair by the
 * key "dt".
 */
class Event {
	public String key = null;
	public Map<String, String> segmentation = null ;
	public int count = 0;
	public double sum = 0;
	public int timestamp = 0;
	
	public String timeKey;
	public String timeVla;
	
	public String dataKey;
	public String dataVla;
	
	public void setTime(String key, String vla){
		this.timeKey=key;
		this.timeVla=vla;
	}
	
	public void setData(String key, String vla){
		this.dataKey=key;
		this.dataVla=vla;
	}
	
	public String getTimeKey(){
		return this.timeKey;
	}
	
	public String getTimeVla(){
		return this.timeVla;
	}
	
	public String getDataKey(){
		return this.dataKey;
	}
	
	public String getDataVla(){
		return this.dataVla;
	}
	
}
