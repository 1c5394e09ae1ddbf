/*
 * Java binding to a native video encoder. Its library is loaded by name, or from an absolute path
 * in the app's data directory when that lookup fails. Release and encode take an int handle, and
 * encode passes one Bitmap with its timestamp in milliseconds.
 */
package com.ku6.duanku.encode;

import android.graphics.Bitmap;

public class DuankuEncoder {
	static {
		try{
			System.loadLibrary("test-runtime");
		}
		catch(UnsatisfiedLinkError e) {
			System.load("/data/data/com.ku6.duanku/lib/libtest-runtime.so");			
		}
	}
	
	public native String  stringFromJNI();

    public native String  unimplementedStringFromJNI();
    
    public native int DuankuEncoderInit(String music, String output, int width, int height, int fps, int videoBitRate, int audio, int audioBitRate, int fadeIn, int fadeOut, int flag);
    
    public native int DuankuEncoderRelease(int handle);
    
    public native int DuankuEncoderEncode(int handle, Bitmap in_bitmap, int pts_in_ms, int specialEffectType);
}
