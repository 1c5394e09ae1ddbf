/*
 * Holds one upload task both as an ORMLite row keyed by id and as a Serializable object. name
 * carries the local file path, and progress lives in currentLength and the per-thread ranges map.
 * equals is not overridden, so two instances compare by identity.
 */
package ku6.ku6uploadlibrary.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 上传任务实体：本地文件路径(name)、上传地址、进度和状态，存入数据库并随Intent传给服务
 */
@DatabaseTable(tableName = "uploadentry")
public class UploadEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum UploadStatus {
        waiting, uploading, pause, cancel, complete, error
    }

    @DatabaseField(id = true)
    public String id;
    /**
     * 本地文件路径
     */
    @DatabaseField
    public String name;
    @DatabaseField
    public String url;
    @DatabaseField
    public String Cookie;
    @DatabaseField
    public UploadStatus status;
    @DatabaseField
    public boolean isSupportRange;
    /**
     * totalLength and currentLength are long here, while ranges still holds Integer counts per
     * thread.
     */
    @DatabaseField
    public long totalLength;
    @DatabaseField
    public long currentLength;
    /**
     * 每个线程已上传的字节数，key为线程序号
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<Integer, Integer> ranges;
    @DatabaseField
    public String errorReason;

    public UploadEntry() {
    }

    public String getUrl() {
        return url;
    }

    /**
     * 清空进度，下次从头上传；状态和本地文件不变
     */
    public void reset() {
        currentLength = 0;
        ranges = null;
    }
}
