/*
 * Uploads a local file with an HTTP PUT to the URL held in a GetUploadServerEntity and reports the
 * outcome through CallBack on the main thread. The body is streamed in 1 KB chunks in fixed-length
 * mode. Before each chunk is written, a watchdog is scheduled 30 seconds out and it is removed
 * once the write returns. If a write stalls that long, the watchdog closes the streams and drops
 * the connection, which ends the blocked write with an exception. Only an HTTP 200 response counts
 * as success.
 */
package com.ku6.client.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ku6.client.entity.GetUploadServerEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUpLoadAsyncTask extends
		AsyncTask<GetUploadServerEntity, Long, Integer> {
	private long uploadTotalBytes = 0;
	private static final int STATE_SUCCESS = 0;
	private static final int STATE_FAIL = -1;
	private CallBack mCallBack;
	/**
	 * Created at construction, so the watchdog runs on that thread's looper rather than the upload
	 * thread. That is what lets it close the streams while a write is blocked.
	 */
	private Handler mHandler = new Handler();
	// 写入超时后关闭流并断开连接
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (dos != null)
					dos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpConnection != null)
				httpConnection.disconnect();
		}
	};
	private volatile boolean isCanceled;
	private static final String USERAGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
	private InputStream is;
	private OutputStream dos;
	private Context mContext;
	private GetUploadServerEntity upLoadEntity;
	private HttpURLConnection httpConnection;

	public ImageUpLoadAsyncTask(Context context, CallBack callBack) {
		super();
		this.mCallBack = callBack;
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(GetUploadServerEntity... params) {
		upLoadEntity = params[0];
		int state = STATE_SUCCESS;
		URL url = null;
		File imagefile = null;
		try {
			url = new URL(upLoadEntity.getUploadFileUrl());
			imagefile = new File(upLoadEntity.getFilePath());
			httpConnection = (HttpURLConnection) url.openConnection();
			// Fixed-length mode sends exactly the file's length, so every byte must be written
			// before the response code is read.
			httpConnection.setFixedLengthStreamingMode((int) imagefile.length());
			httpConnection.setConnectTimeout(30 * 1000);
			httpConnection.setRequestMethod("PUT");
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setRequestProperty("Content-Type", "text/xml");
			httpConnection.setRequestProperty("User-Agent", USERAGENT);
			httpConnection.setRequestProperty("Content-Length",
					String.valueOf(imagefile.length()));
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			httpConnection.setRequestProperty("Accept-Charset", "utf-8");
			is = new FileInputStream(imagefile);
			dos = httpConnection.getOutputStream();
			int readLength = 0;
			byte[] buffer = new byte[1024];
			while ((readLength = is.read(buffer)) != -1) {
				if (isCancelled())
					break;
				uploadTotalBytes += readLength;
				// Rescheduled around every chunk, so the 30-second limit applies to each write on
				// its own, not to the whole upload.
				mHandler.postDelayed(runnable, 30 * 1000);
				dos.write(buffer, 0, readLength);
				mHandler.removeCallbacks(runnable);
			}
			dos.flush();
			// A cancelled upload skips reading the response code. AsyncTask calls onCancelled
			// instead of onPostExecute for a cancelled task, so neither callback method fires.
			if (!isCancelled()) {
				int code = httpConnection.getResponseCode();
				if (code == 200) {
					state = STATE_SUCCESS;
				} else {
					state = STATE_FAIL;
				}
				dos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = STATE_FAIL;
		}
		// Closes the input stream again here so it is released on the error and cancel paths as
		// well.
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
		return state;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only STATE_FAIL maps to uploadFail; every other state is reported as success.
		if (result == STATE_FAIL) {
			mCallBack.uploadFail();
		} else {
			mCallBack.uploadSuccess();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		isCanceled = true;
		super.onCancelled();
	}

	public interface CallBack {
		public void uploadSuccess();

		public void uploadFail();
	}
}
