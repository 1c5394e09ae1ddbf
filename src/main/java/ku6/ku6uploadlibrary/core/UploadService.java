/*
 * Runs as an unbound Android service that takes upload commands from start intents and keeps at
 * most three UploadTask instances running at once, queuing the rest. onStartCommand maps the
 * intent's action code to add, pause, cancel, resume, pause-all or recover-all. Tasks report back
 * through mHandler, which forwards every status to DataChanger. On pause, cancel, complete or
 * error it also frees the task's slot and starts the next queued entry. The running-task map and
 * the waiting queue are touched from onStartCommand and from mHandler, and both run on the
 * service's main thread.
 */
package ku6.ku6uploadlibrary.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import ku6.ku6uploadlibrary.UploadConfig;
import ku6.ku6uploadlibrary.db.DBController;
import ku6.ku6uploadlibrary.entities.UploadEntry;
import ku6.ku6uploadlibrary.notify.DataChanger;
import ku6.ku6uploadlibrary.utilities.Trace;

public class UploadService extends Service {
    /**
     * 正在上传
     */
    public static final int NOTIFICATION_UPLOADING = 1;
    /**
     * 暂停或取消
     */
    public static final int NOTIFICATION_PAUSED_OR_CANCELED = 2;
    /**
     * 正在更新
     */
    public static final int NOTIFICATION_UPDATING = 3;
    /**
     * 上传完成
     */
    public static final int NOTIFICATION_COMPLETE = 4;
    /**
     * 通知连接
     */
    public static final int NOTIFY_CONNECTING = 5;

    /**
     * 错误信息
     */
    public static final int NOTIFICATION_ERROR = 6;

    private DBController mDBController;

    /**
     * 下载任务缓存集合
     */
    private HashMap<String, UploadTask> mUploadingTasks = new HashMap<String, UploadTask>();
    /**
     * 等待缓存集合
     */
    private LinkedBlockingDeque<UploadEntry> mWaitingQueue = new LinkedBlockingDeque<UploadEntry>();
    /**
     * 暂停缓存集合
     */
    private ArrayList<UploadEntry> mPausedEntries = new ArrayList<UploadEntry>();
    /**
     * 线程池
     */
    private ExecutorService mExecutors;

    private DataChanger mDataChanger;

