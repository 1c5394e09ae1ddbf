/*
 * Entry point of the analytics layer: a lazily created singleton that counts started activities,
 * times the visible session and hands recorded events to ConnectionQueue. The constructor wires
 * CountlyDB, EventQueue and ConnectionQueue together, saves a MAC address once, and starts a timer
 * that first fires after 60 seconds and then every 60 seconds. onStart and onStop must be paired
 * per activity so the counter returns to zero on the last stop. init repeats the wiring and also
 * sets the server URL and the app key.
 */
package ly.count.android.api;

import android.content.Context;

import com.ku6.client.data.SharedPreference;
import com.ku6.client.tools.IUtil;
import com.ku6.duanku.R;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.StatisticsConstValue;
import com.ku6.duanku.util.Version;

import java.util.Timer;
import java.util.TimerTask;

import org.OpenUDID.OpenUDID_manager;

public class Countly {
  
  public int getActivityCount() {
	return activityCount_;
}

public void setActivityCount(int activityCount_) {
	this.activityCount_ = activityCount_;
}
  
  /**
   * Get a shared instance of the Countly object.
   * @param context_passed Android context
   * @return the shared Countly instance
   */
  public static Countly sharedInstance(Context context_passed) {
    if (sharedInstance_ == null) {
      sharedInstance_ = new Countly(context_passed); 
    }
    
    return sharedInstance_;
  }
  
  private Countly(Context context_passed) {
	  this.mCtx=context_passed;
    connectionQueue_ = new ConnectionQueue();
    
    timer_ = new Timer();
    timer_.schedule(new TimerTask(){
      @Override
      public void run() {
        onTimer();
      }
    }, 60000L, 60000L);
    
    isVisible_ = false;
    unsentSessionLength_ = 0;
	activityCount_ = 0;
	//初始化
    OpenUDID_manager.sync(context_passed);
	countlyDB_ = new CountlyDB(context_passed);
	connectionQueue_.setContext(context_passed);
	connectionQueue_.setCountlyDB(countlyDB_);
	eventQueue_ = new EventQueue(countlyDB_);
	 
    // The address is looked up and saved only while the stored value is the empty string, so an
    // address saved earlier is reused.
    if(SharedPreference.getMacAddress(context_passed).equals("")){
    	SharedPreference.saveMacAddress(context_passed, IUtil.getMacAddress(context_passed));
	} 
    StatisticsConstValue.ANDROID_VERSION=Version.RELEASE_VERSION;
    StatisticsConstValue.APP_VERSION=context_passed.getResources().getString(R.string.app_version);
    LogUtil.i("Countly", "android_version------>" + StatisticsConstValue.ANDROID_VERSION);
    LogUtil.i("Countly", "app_version------>" + StatisticsConstValue.APP_VERSION);
    
  }
  
  public void init(Context context_passed, String serverURL, String appKey) {

    OpenUDID_manager.sync(context_passed);
	// Replaces the database and the EventQueue built by the constructor with new objects, so the
	// old EventQueue is no longer used by this instance.
	countlyDB_ = new CountlyDB(context_passed);
	connectionQueue_.setContext(context_passed);
	connectionQueue_.setServerURL(serverURL);
	connectionQueue_.setAppKey(appKey);
	connectionQueue_.setCountlyDB(countlyDB_);
	eventQueue_ = new EventQueue(countlyDB_);
	
	if(SharedPreference.getMacAddress(context_passed).equals("")){
	       	SharedPreference.saveMacAddress(context_passed, IUtil.getMacAddress(context_passed));
	} 
	StatisticsConstValue.ANDROID_VERSION=Version.RELEASE_VERSION;
	StatisticsConstValue.APP_VERSION=context_passed.getResources().getString(R.string.app_version);
	LogUtil.i("Countly", "android_version------>" + StatisticsConstValue.ANDROID_VERSION);
	LogUtil.i("Countly", "app_version------>" + StatisticsConstValue.APP_VERSION);
	    
  }
  
