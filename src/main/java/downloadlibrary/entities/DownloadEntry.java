/*
 * Holds one download task both as an ORMLite row keyed by id and as a Serializable object, so the
 * same instance can be stored, passed along and compared. Progress lives in currentLength and the
 * per-thread ranges map; reset clears both together with the local file. Equality and hashing use
 * only id.
 */
package downloadlibrary.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

import downloadlibrary.DownloadConfig;

/**
 * 下载任务实体：歌曲名、歌手、下载地址、进度和状态，存入数据库并随Intent传给服务
 */
@DatabaseTable(tableName = "downloadentry")
public class DownloadEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum DownloadStatus {
        waiting, downloading, pause, cancel, complete, error
    }

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String authorname;
    @DatabaseField
    public String url;
    @DatabaseField
    public DownloadStatus status;
    @DatabaseField
    public boolean isSupportRange;
    @DatabaseField
    public int totalLength;
    @DatabaseField
    public int currentLength;
    /**
     * 每个线程已下载的字节数，key为线程序号
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<Integer, Integer> ranges;
    @DatabaseField
    public String errorReason;

    public DownloadEntry() {
    }

    public DownloadEntry(String id, String url, String name, String authorname) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.authorname = authorname;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getAuthorname() {
        return authorname;
    }

    /**
     * 下载文件的本地绝对路径
     */
    public String getFilePath() {
        // Worked out from url on each call, so the path is always the file that DownloadConfig
        // maps the url to.
        return DownloadConfig.getDownloadFile(url).getAbsolutePath();
    }

    /**
     * 清空进度并删除已下载的部分文件；状态不变
     */
    public void reset() {
        currentLength = 0;
        ranges = null;
        // Deletes the file, but the entry must still be saved for the cleared progress to reach
        // the database.
        DownloadConfig.getDownloadFile(url).delete();
    }

    /**
     * 等待队列按id查找同一任务
     */
    @Override
    public boolean equals(Object o) {
        // id must be set before an entry is compared or hashed, because both read it. Two entries
        // with the same id but different progress count as equal.
        return o instanceof DownloadEntry && id.equals(((DownloadEntry) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