    /**
     * Created without an explicit looper, so messages are handled on the thread that constructs
     * the service. Terminal messages free the sender's slot before the status is posted. Every
     * message, plain progress updates included, reaches DataChanger.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFICATION_PAUSED_OR_CANCELED:
                case NOTIFICATION_COMPLETE:
                case NOTIFICATION_ERROR:
                    checknext((UploadEntry) msg.obj);
                    break;
                default:
                    break;
            }

            mDataChanger.postStatus((UploadEntry) msg.obj);
        }
    };

    private void checknext(UploadEntry obj) {
        // The id may already have been removed by pauseUpload or cancelUpload. HashMap.remove
        // then just returns null, and the queue is still polled.
        mUploadingTasks.remove(obj.id);
        // One finished task frees one slot, so only the head of the queue is started. An entry put
        // back with offerFirst by addUpload is therefore the first to run again.
        UploadEntry newentry = mWaitingQueue.poll();
        if (newentry != null) {
            startUpload(newentry);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be driven by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutors = Executors.newCachedThreadPool();
        mDataChanger = DataChanger.getInstance(getApplicationContext());
        mDBController = DBController.getInstance(getApplicationContext());
        initUpload();
    }

    private void initUpload() {
        ArrayList<UploadEntry> storedEntries = mDBController.queryAll();
        if (storedEntries != null) {
            for (UploadEntry entry : storedEntries) {
                Trace.e("entryinitDownload===" + entry.status);
                // Entries left uploading, waiting or in error by an earlier run become paused.
                // With recovery enabled, addUpload then starts up to three of them and queues the
                // rest, because a paused status skips its first branch. Every stored entry,
                // whatever its status, is registered with DataChanger.
                if (entry.status == UploadEntry.UploadStatus.uploading || entry.status == UploadEntry.UploadStatus.waiting || entry.status == UploadEntry.UploadStatus.error) {
                    if (UploadConfig.getConfig().isRecoverUploadWhenStart()) {
                        entry.status = UploadEntry.UploadStatus.pause;
                        addUpload(entry);
                    } else {
                        entry.status = UploadEntry.UploadStatus.pause;
                        mDBController.newOrUpdate(entry);
                    }
                }
                mDataChanger.addToOperateEntryMap(entry.id, entry);
                Trace.e("entry ==" + entry.getUrl());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            UploadEntry entry = (UploadEntry) intent.getSerializableExtra("key_download_entry");
            if (entry != null) {
                Trace.e("===" + entry.url);
                if (mDataChanger.containsUploadEntry(entry.id)) {

                    // When DataChanger already tracks this id, its entry replaces the deserialized
                    // one, so the status changes below land on the object DataChanger holds.
                    entry = mDataChanger.queryUploadEntryById(entry.id);
                    Trace.e("==1111=" + entry.url);
                }
            }
            // A missing action extra yields -1, which falls to the default branch and does
            // nothing.
            int action = intent.getIntExtra("key_download_action", -1);
            doAction(action, entry);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void doAction(int action, UploadEntry entry) {
        switch (action) {
            case 0:
                addUpload(entry);
                break;
            case 1:
                pauseUpload(entry);
                break;
            case 2:
                cancelUpload(entry);
                break;
            case 3:
                Trace.e("1111resumeDownload");
                resumeUpload(entry);
                break;
            case 4:
                pauseAll();
                break;
            case 5:
                Trace.e("1111recoverAll");
                recoverAll();
                break;
            default:
                break;
        }
    }

    private void pauseAll() {
        // Waiting entries are drained and marked paused first, so checknext finds the queue empty
        // when the running tasks later report their pause.
        while (mWaitingQueue.iterator().hasNext()) {
            UploadEntry mWaitingUploadEntry = mWaitingQueue.poll();

            mWaitingUploadEntry.status = UploadEntry.UploadStatus.pause;
            mDataChanger.postStatus(mWaitingUploadEntry);

        }
        for (Map.Entry<String, UploadTask> mEntry : mUploadingTasks.entrySet()) {
            mEntry.getValue().pause();
        }
        // The map is cleared right after every task was told to pause. Their pause messages still
        // reach mHandler later, where the removal in checknext finds nothing.
        mUploadingTasks.clear();

    }

    private void recoverAll() {
        Trace.e("1111mrecoverAll");
        ArrayList<UploadEntry> mRecover = mDataChanger.queryAllRecoverableEntries();
        if (mRecover != null)
            for (UploadEntry entry : mRecover) {
                addUpload(entry);
            }
    }

    private void addUpload(UploadEntry entry) {
        // 同时最多 3 个上传任务，其余进入等待队列
        if (entry.status == UploadEntry.UploadStatus.uploading && !mUploadingTasks.containsKey(entry.id)) {
            // Its paused or canceled task is still sending a chunk: it starts again once that task has stopped.
            mWaitingQueue.offerFirst(entry);
        } else if (mUploadingTasks.size() >= 3) {
            // Example: with three tasks running, a fourth entry goes to the tail of the queue as
            // waiting, and it starts when checknext sees one of the three finish.
            Trace.e("1111mWaitingQueue.offer");
            mWaitingQueue.offer(entry);
            entry.status = UploadEntry.UploadStatus.waiting;
            mDataChanger.postStatus(entry);
        } else {
            startUpload(entry);
            Trace.e("1111mDownloadingTasks.size()" + mUploadingTasks.size());
        }

    }

    private void pauseUpload(UploadEntry entry) {
        // Removing first keeps a second pause from reaching the same task. The task's own paused
        // message later runs checknext to fill the freed slot.
        UploadTask task = mUploadingTasks.remove(entry.id);
        Trace.e("1111entry.id" + entry.id);
        if (task != null) {
            task.pause();
        } else {
            //remove from waiting queue
            mWaitingQueue.remove(entry);
            //update ui
            entry.status = UploadEntry.UploadStatus.pause;
            mDataChanger.postStatus(entry);
        }

    }

    private void resumeUpload(UploadEntry entry) {
        // Resuming works like adding: the entry starts, waits behind three running tasks, or goes
        // to the head of the queue while its old task is still stopping.
        addUpload(entry);
    }


    private void cancelUpload(UploadEntry entry) {
        // Same order as pauseUpload, except that an entry still in the queue is marked canceled.
        UploadTask task = mUploadingTasks.remove(entry.id);

        if (task != null) {
            task.cancel();
        } else {
            //remove from waiting queue
            mWaitingQueue.remove(entry);
            //update ui
            entry.status = UploadEntry.UploadStatus.cancel;
            mDataChanger.postStatus(entry);
        }
    }

    private void startUpload(UploadEntry entry) {
        UploadTask task = new UploadTask(entry, mHandler, mExecutors);
        task.start();
        // The task is put into the map after start, because start only hands a worker to the
        // executor. The task's messages are handled on this same thread, so the map entry exists
        // before any of them is processed.
        mUploadingTasks.put(entry.id, task);
    }


}
