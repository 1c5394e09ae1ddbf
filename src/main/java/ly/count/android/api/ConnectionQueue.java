/*
 * Buffers analytics request strings in the CONNECTIONS table of CountlyDB and uploads them from a
 * background worker. The session methods and recordEvents each append one row and call tick, which
 * starts a worker only when none is alive and rows are waiting. The worker reads all rows as one
 * string, gzips it and posts it with the stored MAC address as "guid". It then waits in a Looper
 * until the network callback decides whether to clear the table and quits that Looper. setContext
 * and setCountlyDB must be called before any append.
 */
package ly.count.android.api;

import android.content.Context;
import android.os.Looper;

import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.StatisticDataEntity;
import com.ku6.client.net.CallBackInterface;
import com.ku6.client.net.NetConfig;
import com.ku6.client.net.NetParams;
import com.ku6.client.net.NetServerTask;
import com.ku6.duanku.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

class ConnectionQueue {
  private CountlyDB queue_;
  private String appKey_;
  private String serverURL_;
  private WorkerThread thread_ = null;
  private Context context_;
  
  public void setAppKey(String appKey_) {
    this.appKey_ = appKey_;
  }
  

  public void setContext(Context context) {
    this.context_ = context;
  }
  
  public void setServerURL(String serverURL) {
    this.serverURL_ = serverURL;
  }
  
  public void setCountlyDB(CountlyDB countlyDB) {
    this.queue_ = countlyDB;
  }

  public void beginSession() {
    String data = "app_key=" + appKey_;
    data += "&device_id=" + DeviceInfo.getUDID();
    // Seconds since the epoch with the fraction cut off; 12345678 ms becomes 12345.
    data += "&timestamp=" + (long)(System.currentTimeMillis() / 1000.0);
    data += "&sdk_version=2.0";
    data += "&begin_session=1";
    data += "&metrics=" + DeviceInfo.getMetrics(context_);
    
    queue_.offer(data);
    tick();
  }
  
  public void updateSession(int duration) {
    String data = "app_key=" + appKey_;
    data += "&device_id=" + DeviceInfo.getUDID();
    data += "&timestamp=" + (long)(System.currentTimeMillis() / 1000.0);
    data += "&session_duration=" + duration;
    
    queue_.offer(data);
    tick();
  }
  
  public void endSession(int duration) {
    String data = "app_key=" + appKey_;
    data += "&device_id=" + DeviceInfo.getUDID();
    data += "&timestamp=" + (long)(System.currentTimeMillis() / 1000.0);
    data += "&end_session=1";
    data += "&session_duration=" + duration;
    
    queue_.offer(data);
    tick();
  }
  
  public void recordEvents(final String events) {
    queue_.offer(events);
    tick();
  }
  
  /**
   * Internal method to handle the connection queue.
   */
  private void tick() {
    if (thread_ != null && thread_.isAlive())
      return;
    
    if (!queue_.isEmpty()) {
      thread_ = new WorkerThread();
      thread_.start();
    }
  }
  
  /**
   * Returns null if writing the gzip stream fails; the initial buffer size is only a sizing hint.
   */
  private byte[] compress(String string) {
    byte[] output;
    try
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes());
        gos.close();
        output = os.toByteArray();
        os.close();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    
    return output;
  }
  
  private class WorkerThread extends Thread {
	  private Looper mLooper=null;
    @Override
    public void run() {
      // peek joins every queued row, so one request carries everything that is queued, and a
      // success clears all of it.
      String data = queue_.peek();
      LogUtil.i("ConnectionQueue", "queue_.peek() data------>" + data);

      if (data != null) {
                  // Nothing is sent while the stored MAC address is empty; the rows stay queued.
                  String macAddress=SharedPreference.getMacAddress(context_);
				  LogUtil.i("ConnectionQueue", "macaddress------>" +macAddress);
                  if(!macAddress.equals("")){
                  NetParams param = new NetParams();
    			  param.setSubmit("post");
    			  param.setActionId(NetConfig.Statistic.ACTIONID);
    			  param.setActionUrl("http://track.example/?appid=YOUR_APP_ID&token=YOUR_TOKEN");
                  param.setBytes(compress(data));
                  // This writes into a static map held by NetConfig.Statistic, so later requests
                  // built from it also carry this guid.
                  NetConfig.Statistic.param.put("guid", macAddress);
                  param.setParam(NetConfig.Statistic.param);
                  LogUtil.i("ConnectionQueue", "macaddress-----1111->" +macAddress);
                  try{
                	    // The thread gets its own message loop; Looper.loop() below blocks this
                	    // thread until exit() quits the Looper.
                	    Looper.prepare();
	  			    	mLooper = Looper.myLooper();    
	  					
	  					NetServerTask mysTask = new NetServerTask(context_,new CallBackInterface(){
	  			            @Override
	  			            public void callBack(int startTag,int actionId,Object netData) {
	  			            	uploadKu6StatisticDataResult(netData,queue_);
	  			            }
	  			        });
	  					
	  					mysTask.execute(param);
	  					Looper.loop();    
                  }catch(Exception e){
                      e.printStackTrace();
                  }
                  }
      }
    }
    
    /**
     * Quitting ends the loop() call in run so the thread can finish; clearing the field makes a
     * second call do nothing.
     */
    public void exit(){
  	  if(mLooper!=null){
  	      //停止该子线程的looper循环执行
  		    mLooper.quit(); 
  		    mLooper = null;
  	  }
    }
    
  }
  
  /**
   * Only a status "true" with message "ok" clears the queue. Any other result or a null response
   * leaves the rows queued for the next tick. Either way the worker stops.
   */
  private void uploadKu6StatisticDataResult(Object netData,CountlyDB queue) {

		if (netData != null) {
			StatisticDataEntity entity = (StatisticDataEntity)netData;
			LogUtil.w("ConnectionQueue", "Status:"+entity.getStatus()+"; Msg:"+entity.getMsg());
			 if(entity.getStatus().equals("true") && entity.getMsg().equals("ok")){
			  queue.poll();	
	      }

		 } else {
				LogUtil.e("ConnectionQueue", "net error! netData == null");
		}
		// Clearing thread_ lets the next tick start a new worker even before this one has fully
		// ended.
		if (thread_ != null && thread_.isAlive()){
			thread_.exit();
			thread_ = null;
		}

	}
}
