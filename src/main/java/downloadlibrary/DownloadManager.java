/*
 * Process-wide entry point for downloads. The singleton starts DownloadService when it is created
 * and turns add, pause and resume into intents carrying the entry and an action code. Queries and
 * observer registration go straight to DataChanger. Commands are therefore asynchronous and
 * handled later in the service's onStartCommand, while queries read DataChanger's current records.
 * The entry travels as a serialized copy, which the service swaps for DataChanger's own instance
 * when the id is known.
 */
package downloadlibrary;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import downloadlibrary.core.DownloadService;
import downloadlibrary.entities.DownloadEntry;
import downloadlibrary.notify.DataChanger;
import downloadlibrary.notify.DataWatcher;

/**
 * 下载任务管理类
 */
public class DownloadManager {

    private static DownloadManager mInstance;
    private final Context context;

    /**
     * Starting the service here runs its onCreate early, which re-adds entries left unfinished by
     * an earlier process.
     */
    private DownloadManager(Context context) {
        this.context = context;
        context.startService(new Intent(context, DownloadService.class));
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored so the singleton does not keep the first caller's
            // Activity alive.
            mInstance = new DownloadManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 发给服务的动作：0 添加, 1 暂停, 3 恢复
     */
    private void send(DownloadEntry entry, int action) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("key_download_entry", entry);
        intent.putExtra("key_download_action", action);
        context.startService(intent);
    }

    public void add(DownloadEntry entry) {
        send(entry, 0);
    }

    public void pause(DownloadEntry entry) {
        send(entry, 1);
    }

    /**
     * Resume sends action 3, which the service handles exactly like add.
     */
    public void resume(DownloadEntry entry) {
        send(entry, 3);
    }

    public void addObserver(DataWatcher watcher) {
        DataChanger.getInstance(context).addObserver(watcher);
    }

    public void removeObserver(DataWatcher watcher) {
        DataChanger.getInstance(context).deleteObserver(watcher);
    }

    public DownloadEntry queryDownloadEntry(String id) {
        return DataChanger.getInstance(context).queryDownloadEntryById(id);
    }

    public boolean containsDownloadEntry(String id) {
        return DataChanger.getInstance(context).containsDownloadEntry(id);
    }

    /**
     * 已下载完成的歌曲("我的音乐")
     */
    public ArrayList<DownloadEntry> queryUploadAllEntry() {
        // An empty key is contained in every string, so this returns all completed entries.
        return queryUploadAllEntryString("");
    }

    /**
     * 已下载完成且歌名或歌手含key的歌曲
     */
    public ArrayList<DownloadEntry> queryUploadAllEntryString(String key) {
        ArrayList<DownloadEntry> list = new ArrayList<DownloadEntry>();
        for (DownloadEntry entry : DataChanger.getInstance(context).queryAllEntries()) {
            if (entry.status == DownloadEntry.DownloadStatus.complete
                    && (String.valueOf(entry.name).contains(key) || String.valueOf(entry.authorname).contains(key))) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * 删除记录；fore为true时同时删除下载的文件
     */
    public void deleteDownloadEntry(boolean fore, String id, String url) {
        // Only the record is removed from DataChanger. With fore, the file at the URL's mapped
        // path is also deleted, and the delete result is ignored.
        DataChanger.getInstance(context).deleteDownloadEntry(id);
        if (fore) {
            DownloadConfig.getDownloadFile(url).delete();
        }
    }
}
