/*
 * Gives app code one entry point for uploads. Each control method packs an action code, plus an
 * entry where needed, into an Intent and delivers it to UploadService with startService. Queries
 * and observer registration go straight to DataChanger. The singleton starts the service once when
 * created and keeps the Context it was given. All control calls share one throttle: a call within
 * a second of the last accepted one is silently dropped.
 */
package ku6.ku6uploadlibrary;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ku6.ku6uploadlibrary.core.UploadService;
import ku6.ku6uploadlibrary.entities.UploadEntry;
import ku6.ku6uploadlibrary.notify.DataChanger;
import ku6.ku6uploadlibrary.notify.DataWatcher;

/**
 * 上传任务管理类
 *
 */
public class UploadManager {

    /**
     * Milliseconds, compared against System.currentTimeMillis; UploadConfig's interval setting is
     * not read here.
     */
    private static final int MIN_OPERATE_INTERVAL = 1000;

    private static UploadManager mInstance;
    private Context context;

    /**
     * Time of the last accepted control call. It starts at 0, so the first call passes.
     */
    private long mLast;

    private UploadManager(Context context) {
        // Kept for the singleton's lifetime and reused for every Intent and DataChanger lookup.
        this.context = context;
        context.startService(new Intent(context, UploadService.class));
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed to any
     * later call is ignored.
     */
    public static synchronized UploadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UploadManager(context);
        }
        return mInstance;
    }


    public void add(UploadEntry entry) {
        if (checkIfExecutable()) {
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("key_download_entry", entry);
            // Action codes sent by this class are 0 add, 1 pause, 2 cancel, 3 resume, 4 pause all
            // and 5 recover all. The service must read the same extra keys.
            intent.putExtra("key_download_action", 0);
            context.startService(intent);
        }

    }

    public void resume(UploadEntry entry) {
        if (checkIfExecutable()) {
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("key_download_entry", entry);
            intent.putExtra("key_download_action", 3);
            context.startService(intent);
        }
    }


    public void pause(UploadEntry entry) {
        if (checkIfExecutable()) {
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("key_download_entry", entry);
            intent.putExtra("key_download_action", 1);
            context.startService(intent);
        }
    }

    /**
     * Carries only the action code, with no entry.
     */
    public void recoverAll() {
        if (checkIfExecutable()) {
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("key_download_action", 5);
            context.startService(intent);
        }
    }


    public void pauseAll() {
        if (checkIfExecutable()) {
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("key_download_action", 4);
            context.startService(intent);
        }
    }

    public void cancel(UploadEntry entry) {
        if (checkIfExecutable()) {
            checkIfExecutable();
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("key_download_entry", entry);
            intent.putExtra("key_download_action", 2);
            context.startService(intent);
        }
    }


    /**
     * Observer registration, queries and deletion bypass the throttle.
     */
    public void addObserver(DataWatcher watcher) {
        DataChanger.getInstance(context).addObserver(watcher);
    }

    public void removeObserver(DataWatcher watcher) {
        DataChanger.getInstance(context).deleteObserver(watcher);
    }

    public UploadEntry queryUploadEntry(String key) {
        return DataChanger.getInstance(context).queryUploadEntryById(key);
    }
    public ArrayList<UploadEntry> queryUploadAllEntry() {
        return DataChanger.getInstance(context).queryAllEntries();
    }
    private boolean checkIfExecutable() {
        long now = System.currentTimeMillis();
        // Example: with mLast at 10000, a call at 10800 is dropped and leaves mLast unchanged,
        // while a call at 11001 passes and sets mLast to 11001. Because all control methods share
        // this window, a pause sent right after an add is lost.
        if (now - mLast > MIN_OPERATE_INTERVAL) {
            mLast = now;
            return true;
        }
        return false;
    }

    /**
     * Removes the entry by id through DataChanger; no Intent is sent to the service.
     */
    public void deleteUploadEntry(boolean fore, String id, String url) {
        DataChanger.getInstance(context).deleteUploadEntry(id);
    }

    public boolean containsUploadEntry(String uploadFileUrl) {
        return  DataChanger.getInstance(context).containsUploadEntry(uploadFileUrl);
    }
}
