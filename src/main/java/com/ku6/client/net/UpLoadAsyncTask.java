/*
 * Uploads one local file as the raw body of a single streamed HTTP POST to the entity's upload
 * URL, off the UI thread, and reports the outcome through CallBack. doInBackground writes the file
 * in chunks of up to 1024 bytes and publishes fractional progress to the dialog. Any response
 * other than 200, and any exception, counts as failure, and exceptions are also recorded through
 * Countly with the entity's ip, sid and vid. A Handler-posted runnable, armed around each write,
 * closes the streams and connection if that write stalls. onPostExecute dismisses the dialog and
 * calls one callback method.
 */
package com.ku6.client.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ku6.client.entity.GetUploadServerEntity;
import com.ku6.duanku.ui.dialog.CustomProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.count.android.api.Countly;

public class UpLoadAsyncTask extends AsyncTask<GetUploadServerEntity, Float, Integer> {

    private static final String USERAGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

    private static final int STATE_SUCCESS = 0;
    /**
     * onPostExecute treats only this value as failure; every other result leads to uploadSuccess.
     */
    private static final int STATE_FAIL = -1;

    private Context mContext;
    private HttpURLConnection httpConnection;
    private GetUploadServerEntity upLoadEntity;
    private boolean mShowMessage;
    private InputStream is;
    private OutputStream dos;
    private long uploadTotalBytes = 0;
    private CustomProgressDialog progressDialog;
    private CallBack mCallBack;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the task; that thread must have one, and the watchdog runnable runs on it.
     */
    private Handler mHandler = new Handler();

    public UpLoadAsyncTask(Context context, boolean isShowMessage,CallBack callBack,  CustomProgressDialog progressDialog) {
        mCallBack =callBack;
        mContext = context;
        mShowMessage = isShowMessage;
        this.progressDialog = progressDialog;
    }

    // Aborts a write that has stalled for too long by closing the streams and the connection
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
            if (httpConnection!=null)
            	httpConnection.disconnect();
        }
    };

    @Override
    protected void onPreExecute() {
        // progressDialog must be non-null whenever progress can be published, because
        // onProgressUpdate uses it without a check even when mShowMessage is false.
        if (mShowMessage) {
        	if (!progressDialog.isShowing()) {
				progressDialog.show();
        	}
        }
    }

    private volatile boolean isCanceled;

    @Override
    protected Integer doInBackground(GetUploadServerEntity... params) {
        int result = STATE_SUCCESS;
        int status = 0;

        upLoadEntity = params[0];

        try {
            URL url = new URL(upLoadEntity.getUploadFileUrl());

            File file = new File(upLoadEntity.getFilePath());

            httpConnection = (HttpURLConnection) url.openConnection();

            // Streams the body with exactly the file's length instead of buffering it in memory.
            // The int cast means a file longer than Integer.MAX_VALUE bytes wraps to a wrong
            // length.
            httpConnection.setFixedLengthStreamingMode((int) file.length());

            // Covers only connecting; no read timeout is set, and stalled writes are left to the
            // runnable posted in the loop below.
            httpConnection.setConnectTimeout(30000);

            httpConnection.setRequestMethod("POST");

            httpConnection.setDoOutput(true);

            httpConnection.setDoInput(true);
            httpConnection.setRequestProperty("Content-Type", "text/xml");

            httpConnection.setRequestProperty("User-Agent", USERAGENT);

            httpConnection.setRequestProperty("Content-Length", String.valueOf(file.length()));

            httpConnection.setRequestProperty("Connection", "Keep-Alive");

            httpConnection.setRequestProperty("Accept-Charset", "utf-8");

            is = new FileInputStream(file);

            dos = httpConnection.getOutputStream();
            byte[] buffer = new byte[1024];

            long fileSize = file.length();
            float progress = 0;
            int length = 0;

            while ((length = is.read(buffer)) != -1) {
                if (isCancelled())
                    break;

                uploadTotalBytes += length;
                // Arms the watchdog 30 seconds ahead of each write and removes it once the write
                // returns, so it fires only if a single write of at most 1024 bytes blocks that
                // long. If the write then throws, the catch below returns STATE_FAIL.
                mHandler.postDelayed(runnable, 30 * 1000);
                dos.write(buffer, 0, length);
                mHandler.removeCallbacks(runnable);
                // Example: for a 100,000-byte file the first chunk gives 1024/100000, about
                // 0.0102, and 1 percent is not published; after five chunks 5120/100000 is 0.0512,
                // 5 percent, which is published. A zero-byte file never enters the loop, so there
                // is no division by zero.
                progress = (float) uploadTotalBytes / (float) fileSize;

                if ((int) (progress * 100.0F) % 5 == 0) {
                	publishProgress(progress);
                }
            }
            dos.flush();
            // When the task is cancelled, the response code is not read and result stays
            // STATE_SUCCESS. The streams are then left to the close and disconnect below.
            if (!isCancelled())
            {
	            // Only exactly 200 counts as success; any other status, another 2xx included, sets
	            // STATE_FAIL.
	            status = httpConnection.getResponseCode();
	            if (status != 200) {
	                result = STATE_FAIL;
	            }
	            dos.close();
	            is.close();
            }

        } catch (Exception e) {
        	// Collects the stack trace of the exception and of each cause in its chain into one
        	// string before logging it.
        	final Writer traces = new StringWriter();
        	final PrintWriter printWriter = new PrintWriter(traces);
        	e.printStackTrace(printWriter);
        	Throwable rootCause = e.getCause();
        	while (rootCause != null) {
        		rootCause.printStackTrace(printWriter);
        		rootCause = rootCause.getCause();
        	}
        	printWriter.close();
        	String errorLog = "ip=" + upLoadEntity.getIP() + ";sid="
					+ upLoadEntity.getSid() + ";vid=" + upLoadEntity.getVid()
					+ ";\n" + traces.toString();
        	// Single quotes in the log are replaced with double quotes before the event is
        	// recorded.
        	Countly.sharedInstance(mContext).recordEvent(
        			"event_upload_error_log",
        			errorLog.replaceAll("'", "\""));
            e.printStackTrace();
            result = STATE_FAIL;
        }
        // The file and the connection are closed on success, on failure and on the cancelled path.
        try {
            // Closing again after the close in the success path has no effect, as the Closeable
            // contract requires.
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (httpConnection!=null)
        	httpConnection.disconnect();
        return result;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
   		// values[0] is the uploaded fraction, from 0 to 1, not a percentage.
   		progressDialog.updateProgressBar(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == STATE_FAIL) {
            mCallBack.uploadFail();
        }
        else {
        	mCallBack.uploadSuccess();
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected void onCancelled() {
    	// AsyncTask calls onCancelled instead of onPostExecute, so neither uploadSuccess nor
    	// uploadFail runs for a cancelled task.
    	isCanceled = true;
    	super.onCancelled();
    }
    
    /**
     * Both methods are called from onPostExecute on the UI thread, once per task that is not
     * cancelled.
     */
    public interface CallBack
    {
    	void uploadSuccess();
    	
    	void uploadFail();
    }
}
