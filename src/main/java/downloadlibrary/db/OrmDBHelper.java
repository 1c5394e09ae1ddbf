/*
 * Opens the download database and, on first open, creates its single table from DownloadEntry's
 * annotations. On a version change it drops the table and builds it again. Table errors are
 * printed, not thrown.
 */
package downloadlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import downloadlibrary.entities.DownloadEntry;

/**
 * 下载库的数据库，只有downloadentry一张表
 */
public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "ku6download.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which removes every saved download
     * record.
     */
    private static final int DB_VERSION = 1;

    public OrmDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadEntry.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag stops a missing table from counting as an error, so onCreate still
            // runs afterwards.
            TableUtils.dropTable(connectionSource, DownloadEntry.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
