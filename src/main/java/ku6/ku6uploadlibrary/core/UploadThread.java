/*
 * Uploads one local file, from a byte offset to its end, as a series of POST requests of up to 1
 * MB each. Every request carries a Content-Range header and the entry's cookie. Progress is
 * reported through UploadListener for each accepted chunk, and the run ends by reporting one of
 * paused, canceled, error or completed. Pause, cancel and cancelByError only set volatile flags
 * that the loop reads after each file read. A stop request therefore takes effect between chunks,
 * not in the middle of a request.
 */
package ku6.ku6uploadlibrary.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ku6.ku6uploadlibrary.entities.UploadEntry;
import ku6.ku6uploadlibrary.utilities.Trace;

public class UploadThread implements Runnable {
    private final String url;

    private final long endPos;

    private final String cookie;

    private final UploadListener listener;

    private final int index;

    private final File file;

    private boolean isSingleUpload;

    private OutputStream dos;

    private InputStream is;

    /**
     * Offset of the next byte to send; it advances only after the server answers 200, so it marks
     * the end of what was accepted.
     */
    private long startPos;

    private volatile boolean isPaused;

    private volatile boolean isCancel;

    private volatile boolean isError;

    /**
     * Null until run starts, then uploading until a final state is set; isRunning and the other
     * queries read it.
     */
    private UploadEntry.UploadStatus mStatus;

    interface UploadListener {


        void onProgressChanged(int index, int size);

        void onUploadCompleted(int index);

        void onUploadError(int index, String msg);

        void onUploadPaused(int index);

        void onUploadCanceled(int index);

    }
    private static final String USERAGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

    public UploadThread(UploadEntry  entry, File file, int index, long startPos, long endPos, UploadListener listener) {
        this.url = entry.url;
        this.startPos = startPos;
        Trace.e("startPos==" + startPos);
        this.endPos = endPos;
        this.cookie = entry.Cookie;
        this.listener = listener;
        this.index = index;
        if (startPos == 0 && endPos == 0) {
            isSingleUpload = true;
        }

        this.file = file;


    }

    public void run() {

        mStatus = UploadEntry.UploadStatus.uploading;
        try {
            is = new FileInputStream(file);
            // Positions the stream at the resume offset given by the task.
            is.skip(startPos);
            long totallen = file.length();

            // 每次请求上传 1MB
            byte[] buffer = new byte[1024 * 1024];
            while (true) {

                int bufferLength = 0;
                bufferLength = is.read(buffer);
                // Flags are checked after the read, so a stop request that arrives while a chunk
                // is being sent lets that chunk finish first.
                if (bufferLength != -1 && !isPaused && !isCancel && !isError) {

                    HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoOutput(true);
                    httpConnection.setDoInput(true);
                    httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    httpConnection.setRequestProperty("User-Agent", USERAGENT);
                    httpConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpConnection.setRequestProperty("Accept-Charset", "utf-8");
                    httpConnection.setRequestProperty("Cookie", cookie);
                    Trace.e("startPos11111[=" + startPos);
                    // Example: a 2,500,000-byte file sent from 0 gives bytes 0-1048575/2500000,
                    // then 1048576-2097151/2500000, then 2097152-2499999/2500000.
                    httpConnection.setRequestProperty("Content-Range", "bytes " + startPos + "-" + (startPos + bufferLength - 1) + "/" + totallen);
                    dos = httpConnection.getOutputStream();
                    dos.write(buffer, 0, bufferLength);
                    dos.flush();
                    dos.close();
                    // getResponseCode waits for the server's answer, so each chunk is confirmed
                    // before the next one is read.
                    int code = httpConnection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        mStatus = UploadEntry.UploadStatus.error;
                        listener.onUploadError(index, "server error " + code);
                        return;
                    }
                    if (code == HttpURLConnection.HTTP_OK) {
                        // Progress counts only bytes the server accepted, so a resume starts after
                        // the last confirmed chunk.
                        startPos += bufferLength;
                        listener.onProgressChanged(index, bufferLength);
                    }
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                } else break;
                try {
                    // A short pause between chunks; an interrupt is logged and the loop carries
                    // on.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // After the loop, pause wins over cancel and cancel over error. With no flag set, the
            // file was read to the end and the upload is complete; an empty file sends no request
            // and completes at once.
            if (isPaused) {
                mStatus = UploadEntry.UploadStatus.pause;
                listener.onUploadPaused(index);
            } else if (isCancel) {
                mStatus = UploadEntry.UploadStatus.cancel;
                listener.onUploadCanceled(index);
            } else if (isError) {
                mStatus = UploadEntry.UploadStatus.error;
                listener.onUploadError(index,"cancel manually by error");
            } else {
                mStatus = UploadEntry.UploadStatus.complete;
                listener.onUploadCompleted(index);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception during a requested pause or cancel is reported as that stop rather than
            // an error. cancelByError is not checked here, so it still ends as an error.
            if (isPaused) {
                mStatus = UploadEntry.UploadStatus.pause;
                listener.onUploadPaused(index);
            } else if (isCancel) {
                mStatus = UploadEntry.UploadStatus.cancel;
                listener.onUploadCanceled(index);
            } else {
                mStatus = UploadEntry.UploadStatus.error;
                listener.onUploadError(index, e.getMessage());
            }

        } finally {
            // Every way out, the return on a failed chunk included, closes the file.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        // Before run has started, mStatus is null, so a worker still waiting in the executor is
        // not counted as running.
        return mStatus == UploadEntry.UploadStatus.uploading;
    }

    public void pause() {
        isPaused = true;
    }
    public boolean isPaused() {
        return mStatus == UploadEntry.UploadStatus.pause || mStatus == UploadEntry.UploadStatus.complete;
    }
    public void cancel() {
        isCancel = true;
    }
    public boolean isCancel() {
        return mStatus == UploadEntry.UploadStatus.cancel || mStatus == UploadEntry.UploadStatus.complete;
    }

    public boolean isError() {
        return mStatus ==  UploadEntry.UploadStatus.error;
    }

    public void cancelByError() {
        // UploadTask calls this when another worker has failed; this worker then ends through
        // onUploadError.
        isError = true;
    }
    public boolean isCompleted() {
        return mStatus == UploadEntry.UploadStatus.complete;
    }



}
