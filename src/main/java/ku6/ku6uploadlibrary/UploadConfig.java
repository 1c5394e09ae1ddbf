/*
 * Holds process-wide upload settings in one lazily created instance that callers read and change
 * through getters and setters. getConfig builds the instance with defaults on first use, and
 * setConfig replaces it outright. getUploadFile turns a URI string into a file inside the
 * configured directory.
 */
package ku6.ku6uploadlibrary;

import android.os.Environment;

import java.io.File;

import ku6.ku6uploadlibrary.utilities.FileUtilities;

public class UploadConfig {

    private static UploadConfig mConfig;
    /**
     * 最多同时运行的上传任务数
     */
    private int max_upload_tasks = 3;
    /**
     * 每个任务用的最多线程数
     */
    private int max_upload_threads = 3;
    /**
     * 存储视频文件的目录
     */
    private File uploadDir = null;

    /**
     * 最短执行操作的时间
     */
    private int min_operate_interval = 1000;

    /**
     * 是否在启动时恢复上传
     */
    private boolean recoverUploadWhenStart = true;
    /**
     * 最多重试次数
     */
    private int max_retry_count = 3;


    private UploadConfig() {
        // Defaults to a named directory at the top of public external storage; the directory is
        // not created here.
        uploadDir = Environment.getExternalStoragePublicDirectory("ku6client");

    }

    /**
     * Creates the instance on the first call. Later calls return that instance, or whatever
     * setConfig last stored.
     */
    public static UploadConfig getConfig() {
        if (mConfig == null) {
            mConfig = new UploadConfig();
        }
        return mConfig;
    }


    public int getMax_upload_tasks() {
        return max_upload_tasks;
    }

    public void setMax_upload_tasks(int max_upload_tasks) {
        this.max_upload_tasks = max_upload_tasks;
    }

    public int getMax_upload_threads() {
        return max_upload_threads;
    }

    public void setMax_upload_threads(int max_upload_threads) {
        this.max_upload_threads = max_upload_threads;
    }


    public File getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(File uploadDir) {
        this.uploadDir = uploadDir;
    }

    public int getMin_operate_interval() {
        return min_operate_interval;
    }

    public void setMin_operate_interval(int min_operate_interval) {
        this.min_operate_interval = min_operate_interval;
    }

    public boolean isRecoverUploadWhenStart() {
        return recoverUploadWhenStart;
    }

    public void setRecoverUploadWhenStart(boolean recoverUploadWhenStart) {
        this.recoverUploadWhenStart = recoverUploadWhenStart;
    }

    public int getMax_retry_count() {
        return max_retry_count;
    }

    public void setMax_retry_count(int max_retry_count) {
        this.max_retry_count = max_retry_count;
    }

    /**
     * Replaces the shared instance; storing null makes the next getConfig build a fresh one with
     * defaults.
     */
    public static void setConfig(UploadConfig mConfig) {
        UploadConfig.mConfig = mConfig;
    }
    /**
     * Uses the current uploadDir and a name derived from the URI string, so after setUploadDir
     * later calls point into the new directory.
     */
    public File getUploadFile(String mUriString){
        return new File(uploadDir, FileUtilities.getMd5FileName(mUriString));
    }
}
