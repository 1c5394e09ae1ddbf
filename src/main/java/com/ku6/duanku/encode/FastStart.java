/*
 * Loads the native faststart library, falling back to an absolute path, and exposes one call that
 * reads in_file and writes out_file.
 */
package com.ku6.duanku.encode;

public class FastStart {
	static {
		try{
			System.loadLibrary("faststart");
		}
		catch(UnsatisfiedLinkError e) {
			System.load("/data/data/com.ku6.duanku/lib/libfaststart.so");
		    
		}
	}
	
	public native int faststart(String in_file, String out_file);
}
