/*
 * Drives one entry from probe to finish on executor threads and reports through the service's
 * handler. start reports downloading and runs a ConnectThread. onConnected then either keeps or
 * resets the byte ranges and launches one whole-file thread or three range threads. Each thread's
 * callbacks update its slot in mDownloadStatus, and settle sends one final status once no slot is
 * still downloading. pause and all callbacks are synchronized on the task, so segment state
 * changes one step at a time; isPaused is volatile because it can be set before any thread exists.
 */
package downloadlibrary.core;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import downloadlibrary.DownloadConfig;
import downloadlibrary.entities.DownloadEntry;
import downloadlibrary.entities.DownloadEntry.DownloadStatus;

/**
 * 驱动一个DownloadEntry：先用ConnectThread探测长度和是否支持Range，再按结果单线程或3线程下载，
 * 把各线程的回调合并成任务状态，经服务的handler报告
 */
public class DownloadTask implements ConnectThread.ConnectListener, DownloadThread.DownloadListener {

    /**
     * Number of segments for ranged downloads, and the length of the segment arrays in that case.
     */
    private static final int MAX_THREADS = 3;

    private final DownloadEntry entry;
    private final Handler mHandler;
    private final ExecutorService executors;
    private final File destFile;

    /**
     * Parallel arrays indexed by segment, null until onConnected; a null thread slot means that
     * segment was already complete.
     */
    private DownloadThread[] mDownloadThreads;
    private DownloadStatus[] mDownloadStatus;
    /**
     * Time of the last progress report; it starts at 0 so the first progress callback reports
     * immediately.
     */
    private long mlast = 0;
    private volatile boolean isPaused;

    public DownloadTask(DownloadEntry entry, Handler mHandler, ExecutorService executors) {
        this.entry = entry;
        this.mHandler = mHandler;
        this.executors = executors;
        destFile = DownloadConfig.getDownloadFile(entry.url);
    }

    public void start() {
        entry.status = DownloadStatus.downloading;
        notifyUpdate(DownloadService.NOTIFICATION_DOWNLOADING);
        // The probe runs off the calling thread and answers with onConnected or onError.
        executors.execute(new ConnectThread(entry.url, this));
    }

    /**
     * 尚未开始运行的线程也要置暂停标志，否则暂停会丢失
     */
    public synchronized void pause() {
        isPaused = true;
        if (mDownloadThreads != null) {
            for (DownloadThread thread : mDownloadThreads) {
                if (thread != null) {
                    thread.pause();
                }
            }
        }
    }

    private void notifyUpdate(int what) {
        // Always sends the same entry object, and the handler reads its fields when it runs, so it
        // sees the latest state rather than a snapshot.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = entry;
        mHandler.sendMessage(msg);
    }

    @Override
    public synchronized void onConnected(boolean isSupportRange, int contentLength) {
        // A pause during the probe ends here with a paused report, before any thread starts.
        if (isPaused) {
            entry.status = DownloadStatus.pause;
            notifyUpdate(DownloadService.NOTIFICATION_PAUSED_OR_CANCELED);
            return;
        }
        entry.isSupportRange = isSupportRange;
        // 服务器文件变了(长度不同)或不支持Range时从头下载
        if (!isSupportRange || contentLength <= 0 || entry.ranges == null || entry.totalLength != contentLength) {
            entry.reset();
            entry.ranges = new HashMap<Integer, Integer>();
        }
        // An unknown length (0 or negative) is stored as 0, which later switches off settle's
        // byte-count check.
        entry.totalLength = Math.max(contentLength, 0);
        if (isSupportRange && contentLength > 0) {
            startMultiDownload();
        } else {
            // 单线程：(0,0)表示不带Range整体下载
            entry.ranges.put(0, 0);
            // The single thread uses segment index 0, so its callbacks update the same one-slot
            // arrays.
            mDownloadThreads = new DownloadThread[]{new DownloadThread(entry.url, destFile, 0, 0, 0, this)};
            mDownloadStatus = new DownloadStatus[]{DownloadStatus.downloading};
            executors.execute(mDownloadThreads[0]);
        }
    }

