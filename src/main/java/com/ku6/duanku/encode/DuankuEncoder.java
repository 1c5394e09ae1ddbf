package com.ku6.duanku.encode;

import android.graphics.Bitmap;

public class DuankuEncoder {
	static {
		// If the library path lookup fails, the library is loaded from the app's data directory.
		// If that also fails, the error escapes class initialization and the native methods cannot
		// be used.
		try{
			System.loadLibrary("test-runtime");
		}
		catch(UnsatisfiedLinkError e) {
			System.load("/data/data/com.ku6.duanku/lib/libtest-runtime.so");			
		}
	}
	
	public native String  stringFromJNI();

    public native String  unimplementedStringFromJNI();
    
    public native int DuankuEncoderInit(String profile, String output, int frascale_size, int orientation, int idr_frame_interval, int source_shift_x, int source_shift_y, int genCfg, int memoryAllocStrategy, int memoryAllocSize, int debug_shav_type);
    
    public native int DuankuEncoderRelease(int handle);
    
    public native int DuankuEncoderEncode(int handle, Bitmap in_bitmap, int pts_in_ms, int specialEffectType);
}
