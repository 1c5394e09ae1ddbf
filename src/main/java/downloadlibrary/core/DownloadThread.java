/*
 * Downloads one byte range of a URL, or the whole resource, into a local file, reporting each
 * chunk and the final outcome to a listener tagged with this thread's index. Start and end both 0
 * select whole-file mode, which sends no Range header. On a 206 reply run writes at startPos
 * through RandomAccessFile; on a 200 reply it rewrites the file from offset 0. Other threads stop
 * the copy loop by raising the volatile pause, cancel or error flags, and the status queries read
 * the mStatus that run sets.
 */
package downloadlibrary.core;

import downloadlibrary.entities.DownloadEntry;
import downloadlibrary.utilities.Constants;
import downloadlibrary.utilities.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread implements Runnable {

    /**
     * Set only by run: downloading at the start, then pause, cancel, error or complete. It is null
     * before run starts, so every status query returns false until then.
     */
    private  DownloadEntry.DownloadStatus mStatus;
    /**
     * 下载链接地址
     */
    private final String url;
    /**
     * 开始位置
     */
    private final int startPos;
    /**
     * 结束位置
     */
    private final int endPos;
    /**
     * 是否暂停下载
     */
    private volatile boolean isPaused;
    /**
     * 是否取消下载
     */
    private volatile boolean isCancel;

    /**
     * 是否出错停止下载
     */
    private volatile boolean isError;

    /**
     * 报告下载进度监听器
     */
    private final DownloadListener listener;
    /**
     * 当前线程的ID
     */
    private final int index;
    /**
     * 是否是单线程下载
     */
    private boolean isSingleDownload;
    /**
     * Length reported by the connection for this reply, which for a 206 is the range length, or -1
     * when unknown; stays 0 until run gets a response.
     */
    private int contentLength = 0;


    private final File file;

    public DownloadThread(String url, File file, int index, int startPos, int endPos,
                          DownloadListener listener) {
        this.url = url;
        this.startPos = startPos;
        this.endPos = endPos;
        this.listener = listener;
        this.index = index;
        // A range of exactly the first byte, 0 to 0, is also treated as whole-file mode.
        if (startPos == 0 && endPos == 0) {
            isSingleDownload = true;
        }
        this.file = file;
    }

    public boolean isRunning() {
        if(mStatus==DownloadEntry.DownloadStatus.downloading){
            return true;
        }
        return false;
    }
    public int getContentLength() {
        return contentLength;
    }
    @Override
    public void run() {

        HttpURLConnection connection = null;
        RandomAccessFile raf = null;
        FileOutputStream fos = null;
        mStatus=DownloadEntry.DownloadStatus.downloading;
        try {
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setRequestMethod("GET");

            if (!isSingleDownload) {
                // HTTP ranges are inclusive, so startPos 0 and endPos 1023 request 1024 bytes.
                connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
            }

            connection.setConnectTimeout(Constants.CONNECT_TIME);
            connection.setReadTimeout(Constants.READ_TIME);

            int responseCode = connection.getResponseCode();
            contentLength = connection.getContentLength();
            // 206 means the server honoured the Range. Writing from startPos lets several threads
            // fill disjoint parts of the same file.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                Trace.e("1111112222");
                Trace.e("file====" + file);
                raf = new RandomAccessFile(file, "rw");
                Trace.e("11888812222");
                raf.seek(startPos);
                Trace.e("1188889999912222");
                InputStream is = connection.getInputStream();
                byte[] buffer = new byte[2048];
                int len;
                // The read happens before the flags are tested. When a flag is seen, the chunk
                // just read, up to 2048 bytes, is dropped unwritten and unreported.
                while ((len = is.read(buffer)) != -1 && !isPaused && !isCancel && !isError) {
                    raf.write(buffer, 0, len);
                    listener.onProgressChanged(index, len);
                }
                raf.close();
                is.close();
            }
            else if (responseCode == HttpURLConnection.HTTP_OK) {
                fos = new FileOutputStream(file);
                InputStream is = connection.getInputStream();
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) != -1 && !isPaused && !isCancel && !isError) {
                    fos.write(buffer, 0, len);
                  listener.onProgressChanged(index, len);
                }
                fos.close();
                is.close();
            }  else {
                // Other codes end the thread before any file is opened; the return still runs the
                // finally block, which disconnects.
                mStatus=DownloadEntry.DownloadStatus.error;
                listener.onDownloadError(index, "server error " + responseCode);
                return;
            }
            // Pause takes precedence over cancel, and cancel over error, when several flags are
            // set. With no flag set the loop ended because the stream reached its end, so the part
            // is complete.
            if (isPaused) {
                 // 下载已暂停
                mStatus=DownloadEntry.DownloadStatus.pause;
                listener.onDownloadPaused(index);
            } else if (isCancel) {
                // 下载已经取消
                mStatus=DownloadEntry.DownloadStatus.cancel;
                listener.onDownloadCanceled(index);
            } else if (isError) {
                // 下载已经出错结束
                mStatus=DownloadEntry.DownloadStatus.error;
                listener.onDownloadError(index, "cancel manually by error");
            } else {
                mStatus=DownloadEntry.DownloadStatus.complete;
                // 下载完成
                listener.onDownloadCompleted(index);
            }

        } catch (IOException e) {
            // A stream failure while pausing or cancelling is reported as that outcome. isError is
            // not checked here, so an error stop that throws reports the exception's message
            // instead.
            if (isPaused) {
                mStatus=DownloadEntry.DownloadStatus.pause;
                // 下载已暂停
                listener.onDownloadPaused(index);
            } else if (isCancel) {
                mStatus=DownloadEntry.DownloadStatus.cancel;
                // 下载已经取消
                listener.onDownloadCanceled(index);
            } else {
                mStatus=DownloadEntry.DownloadStatus.error;
                // 下载出错
                listener.onDownloadError(index, e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // A read or write that fails part way still closes the file; disconnect closes the stream.
            try {
                if (raf != null) raf.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                Trace.e("connection");
                connection.disconnect();
            }
        }
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Only raises the flag. run sees it at the next loop check and reports onDownloadPaused;
        // isPaused stays false until then.
        isPaused = true;
    }

    public boolean isPaused() {
        // Returns true for a completed part as well as a paused one.
        if(mStatus==DownloadEntry.DownloadStatus.pause||mStatus==DownloadEntry.DownloadStatus.complete){
            return true;
        }
        return false;
    }

    public void cancel() {
        isCancel = true;
    }

    public boolean isCancel() {
        // Returns true for a completed part as well as a cancelled one.
        if(mStatus==DownloadEntry.DownloadStatus.cancel||mStatus==DownloadEntry.DownloadStatus.complete){
            return true;
        }
        return false;
    }

    public boolean isError() {
        if(mStatus==DownloadEntry.DownloadStatus.error){
            return true;
        }
        return false;
    }

    /**
     * Stops the loop like cancel, but run then reports onDownloadError with a fixed message,
     * unless pause or cancel is also set.
     */
    public void cancelByError() {
        isError = true;
    }
    public boolean isCompleted() {
        if(mStatus == DownloadEntry.DownloadStatus.complete ){
            return true;
        }
        return false;
    }

    /**
     * len is the byte count of one chunk, not a running total, so a receiver adds it up per index
     * to get progress.
     */
    interface DownloadListener {
        void onProgressChanged(int threadindex, int len);
        void onDownloadCompleted(int threadindex);
        void onDownloadPaused(int threadindex);
        void onDownloadCanceled(int threadindex);
        void onDownloadError(int threadindex, String errorMsg);
    }
}
