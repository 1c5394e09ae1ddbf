/*
 * Drives one entry's upload by submitting UploadThread workers to the shared executor and folding
 * their per-worker callbacks into one status for the entry. That status goes to the service's
 * Handler as a Message carrying the entry itself. start submits one worker, which resumes from the
 * byte count stored under key 0 of entry.ranges. Worker callbacks are synchronized, so the
 * per-worker status array and the entry's counters change one worker at a time. The entry-wide
 * pause, cancel, error or complete message is sent only after the last worker has stopped.
 */
package ku6.ku6uploadlibrary.core;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import ku6.ku6uploadlibrary.entities.UploadEntry;
import ku6.ku6uploadlibrary.utilities.Trace;

public class UploadTask implements ConnectThread.ConnectListener, UploadThread.UploadListener {

    private final Handler mHandler;
    private final ExecutorService executors;
    private final UploadEntry entry;

    public UploadTask(UploadEntry entry, Handler mHandler, ExecutorService executors) {
        this.entry = entry;
        this.mHandler = mHandler;
        this.executors = executors;
        // entry.name is used as the path of the local file to send.
        destFile = new File(entry.name);
    }

    private ConnectThread mconnectThread;

    private UploadThread[] mUploadThreads;

    /**
     * Final state of each worker, indexed like mUploadThreads; the synchronized callbacks check it
     * to decide when the whole entry has stopped.
     */
    private UploadEntry.UploadStatus[] mUploadStatus;

    private int tmpDivide;

    /**
     * Time of the last progress message, used to send at most about one per second.
     */
    private long mlast = 0;

    /**
     * Set before the workers are told to stop, so onError can tell a failure caused by pause or
     * cancel from a real one.
     */
    private volatile boolean isPaused;
    private volatile boolean isCanceled;

    private File destFile;

    public void pause() {
        isPaused = true;
        if (mUploadThreads != null && mUploadThreads.length > 0) {
            for (int i = 0; i < mUploadThreads.length; i++) {
                // Only workers already inside run are flagged, because isRunning stays false until
                // run sets the uploading status. A flagged worker stops after the chunk it is
                // sending.
                if (mUploadThreads[i] != null && mUploadThreads[i].isRunning()) {
                    mUploadThreads[i].pause();
                }
            }
        }
    }

    public void cancel() {
        isCanceled = true;
        if (mUploadThreads != null && mUploadThreads.length > 0) {

            for (int i = 0; i < mUploadThreads.length; i++) {
                if (mUploadThreads[i].isRunning() && mUploadThreads[i] != null)
                    mUploadThreads[i].cancel();
            }

        }


    }

    public void resume() {

    }

    public void start() {
        startUpload();
    }

    private void startUpload() {
        startSingleUpload();
    }

    private void notifyUpdate(final UploadEntry entry, final int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        // The entry object itself travels in the message, not a copy, and the Handler reads it on
        // the service's thread.
        msg.obj = entry;
        mHandler.sendMessage(msg);
    }


    @Override
    public synchronized void onConnected(boolean isSupportRange, final int totalLength) {
        entry.isSupportRange = isSupportRange;
        entry.totalLength = totalLength;
        startUpload();
    }

    /**
     * 单线程下载
     */
    private void startSingleUpload() {
        entry.status = UploadEntry.UploadStatus.uploading;
        // The total is the local file's size, so the completion check compares the bytes sent with
        // the file on disk.
        entry.totalLength = destFile.length();
        notifyUpdate(entry, UploadService.NOTIFICATION_UPLOADING);
        long startPos = 0;
        HashMap<Integer, Integer> ranges = entry.ranges;
        if (ranges == null) {
            ranges = new HashMap<Integer, Integer>();
            // A fresh entry starts at offset 0. On resume, the stored count is the number of bytes
            // the server already answered 200 for.
            ranges.put(0, 0);
            entry.ranges = ranges;
        }
        startPos += entry.ranges.get(0);
        mUploadThreads = new UploadThread[1];
        mUploadStatus = new UploadEntry.UploadStatus[1];
        // The worker sends from startPos to the end of the file.
        mUploadThreads[0] = new UploadThread(entry, destFile, 0, startPos, 0, this);

        executors.execute(mUploadThreads[0]);
    }