  /**
 * Called when an activity starts; the session starts with the first one.
 */
public void onStart() {
	// Example: two activities start and the counter goes to 1 and then to 2; only the first call
	// starts timing.
	activityCount_++;
	LogUtil.i("Countly", "onStart activityCount_------>" + activityCount_);
	if(activityCount_ == 1)
		onStartHelper();
  }

  /**
 * Called when an activity stops; the session stops with the last one.
 */
public void onStop() {
	activityCount_--;
	LogUtil.i("Countly", "onStop activityCount_------>" + activityCount_);
	// When the count reaches zero, pending events are flushed and the session length is recorded.
	if(activityCount_ == 0){
		onStopHelper();
	}
  }

public void onStartHelper() {
    lastTime_ = System.currentTimeMillis() / 1000.0;
    startTime_ = lastTime_;
    LogUtil.i("Countly", "startTime_:"+startTime_);
    
    isVisible_ = true;
  }
  
  /**
 * 向后台发送Events信息
 */
  public void onStopHelper() {
	if(eventQueue_ != null && eventQueue_.size() > 0){
		connectionQueue_.recordEvents(eventQueue_.events());
	}

    double currTime = System.currentTimeMillis() / 1000.0;
    // Adds the seconds since the last timer tick or session start, so the timer and stop share one
    // running total.
    unsentSessionLength_ += currTime - lastTime_;
    
    // Whole seconds from onStartHelper to now, with the fraction dropped; 125.9 becomes 125.
    int duration = (int)(currTime - startTime_);
    LogUtil.i("Countly", "onStopHelper duration:"+duration);
    
    // Recorded as a count event after the flush above, so it waits in the queue for a later batch.
    Countly.sharedInstance(this.mCtx).recordEvent("duration_activity",duration);
    
    isVisible_ = false;
  }
  
  
  
  public void recordEvent(final String key) {
	  if(eventQueue_ != null) {
		eventQueue_.recordEvent(key, 1);
	  
	    // A batch is sent once ten or more events are queued; smaller queues wait for the timer or
	    // the last stop.
	    if (eventQueue_.size() >= 10) {
	      connectionQueue_.recordEvents(eventQueue_.events());
	    }
	  }
  }
  
  public void recordEvent(final String key, int count) {
	  if(eventQueue_ != null) {
	    eventQueue_.recordEvent(key, count);
	  
	    if (eventQueue_.size() >= 10) {
	      connectionQueue_.recordEvents(eventQueue_.events());
	    }
	  }
  }
  
  public void recordEvent(String key, String value) {
	    if(eventQueue_ != null) {
		    eventQueue_.recordEvent(key, value);
		  
		    if (eventQueue_.size() >= 10) {
		      connectionQueue_.recordEvents(eventQueue_.events());
		    }
	    }
  }
  
  
  private static Countly sharedInstance_;
  private ConnectionQueue connectionQueue_;
  private CountlyDB countlyDB_;
  private EventQueue eventQueue_;
  
  private Timer timer_;
  private boolean isVisible_;
  private double lastTime_;
  private double unsentSessionLength_;
  private double startTime_;
  private int activityCount_;
  private Context mCtx;
  
  private void onTimer() {
	  LogUtil.i("Countly", "onTimer isVisible_------>" + isVisible_);
    // The timer acts only while a session is visible.
    if (isVisible_) {
      double currTime = System.currentTimeMillis() / 1000.0;
      unsentSessionLength_ += currTime - lastTime_;
      lastTime_ = currTime;
      
      // Splits off whole seconds and keeps the fraction for the next tick; 61.7 gives 61 and
      // leaves 0.7.
      int duration = (int)unsentSessionLength_;
      unsentSessionLength_ -= duration;
      
      if(eventQueue_ != null){
    	  LogUtil.i("Countly", "eventQueue_.size():"+eventQueue_.size());
    	if(eventQueue_.size() > 0){
    		connectionQueue_.recordEvents(eventQueue_.events());
    	}
      }
    }
  }
}
