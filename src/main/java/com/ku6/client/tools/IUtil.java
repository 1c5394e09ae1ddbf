/*
 * Static helpers grouped by kind: string validation and number extraction from raw text, time and
 * size formatting for display, bitmap conversion and file writing, device network lookups,
 * media-store thumbnail lookup and list-view sizing. The time helpers share two static date
 * formatters, and getTimeText is the helper VideoHandler uses to turn an upload time into a
 * relative label. Many helpers start with isNullOrEmpty, which treats the literal text "null" as
 * empty, so such input takes their early-return path.
 */
package com.ku6.client.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IUtil {

	/**
	 * Full date-time pattern used by getDateFromMillisecond. One instance is shared by every call.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Date-only pattern that getTimeText uses once the gap reaches a day.
	 */
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	
	
	/**
	 * 根据给定的Reg正则表达式检查str是否符合要求
	 * 
	 * @param str 需要检查的字符串
	 * @param Reg 给定的Reg正则表达式
	 * @return true str 符合Reg正则表达式要求，否则不符合
	 */
	public static boolean checkStr(String str, String Reg) {
		boolean b_result = false;
		// Returns false without compiling when either argument is null, empty or "null".
		if (!isNullOrEmpty(str)&&!isNullOrEmpty(Reg)) {
			Pattern p = Pattern.compile(Reg);
			Matcher m = p.matcher(str);
			// matches() requires the whole string to fit the pattern, not just a substring of it.
			b_result = m.matches();
		}
		return b_result;
	}

    /**
     * 	获取mac address
     * @param context
     * @return macaddress
     */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// The address comes from the current Wi-Fi connection info.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getDateFromMillisecond( long millisecond){
		// Milliseconds since the epoch, formatted in the default time zone.
		return sdf.format(new Date(millisecond));
	}
	/**
	 * 取出字符串中方括号内的数字，不是数字时返回"0"
	 * @param keywords
	 * @return
	 */
	public static String getNumInString( String keywords ){
		String tempNum = "";
		if(isNullOrEmpty(keywords)){
			return tempNum;
		}
		// Takes the text between the first "[" and the first "]", so "abc[12]" gives "12".
		tempNum =  keywords.substring( keywords.indexOf("[")+1, keywords.indexOf("]") );
		try {
			// The value is parsed only to check it. A non-integer such as "x" becomes "0", while
			// empty or "null" input has already returned "".
			int temp = Integer.valueOf(tempNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tempNum = "0";
		}
		return tempNum;
	}
	
	/**
	 * 取出字符串中playcount后的数字，不是数字时返回"0"
	 * 
	 * @param keywords
	 * @return
	 */
	public static String getPlayNumInString( String keywords ){
		String tempNum = "";
		String tempstr = "playcount";
		if(isNullOrEmpty(keywords)){
			return tempNum;
		}
		// Skips the key plus the two characters after it, and the next line cuts at the following
		// double quote. In the text playcount":57" the start lands on 5, so the result is "57".
		tempNum =  keywords.substring(keywords.indexOf(tempstr)+(tempstr.length()+2));
		tempNum = tempNum.substring(0, tempNum.indexOf("\""));
		try {
			int temp = Integer.valueOf(tempNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tempNum = "0";
		}
		return tempNum;
	}
	
	/**
	 * 取出字符串中upcount后的数字，不是数字时返回"0"
	 * 
	 * @param keywords
	 * @return
	 */
	public static String getVideoLikeNumInString( String keywords ){
		String tempNum = "";
		String tempstr = "upcount";
		if(isNullOrEmpty(keywords)){
			return tempNum;
		}
		// Same scheme as getPlayNumInString with the key upcount, so the start is its index plus
		// 9.
		tempNum =  keywords.substring(keywords.indexOf(tempstr)+(tempstr.length()+2));
		tempNum = tempNum.substring(0, tempNum.indexOf("\""));
		try {
			int temp = Integer.valueOf(tempNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tempNum = "0";
		}
		return tempNum;
	}
	/**
	 * 取出字符串中downcount后的数字，不是数字时返回"0"
	 * 
	 * @param keywords
	 * @return
	 */
	public static String getVideoDisLikeNumInString( String keywords ){
		String tempNum = "";
		String tempstr = "downcount";
		if(isNullOrEmpty(keywords)){
			return tempNum;
		}
		// Same scheme with the key downcount, so the start is its index plus 11.
		tempNum =  keywords.substring(keywords.indexOf(tempstr)+(tempstr.length()+2));
		tempNum = tempNum.substring(0, tempNum.indexOf("\""));
		try {
			int temp = Integer.valueOf(tempNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tempNum = "0";
		}
		return tempNum;
	}
	/**
	 * 取出字符串中",count"后的数字，不是数字时返回"0"
	 * 
	 * @param keywords
	 * @return
	 */
	public static String getVideoPlayNumInString( String keywords ){
		String tempNum = "";
		String tempstr = ",count";
		if(isNullOrEmpty(keywords)){
			return tempNum;
		}
		// The leading comma keeps keys such as playcount, whose "count" follows a letter, from
		// matching. The start is the index plus 8.
		tempNum =  keywords.substring(keywords.indexOf(tempstr)+(tempstr.length()+2));
		tempNum = tempNum.substring(0, tempNum.indexOf("\""));
		try {
			int temp = Integer.valueOf(tempNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tempNum = "0";
		}
		return tempNum;
	}
	
	/**
     * @param drawable： Drawable
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        if(drawable == null)
            return null;
        // The bitmap takes the drawable's intrinsic size. It uses RGB_565 only for opaque
        // drawables and ARGB_8888 otherwise, so that alpha is kept.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the full intrinsic size so that draw fills the whole bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * 
     * @param bitmap：Bitmap
     * @return Drawable
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap)
    {
        if(bitmap == null)
            return null;
        return new BitmapDrawable(bitmap);
    }
    
    /**
	 * @see 根据指定的图像路径来读取图片
	 * @param bitmapFilePath: String 位图绝对路径
	 * @return Bitmap
	 */
	public static Bitmap readBitmapFromPath(String bitmapFilePath){
		File bitmapFile = new File(bitmapFilePath);
		
		// Returns null when no file exists at the path. decodeFile also returns null for a file it
		// cannot decode.
		if(!bitmapFile.exists())
			return null;
		
		return BitmapFactory.decodeFile(bitmapFilePath);
	}
	
	/**
	 * @see 向指定路径写入图片位图
	 * @param bitmap
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static boolean writeBitmapToPath(Bitmap bitmap, String path, String fileName) {
		boolean rs = false;
		if(bitmap == null || path == null || path.equals("") || fileName == null || fileName.equals("")){
			return false;
		}
		try {
			File pathFile = new File(path);
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}
			// The path and the name are joined with no separator, so the path must end in one:
			// "dir/" plus "a.png" gives "dir/a.png".
			File file = new File(path + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			
			// The whole PNG is encoded in memory and then written in one call. Any exception along
			// the way makes the method return false.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			byte[] array = out.toByteArray();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(array);
			fos.close();
			rs = true;
		} catch (Exception e) {
			rs = false;
		}
		return rs;
	}
	
	// 判断字符串是否为null或空串或"null"
	public static boolean isNullOrEmpty(String srcString) {
		boolean result = false;
		// The literal text "null" counts as empty, along with null and "".
		if (srcString == null || srcString.equals("")||srcString.equals("null")) {
			result = true;
		}

		return result;
	}
	
	public static String formatTime(int time) {
		int sec, minute, hour;

		// Example: 3723000 ms gives sec 3723%60=3, minute 62%60=2 and hour 1, so the result is
		// "01:02:03".
		sec = (time / 1000) % 60;
		minute = (time / 60000) % 60;
		hour = time / 3600000;

		return String.format("%02d:%02d:%02d", hour, minute, sec);
	}	
	
	public static long getIpAddress(Context context) {
		
		// Stays 0 when the final conversion fails.
		long ipAddressFinal = 0;
		
		WifiManager wifiManager = (WifiManager) context  
                 .getSystemService(Context.WIFI_SERVICE);  
       
		String ipAddress="";
         // Check if wifi connection is available  
         if (wifiManager.isWifiEnabled()) {  
             WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
             int ip = wifiInfo.getIpAddress();  
             // On the Wi-Fi branch, the int from WifiInfo is turned into dotted text by intToIp.
             ipAddress = intToIp(ip);  
          
         }else { 
	         try {
	        	 
	         	Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	        	while (en.hasMoreElements()) {
	        		NetworkInterface intf = en.nextElement();

	        		Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	    	
	        		while (enumIpAddr.hasMoreElements()) {
	        			InetAddress inetAddress = enumIpAddr.nextElement();

	        			if (!inetAddress.isLoopbackAddress()) {
	        				// Each match overwrites the last, so the last non-loopback address
	        				// across all interfaces wins. A SocketException leaves "" behind.
	        				ipAddress = inetAddress.getHostAddress();

	        			} 
	        		}
	        	}
	         } catch (SocketException ex) {
	        
	         }
	
        }
        
        try
        {

        	// The dotted text is handed to IpConvert.ip2long. If that throws UnknownHostException,
        	// the method returns 0.
        	ipAddressFinal = IpConvert.ip2long(ipAddress);
        	
        }catch(UnknownHostException e)
        {
        	e.printStackTrace();
        }
		return ipAddressFinal;
	
	}
	
	
	public static String intToIp(int i) {
		// The lowest byte becomes the first octet, so the int is read least-significant byte
		// first.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	
	
	public static String getTime(String time){
		if(isNullOrEmpty(time)){
			return "";
        }
		//  秒 --> 时分秒
		int totalSeconds = Integer.parseInt(time);
		int hours=totalSeconds/3600;  //小时
		int minutes=totalSeconds%3600/60;//分钟
		int seconds=totalSeconds%3600%60;//秒
		String timelength = "";
		if(hours !=0){
			timelength=String.format("%02d:%02d:%02d", hours,minutes,seconds);
		}else{
			timelength=String.format("%02d:%02d", minutes,seconds);
		}
        return timelength;
	}
	
	/*
	 * 判断是否是数字. 严格判断一个字符串是否是数字
	 */
	public static boolean isNumeric(String str) {
		// The pattern "[0-9]*" accepts the empty string as numeric and rejects signs and decimal
		// points.
		Pattern pattern = Pattern.compile("[0-9]*");	
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 根据当前时间和目标时间（毫秒）得到时间描述，超过一天时返回日期
	 * @param current 当前时间
	 * @param target 目标时间
	 * @return
	 */
	public static String getTimeText(String current, String target){
		if(isNullOrEmpty(target) || isNullOrEmpty(current)){
			return "";
		}
		String minute = "分钟前";
		String hour = "小时前";
		// Both arguments are millisecond counts, and the gap is truncated to whole seconds.
		long second = (Long.valueOf(current) - Long.valueOf(target)) / 1000;
		if(second < 60){
			// Any gap under 60 s, including a negative one, still reads "1分钟前". A gap of 7200000
			// ms is 7200 s, which reads "2小时前".
			return "1" + minute;
		}else if(second < 3600){
			return second / 60 + minute;
		}else if(second < 86400){
			return second / 3600 + hour;
		}
		// A gap of a day or more shows only the target's own date.
		return sdf2.format(new Date(Long.valueOf(target)));
	}

    /**
     * @param str:  String
     * @return 为null、空串或只含空白字符时返回true
     */
    public static boolean isBlank(CharSequence str){
        int strLen;
        // A null or zero-length value is blank. Otherwise every character must be whitespace.
        if(str ==null || (strLen=str.length())==0)
            return  true;
        for (int i=0; i<strLen; i++){
            if(!Character.isWhitespace(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str){
         return !isBlank(str);
    }	
	
	/**
	 * 根据视频文件路径获取缩略图
	 * 
	 * @param filePath
	 * @param context
	 * @return
	 */

	public static Bitmap getVideoThumbnail(String filePath,Context context) {

		ContentResolver resolver = context.getContentResolver();
		int videoId = -1;
		// Looks up the media-store row whose DATA column equals filePath.
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?", new String[] { filePath }, null);
		if (cursor != null) cursor.moveToFirst();
		if (cursor == null || cursor.getCount() == 0) {
			// A file that is not yet indexed is inserted through addVideoToDB to obtain an _ID.
			videoId = addVideoToDB(filePath, context);
		} else {
			cursor.moveToFirst();
			videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
			Ku6Log.i("zsnn", "--->?>?:"+cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
		}
		if (cursor != null) {
			cursor.close();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		 // 不使用抖动
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = null;
		// An id of -1 means none was found, so the method returns null. It also returns null when
		// thumbnail decoding runs out of memory.
		if (videoId != -1) {
			try {
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND,options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

/**
	 * 把视频文件加到媒体数据库,并返回视频的_id
	 * 
	 */

	public static int addVideoToDB(String path,Context context) {

		ContentValues values = new ContentValues();

		// Only the DATA column is set. The Uri returned by insert carries the new row id.
		values.put(MediaStore.Video.Media.DATA, path);

		ContentResolver resolver = context.getContentResolver();

		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

		// notify new video -- sent broadcast

		context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

		// After the scan broadcast for that Uri, ContentUris.parseId reads the id from the Uri's
		// last segment.
		return (int) ContentUris.parseId(uri);
	}
	
	/**
	 * set listview height bases on children
	 * @param listView
	 */
	   public static void setListViewHeightBasedOnChildren( ListView listView) {

	        // Get list adapter of the listview

	        ListAdapter listAdapter = listView.getAdapter();

	        if  ( listAdapter  ==  null )  {

	            // pre-condition

	            return ;

	        }

	 

	        int  totalHeight  =  0 ;
	 
	        int  len = listAdapter.getCount();
	         
	        for  ( int  i  =  0 ;i < len ;i ++ )  {

	            // Passing a null convertView makes the adapter build each row. measure(0, 0) is an
	            // unspecified spec, so each row reports its natural height.
	            View listItem = listAdapter.getView(i,  null , listView);

	            listItem.measure(  0 ,  0 );

	            totalHeight  +=  listItem.getMeasuredHeight();

	        }
	        
	        // Get total height of all items divider's height

	        ViewGroup.LayoutParams params = listView.getLayoutParams();

	        // Dividers sit only between rows, hence count minus one. Three rows of 50 px with 2 px
	        // dividers give 154.
	        params.height = totalHeight +(listView.getDividerHeight() * (listAdapter.getCount()- 1 ));

	        // Set list height.           

	        listView.setLayoutParams(params);

	  

	    }
	   /**
	    * 根据视频地址来计算图片地址
	    * @param originalAdd
	    * @return
	    */
	   public static String calculatePicPath(String originalAdd){
		   // Example: "a/b/v.jpg" becomes "a/b/10v.jpg". With no "/", lastIndexOf gives -1, so
		   // "10" goes in front of the whole string.
		   String nonPicName = originalAdd.substring(0, originalAdd.lastIndexOf("/")+1);
		   String picName = originalAdd.substring(originalAdd.lastIndexOf("/")+1);
		    
		   return nonPicName+"10"+picName;
	   }
	   /**
	    * 获取文件大小
	    * @param size单位是B
	    * @return
	    */
	   public static String getFileSize(String size){
		   String fileSize = size + "B";//默认是B
		   if(isNullOrEmpty(size))
			   return fileSize ;
		   int temp = Integer.parseInt(size);
		   // Integer division truncates: 2097152 gives "2M", 2048 gives "2K" and 1536 gives "1K".
		   // A value of 1024 or less stays in bytes, such as "1024B", because the K branch needs
		   // more than 1024.
		   if(temp >= 1024*1024){
			   fileSize = (temp/(1024*1024)) + "M";
		   }else if(temp < 1024*1024 && temp > 1024){
			   fileSize = (temp/1024)+"K";
		   }
		   return fileSize;
	   }
	   
	   
	   public static boolean isMobiPhoneNum(String telNum)
	   {
			// Matches eleven digits: 13 then any digit, 15 then any digit but 4, or 18 then 0 or
			// 5–9, followed by eight more digits.
			String num = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

			Pattern p = Pattern.compile(num);
			Matcher m = p.matcher(telNum);
			return m.matches();
	   }
}