    /***
     * 多线程下载
     */
    private void startMultiUpload() {
        Trace.e("startMultiUpload");
        entry.status = UploadEntry.UploadStatus.uploading;
        notifyUpdate(entry, UploadService.NOTIFICATION_UPLOADING);
        int block = (int) entry.totalLength / 3;

        HashMap<Integer, Integer> ranges = entry.ranges;
        if (ranges == null) {
            ranges = new HashMap<Integer, Integer>();
            for (int i = 0; i < 3; i++) {
                ranges.put(i, 0);
            }
            entry.ranges = ranges;
        }

        mUploadThreads = new UploadThread[3];
        mUploadStatus = new UploadEntry.UploadStatus[3];

        for (int i = 0; i < 3; i++) {
            long startPos = block * i + ranges.get(i);
            long endPos;
            if (i == 3 - 1) {
                endPos = entry.totalLength;
            } else {
                endPos = block * (i + 1) - 1;
            }
            if (startPos < endPos) {
                mUploadThreads[i] = new UploadThread(entry, destFile, i, startPos, endPos, this);
                mUploadStatus[i] = UploadEntry.UploadStatus.uploading;
                executors.execute(mUploadThreads[i]);
            } else {
                mUploadStatus[i] = UploadEntry.UploadStatus.complete;
            }

        }

    }


    @Override
    public synchronized void onError(String message) {

        // A failure that follows a pause or cancel request is reported as that pause or cancel,
        // not as an error.
        if (isPaused || isCanceled) {
            entry.status = isPaused ? UploadEntry.UploadStatus.pause : UploadEntry.UploadStatus.cancel;
            notifyUpdate(entry, UploadService.NOTIFICATION_PAUSED_OR_CANCELED);
        } else {
            entry.status = UploadEntry.UploadStatus.error;
            entry.errorReason = message;
            notifyUpdate(entry, UploadService.NOTIFICATION_ERROR);
        }

    }

    @Override
    public synchronized void onProgressChanged(int index, int progress) {
        // Example: after two 1 MB chunks, ranges[0] and currentLength both hold 2097152, and a
        // later resume starts at that offset. Progress messages are throttled, but the final
        // status still gets its own message.
        int range = entry.ranges.get(index) + progress;
        entry.ranges.put(index, range);
        entry.currentLength = entry.currentLength + progress;
        long stamp = System.currentTimeMillis();
        if (stamp - mlast > 1000) {
            mlast = stamp;
            notifyUpdate(entry, UploadService.NOTIFICATION_UPDATING);
        }
    }

    @Override
    public synchronized void onUploadCompleted(int index) {
        mUploadStatus[index] = UploadEntry.UploadStatus.complete;
        for (int i = 0; i < mUploadStatus.length; i++) {
            if (mUploadStatus[i] != UploadEntry.UploadStatus.complete) {
                return;
            }
        }
        // A zero total skips the check. Otherwise every byte must have been counted; a mismatch
        // resets the entry and reports an error.
        if (entry.totalLength > 0 && entry.currentLength != entry.totalLength) {
            entry.status = UploadEntry.UploadStatus.error;
            entry.reset();
            notifyUpdate(entry, UploadService.NOTIFICATION_ERROR);
            return;
        }
        entry.status = UploadEntry.UploadStatus.complete;
        notifyUpdate(entry, UploadService.NOTIFICATION_COMPLETE);

    }

    @Override
    public synchronized void onUploadError(int index, String message) {
        mUploadStatus[index] = UploadEntry.UploadStatus.error;
        entry.errorReason = message;
        for (int i = 0; i < mUploadStatus.length; i++) {
            // Another worker that is still running is asked to stop with cancelByError. When it
            // reports back through this method, the loop finds no running slot, and the entry-wide
            // error is sent once.
            if (mUploadStatus[i] != UploadEntry.UploadStatus.complete
                    && mUploadStatus[i] != UploadEntry.UploadStatus.error) {
                mUploadThreads[i].cancelByError();
                return;
            }
        }

        entry.status = UploadEntry.UploadStatus.error;
        entry.errorReason = message;
        notifyUpdate(entry, UploadService.NOTIFICATION_ERROR);
    }

    @Override
    public synchronized void onUploadPaused(int index) {
        mUploadStatus[index] = UploadEntry.UploadStatus.pause;
        // The entry counts as paused once every worker is either paused or already complete.
        for (int i = 0; i < mUploadStatus.length; i++) {
            if (mUploadStatus[i] != UploadEntry.UploadStatus.complete
                    && mUploadStatus[i] != UploadEntry.UploadStatus.pause) {
                return;
            }
        }
        entry.status = UploadEntry.UploadStatus.pause;
        notifyUpdate(entry, UploadService.NOTIFICATION_PAUSED_OR_CANCELED);
    }

    @Override
    public synchronized void onUploadCanceled(int index) {
        mUploadStatus[index] = UploadEntry.UploadStatus.cancel;

        for (int i = 0; i < mUploadStatus.length; i++) {
            if (mUploadStatus[i] != UploadEntry.UploadStatus.complete
                    && mUploadStatus[i] != UploadEntry.UploadStatus.cancel) {
                return;
            }
        }

        entry.status = UploadEntry.UploadStatus.cancel;
        // A cancel discards progress through reset, while a pause keeps ranges for resuming.
        entry.reset();
        notifyUpdate(entry, UploadService.NOTIFICATION_PAUSED_OR_CANCELED);

    }

}
