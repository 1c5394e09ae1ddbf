/*
 * Owns the scheduling state: mDownloadingTasks holds at most three running tasks keyed by entry
 * id, and mWaitingQueue holds the rest in arrival order. Commands arrive through onStartCommand
 * and tasks report through mHandler. Every status change is pushed to DataChanger so observers see
 * it. Both onStartCommand and handleMessage run on the main thread, so the map and queue are only
 * touched from that thread.
 */
package downloadlibrary.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import downloadlibrary.entities.DownloadEntry;
import downloadlibrary.notify.DataChanger;
import downloadlibrary.utilities.Trace;

/**
 * 同时最多运行3个DownloadTask，其余排队；任务经mHandler报告暂停、完成或出错时启动下一个
 */
public class DownloadService extends Service {
    /**
     * These are Message.what values sent by DownloadTask; only 2, 4 and 6 end a task and free a
     * slot.
     */
    public static final int NOTIFICATION_DOWNLOADING = 1;
    public static final int NOTIFICATION_PAUSED_OR_CANCELED = 2;
    public static final int NOTIFICATION_UPDATING = 3;
    public static final int NOTIFICATION_COMPLETE = 4;
    public static final int NOTIFICATION_ERROR = 6;

    private final HashMap<String, DownloadTask> mDownloadingTasks = new HashMap<String, DownloadTask>();
    /**
     * Entries not yet started, in FIFO order; contains and remove compare entries using
     * DownloadEntry.equals.
     */
    private final LinkedBlockingDeque<DownloadEntry> mWaitingQueue = new LinkedBlockingDeque<DownloadEntry>();
    private ExecutorService mExecutors;
    private DataChanger mDataChanger;

    /**
     * 任务的回调都经此handler回到服务主线程，再交给DataChanger
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DownloadEntry entry = (DownloadEntry) msg.obj;
            switch (msg.what) {
                case NOTIFICATION_PAUSED_OR_CANCELED:
                case NOTIFICATION_COMPLETE:
                case NOTIFICATION_ERROR:
                    // The slot is freed before the queue is polled so the next entry can start.
                    // After a pause the task was already removed, so this removal does nothing.
                    mDownloadingTasks.remove(entry.id);
                    DownloadEntry next = mWaitingQueue.poll();
                    if (next != null) {
                        startDownload(next);
                    }
                    break;
                default:
                    break;
            }
            // Every message is forwarded, progress included; for a terminal one this happens after
            // the next task has been started.
            mDataChanger.postStatus(entry);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 上次进程结束时未完成(下载中、等待、出错)的任务重新加入
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // A cached pool grows with demand; each task uses one thread for probing and up to three
        // for its segments.
        mExecutors = Executors.newCachedThreadPool();
        mDataChanger = DataChanger.getInstance(getApplicationContext());
        for (DownloadEntry entry : mDataChanger.queryAllEntries()) {
            // Entries that were downloading, waiting or failed when the process ended are marked
            // paused and re-added. addDownload then moves them to downloading or waiting.
            if (entry.status == DownloadEntry.DownloadStatus.downloading || entry.status == DownloadEntry.DownloadStatus.waiting
                    || entry.status == DownloadEntry.DownloadStatus.error) {
                entry.status = DownloadEntry.DownloadStatus.pause;
                addDownload(entry);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            DownloadEntry entry = (DownloadEntry) intent.getSerializableExtra("key_download_entry");
            if (entry != null) {
                Trace.e("===" + entry.url);
                // 已知的id换成DataChanger持有的实例，状态改动落在界面看到的对象上
                if (mDataChanger.containsDownloadEntry(entry.id)) {
                    entry = mDataChanger.queryDownloadEntryById(entry.id);
                }
                // Actions 0 (add) and 3 (resume) both go through addDownload and 1 pauses. Any
                // other code, including the -1 default for a missing extra, is ignored.
                switch (intent.getIntExtra("key_download_action", -1)) {
                    case 0:
                    case 3:
                        addDownload(entry);
                        break;
                    case 1:
                        pauseDownload(entry);
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void addDownload(DownloadEntry entry) {
        // 已在下载或等待的任务不再重复添加
        if (mDownloadingTasks.containsKey(entry.id) || mWaitingQueue.contains(entry)) {
            return;
        }
        // With three tasks running the entry is queued and reported as waiting; a fourth add waits
        // until one of the three reports a terminal status.
        if (mDownloadingTasks.size() >= 3) {
            mWaitingQueue.offer(entry);
            entry.status = DownloadEntry.DownloadStatus.waiting;
            mDataChanger.postStatus(entry);
        } else {
            startDownload(entry);
        }
    }

    private void pauseDownload(DownloadEntry entry) {
        // A running task is removed from the map at once and told to pause, and its own paused
        // report arrives later through mHandler. A queued entry has no task to report it, so it is
        // taken out of the queue and reported paused here. An entry found in neither place is left
        // alone.
        DownloadTask task = mDownloadingTasks.remove(entry.id);
        if (task != null) {
            task.pause();
        } else if (mWaitingQueue.remove(entry)) {
            entry.status = DownloadEntry.DownloadStatus.pause;
            mDataChanger.postStatus(entry);
        }
    }

    private void startDownload(DownloadEntry entry) {
        // task.start only sends a message and schedules the probe, and that message is handled
        // later on this same thread. So the task is already in the map when its reports arrive.
        DownloadTask task = new DownloadTask(entry, mHandler, mExecutors);
        task.start();
        mDownloadingTasks.put(entry.id, task);
    }
}
