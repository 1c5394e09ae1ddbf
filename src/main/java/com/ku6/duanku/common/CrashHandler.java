/*
 * Installs itself as the process-wide uncaught exception handler, writes each crash's package,
 * thread name and stack trace to a timestamped file, and then hands the crash on. init must have
 * run before a crash, because uncaughtException reads the context it stores.
 */
package com.ku6.duanku.common;

import android.content.Context;

import com.ku6.duanku.util.DateUtil;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SDCardUtil;

import java.io.File;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把异常写到 SD 卡 /duanku/log/ 下，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 可重复调用，只在第一次时接管默认处理器
	 */
	public synchronized void init(Context ctx) {
		mContext = ctx;
		// Skipping when already installed keeps the saved previous handler from being this one,
		// which would make it call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File file = SDCardUtil.getFileDir(SDCardUtil.logDir,
					"crash-" + DateUtil.parseLongByFormat("yyyyMMddHHmmss", System.currentTimeMillis()) + ".log");
			if (file != null) {
				PrintWriter writer = new PrintWriter(file);
				writer.println(mContext.getPackageName() + " " + thread.getName());
				ex.printStackTrace(writer);
				writer.close();
			}
		} catch (Exception e) {
			// A failure while writing the file is only logged, so the crash still reaches the step
			// below.
			LogUtil.e(TAG, "uncaughtException--->" + e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler, the process is ended directly.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
