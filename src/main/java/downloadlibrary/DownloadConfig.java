/*
 * Maps a download URL to a fixed file in a public external-storage directory, named by the URL's
 * MD5 so the same URL always resolves to the same file.
 */
package downloadlibrary;

import android.os.Environment;

import java.io.File;

import downloadlibrary.utilities.FileUtilities;

/**
 * 下载文件的存放位置
 */
public class DownloadConfig {

    /**
     * 地址对应的本地文件：下载目录下以地址MD5命名，目录不存在时先创建
     */
    public static File getDownloadFile(String url) {
        File dir = Environment.getExternalStoragePublicDirectory("ku6client");
        // mkdirs returns false when the directory already exists, and its result is ignored.
        dir.mkdirs();
        return new File(dir, FileUtilities.getMd5FileName(url));
    }
}
