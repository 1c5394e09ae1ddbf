/*
 * Locates the primary external storage and reads or writes whole text files in the app's data
 * folder on it. getSDCardDir returns the storage root only when isSDCardExist reports it mounted
 * and it has at least 100 free blocks; otherwise it returns null, which every path helper passes
 * on, and isFileExist then answers false. getFileDir creates the folder and an empty file on
 * demand, and writeSDCardData and readSDCardData pair it with writeData and readData so callers
 * name only a file inside the data folder.
 */
package com.ku6.duanku.util;

import android.annotation.TargetApi;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class SDCardUtil {
	static final String TAG="SDCardUtil";
	public static final String dataDir="/duanku/";
	public static final String logDir="/duanku/log/";
	/**
	 * Only MEDIA_MOUNTED counts, so storage that is mounted read-only is reported as absent.
	 */
	public static boolean isSDCardExist(){
		boolean issdcardExist = false;
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			issdcardExist=true;
		}
		return issdcardExist;
	}
	/**
	 * 获得SDCard存在的目录
	 * @return 返回SDCard存在的目录
	 */
	@TargetApi(18)
	private static String getSDCardDir(){
		String sdCardDirString = null;
		if (isSDCardExist()) {
			File sdCardDir=Environment.getExternalStorageDirectory();
			  sdCardDirString = sdCardDir.getAbsolutePath();
			  StatFs sf = new StatFs(sdCardDirString);
				long availableBlockLong  = sf.getAvailableBlocksLong();
				// The limit counts blocks, not bytes: with 4096-byte blocks, 100 blocks is 400
				// KiB, and anything less makes every path helper treat storage as unavailable.
				if (availableBlockLong < 100) {
					sdCardDirString = null;
				}
		}
		return sdCardDirString;
	}
	@TargetApi(18)
	public static long getAvailableSDCard(){
		if (isSDCardExist()) {
			File sdCardDir=Environment.getExternalStorageDirectory();
			String sdCardDirString = sdCardDir.getAbsolutePath();
			StatFs sf = new StatFs(sdCardDirString);
			long blockSize  = sf.getBlockSizeLong();
			long availableBlockLong  = sf.getAvailableBlocksLong();
			// The multiplication runs before the division in long arithmetic, so no partial KiB is
			// lost; for example, 5000 blocks of 4096 bytes give 20480000 / 1024 = 20000 KiB.
			long blockcontent = availableBlockLong * blockSize /1024;
			// Anything under 10240 KiB (10 MiB) is reported as 0, the same value as unmounted
			// storage, so callers cannot tell the two apart.
			if (blockcontent < 1024 * 10) {
				blockcontent = 0;
			}
			return blockcontent;
		}else{
			return 0;
		}
	}
	/**
	 * Joins the root, dataDir and fName by plain concatenation. Only the dataDir folder is
	 * created, and exceptions are printed rather than thrown.
	 */
	public static File getFileDir(String fName){
		File file = null;
		try {
			String sdCardDirString = getSDCardDir();
			if (sdCardDirString == null) {
				return null;
			}
			  sdCardDirString += dataDir;
			  File dirfile = new File(sdCardDirString);
 	              	if(!dirfile.exists()){  
 	              		dirfile.mkdirs();  
 	              	} 
 	              if (dirfile != null) {
 	            	sdCardDirString += fName;
					 file = new File(sdCardDirString);
				}
 	              if(!file.exists()){  
 	            	 file.createNewFile();
 	            	 LogUtil.i(TAG, file.toString());
 	            	 Runtime.getRuntime().exec("chmod 777 "+sdCardDirString);
 	              } 
 	              LogUtil.d(TAG, "SDCard:write to file:"+file.toString());
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return file;
	}
	/**
	 * Follows the same steps with dir in place of dataDir, so dir must begin and end with "/", as
	 * logDir does; for example, logDir + "a.txt" gives root/duanku/log/a.txt.
	 */
	public static File getFileDir(String dir,String fName){
		File file = null;
		try {
			String sdCardDirString = getSDCardDir();
			if (sdCardDirString == null) {
				return null;
			}
			  sdCardDirString += dir;
			  File dirfile = new File(sdCardDirString);
 	              	if(!dirfile.exists()){  
 	              		dirfile.mkdirs();  
 	              	} 
 	              if (dirfile != null) {
 	            	sdCardDirString += fName;
					 file = new File(sdCardDirString);
				}
 	              if(!file.exists()){  
 	            	 file.createNewFile();
 	            	 LogUtil.i(TAG, file.toString());
 	            	 Runtime.getRuntime().exec("chmod 777 "+sdCardDirString);
 	              } 
 	              LogUtil.d(TAG, "SDCard:write to file:"+file.toString());
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return file;
	}
	/**
	 * Returns the data folder path with its trailing slash, ready for a file name to be appended,
	 * and does not create the folder.
	 */
	public static String getDuankuSDCardDir(){
		String dirString = null;
		try {
			String sdCardDirString = getSDCardDir();
			if (sdCardDirString != null) {
			    dirString = sdCardDirString+dataDir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return dirString;
	}
	public static String getPhotoDir(){
		String dirString = null;
		try {
			String sdCardDirString = getSDCardDir();
			if (sdCardDirString != null) {
				dirString = sdCardDirString + "/DCIM/Camera/";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirString;
	}

	/**
	 * 读取本地的JSON文件转换为String
	 * @param fileName 指定读取的文件路径
	 * @return String<br> 文件为null时返回空串
	 */
	public static String readData(File fileName) throws Exception{
	       String jsondata = "";
	       BufferedReader reader = null;
	       try {
	           // A File argument selects StringUtil.isNull(Object), which checks only for null, so
	           // a null file yields "".
	           if (StringUtil.isNull(fileName)) {
	        	   return jsondata;
			   }
	           reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
	           StringBuffer sbf = new StringBuffer();
	           // readLine drops line terminators and none are added back, so "a\nb" comes back as
	           // "ab". The reader decodes with the platform default charset.
	           while (reader != null) {
		            String data = reader.readLine();
		            if (data == null) {
						break;
					}
		            sbf.append(data);              
	           }
	           jsondata = sbf.toString();
	       } catch (Exception e) {
			e.printStackTrace();
			throw e;
		   }finally{
			   try {
				   if (reader != null) {
					   reader.close();
				   }
			   } catch (Exception e) {
				   throw e;
			   }
		   }

	       return jsondata;
	   }

	/**
	 * 写入字符串到到本地的文件
	 * @param data 将要写入的数据传递进来
	 * @param fileName 指定写入的文件路径
	 */
	public static void writeData(String data,File fileName) throws Exception{
		BufferedWriter writer = null;
		try {
			// data goes to the String overload, so null, "", "null" and " " are all skipped and
			// the file keeps its old content.
			if (StringUtil.isNull(fileName) || StringUtil.isNull(data)) {
				return;
			}
			// PrintWriter on a File truncates it first, so each call replaces the whole file
			// rather than appending to it.
			writer = new BufferedWriter(new PrintWriter(fileName));
			writer.write(data);
			writer.flush();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
	}
	/**
	 * Checks dataDir plus fileName without creating anything, unlike getFileDir. It also answers
	 * false when storage is missing or has under 100 free blocks.
	 */
	public static boolean isFileExist(String fileName){
		boolean fileExists = false;
		String sdCardDirString = null;
		if (isSDCardExist()) {
			File file = null;
			sdCardDirString = getSDCardDir();
			
			if (sdCardDirString != null) {
				sdCardDirString += dataDir;
				  File dirfile = new File(sdCardDirString);
	 	              	if(dirfile.exists()){  
	 	              		if (dirfile != null) {
				            	 sdCardDirString += fileName;
								 file = new File(sdCardDirString);
							}
							if (file.exists()) {
								fileExists = true;	
							}
	 	              	}
				
			}
		}
		return fileExists;
	}
	public static void writeSDCardData(String data, String file){
		if (isSDCardExist()) {
			try {
				File sdDir = getFileDir(file);
				// getFileDir returns null when storage is unusable, and writeData then returns
				// without writing.
				writeData(data, sdDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static String readSDCardData(String fileDir) throws Exception {
		try {
			// getFileDir creates a missing file, so reading a new name returns "" and leaves an
			// empty file behind.
			File sdDir = getFileDir(fileDir);
			return readData(sdDir);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