    /**
     * 多线程下载，每段从上次下载到的位置继续，最后一段到totalLength-1
     */
    private void startMultiDownload() {
        // The first two segments each get totalLength / 3 bytes and the last takes the remainder;
        // ranges hold the bytes already done inside each segment. E.g. length 10 with ranges {0:3,
        // 1:1}: segment 0 would start at 3, past its end of 2, so it is complete; segment 1 runs
        // 4..5 and segment 2 runs 6..9.
        int block = entry.totalLength / MAX_THREADS;
        mDownloadThreads = new DownloadThread[MAX_THREADS];
        mDownloadStatus = new DownloadStatus[MAX_THREADS];
        for (int i = 0; i < MAX_THREADS; i++) {
            if (!entry.ranges.containsKey(i)) {
                entry.ranges.put(i, 0);
            }
            int startPos = block * i + entry.ranges.get(i);
            int endPos = i == MAX_THREADS - 1 ? entry.totalLength - 1 : block * (i + 1) - 1;
            // A segment whose start is past its end is already done and gets no thread. With a
            // length below 3 the block is 0, so segments 0 and 1 are empty and segment 2 fetches
            // everything.
            if (startPos <= endPos) {
                mDownloadThreads[i] = new DownloadThread(entry.url, destFile, i, startPos, endPos, this);
                mDownloadStatus[i] = DownloadStatus.downloading;
            } else {
                mDownloadStatus[i] = DownloadStatus.complete;
            }
        }
        // Threads are queued while onConnected still holds the task lock, so their callbacks wait
        // until setup and the following settle have finished.
        for (DownloadThread thread : mDownloadThreads) {
            if (thread != null) {
                executors.execute(thread);
            }
        }
        // 各段都已下完时不会有回调，直接报告
        settle();
    }

    /**
     * 探测出错；暂停中出错按暂停报告
     */
    @Override
    public synchronized void onError(String message) {
        if (isPaused) {
            entry.status = DownloadStatus.pause;
            notifyUpdate(DownloadService.NOTIFICATION_PAUSED_OR_CANCELED);
        } else {
            entry.status = DownloadStatus.error;
            entry.errorReason = message;
            notifyUpdate(DownloadService.NOTIFICATION_ERROR);
        }
    }

    @Override
    public synchronized void onProgressChanged(int index, int len) {
        // ranges must already hold this index, which onConnected or startMultiDownload ensures
        // before any thread runs.
        entry.ranges.put(index, entry.ranges.get(index) + len);
        entry.currentLength += len;
        long stamp = System.currentTimeMillis();
        // 进度最多每秒报告一次
        if (stamp - mlast > 1000) {
            mlast = stamp;
            notifyUpdate(DownloadService.NOTIFICATION_UPDATING);
        }
    }

    @Override
    public synchronized void onDownloadCompleted(int index) {
        mDownloadStatus[index] = DownloadStatus.complete;
        settle();
    }

    /**
     * 第一个出错的线程的原因留给界面，其余还在下载的线程随之停下
     */
    @Override
    public synchronized void onDownloadError(int index, String errorMsg) {
        // stopped() is checked before this segment is marked, so only the first failure's message
        // is kept.
        if (!stopped()) {
            entry.errorReason = errorMsg;
        }
        mDownloadStatus[index] = DownloadStatus.error;
        for (int i = 0; i < mDownloadStatus.length; i++) {
            // Only segments still downloading are cancelled; finished or paused ones keep their
            // status.
            if (mDownloadStatus[i] == DownloadStatus.downloading) {
                mDownloadThreads[i].cancelByError();
            }
        }
        settle();
    }

    @Override
    public synchronized void onDownloadPaused(int index) {
        mDownloadStatus[index] = DownloadStatus.pause;
        settle();
    }

    @Override
    public synchronized void onDownloadCanceled(int index) {
        mDownloadStatus[index] = DownloadStatus.cancel;
        settle();
    }

    /**
     * True once any segment has failed or been cancelled.
     */
    private boolean stopped() {
        for (DownloadStatus s : mDownloadStatus) {
            if (s == DownloadStatus.error || s == DownloadStatus.cancel) {
                return true;
            }
        }
        return false;
    }

    /**
     * 所有线程都停下后报告一次任务状态：暂停优先，其次出错；全部完成但字节数与总长不符时清空重来并报错
     */
    private void settle() {
        for (DownloadStatus s : mDownloadStatus) {
            // A running segment means more callbacks will come, so nothing is reported yet.
            if (s == DownloadStatus.downloading) {
                return;
            }
        }
        // Pause takes precedence over error, so a failure after the user paused is shown as
        // paused.
        if (isPaused) {
            entry.status = DownloadStatus.pause;
            notifyUpdate(DownloadService.NOTIFICATION_PAUSED_OR_CANCELED);
        } else if (stopped() || (entry.totalLength > 0 && entry.currentLength != entry.totalLength)) {
            if (!stopped()) {
                entry.reset();
            }
            entry.status = DownloadStatus.error;
            notifyUpdate(DownloadService.NOTIFICATION_ERROR);
        } else {
            // Downloads of unknown length (totalLength 0) reach complete here whatever their byte
            // count.
            entry.status = DownloadStatus.complete;
            notifyUpdate(DownloadService.NOTIFICATION_COMPLETE);
        }
    }
}
