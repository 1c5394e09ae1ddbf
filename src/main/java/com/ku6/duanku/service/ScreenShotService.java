/*
 * Records an animated preview view into an MP4 file with music and then saves it as a local video
 * record. On the thread that runs init, a handler grabs the view's drawing cache; a single-thread
 * pool copies each grab to RGB_565, stamps it with a video timestamp and appends it to a shared
 * queue; a second thread encodes queued frames in order and updates a progress dialog. When the
 * queue reaches MAX_LIST_NUM frames the preview is paused, and it resumes once the encoder has
 * drained it to a third of that. Callers must set the activity and preview before startScreenShot,
 * and capture only begins after setIsAutoPause(false) while the dialog is showing. On success the
 * encoder is released, a thumbnail and database row are written, and SubmitVideoActivity is
 * started.
 */
package com.ku6.duanku.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.bean.MyBitmap;
import com.ku6.duanku.encode.DuankuEncoder;
import com.ku6.duanku.multimedia.MMProject;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.ui.SubmitVideoActivity;
import com.ku6.duanku.ui.dialog.CustomProgressDialog;
import com.ku6.duanku.ui.preview.Preview;
import com.ku6.duanku.ui.preview.PreviewActivity;
import com.ku6.duanku.util.FileUtil;
import com.ku6.duanku.util.SDCardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import ly.count.android.api.Countly;

public class ScreenShotService extends Service {

    /**
     * Recomputed by init from free heap divided by the bytes of one RGB_565 frame (width times
     * height times 2); it is both the pause threshold and, divided by three, the resume threshold.
     */
    public static int MAX_LIST_NUM = 50;

    /**
     * Number of frames copied and queued but not yet encoded; the copy step increments it and
     * createVideo decrements it after encoding.
     */
    private AtomicInteger bitmapCount = new AtomicInteger();
    public static final long screenshotDelayTime = 10L;
    public static final int videoBitRate = 800000;// 视频比特率 800K
    public static final int audioBitRate = 32000;// 音频比特率 32K
    /**
     * Passed to DuankuEncoderInit twice, once right after the audio bit rate and once after that.
     */
    private static int fadeDuration = 2500;

    /**
     * Static and overwritten in init with the preview's laid-out size, which sets the encoded
     * frame size and the memory budget.
     */
    public static int viewWidth = 480;
    public static int viewHeight = 270;

    /**
     * False while the preview is paused because the frame queue is full.
     */
    private boolean isAnimPlayState = true;
    /**
     * Memory class in megabytes, read from ActivityManager in init.
     */
    private int maxHeapSize = 16;
    /**
     * Handle returned by the encoder; zero means init failed and no release is needed.
     */
    private int encoderHandle = 0;

    private File videoFile;

    private DuankuEncoder duankuEncoder;
    /**
     * Capture time of the first frame, the zero point for all timestamps; zero means no frame yet.
     */
    private long firstFrameTime = 0;
    /**
     * Timestamp of the previously queued frame, used to keep frames at least frameTime apart.
     */
    private long preFrameTime = 0;
    private long pauseStartTime = 0;
    private long autoPauseStartTime = 0;
    /**
     * Milliseconds subtracted from wall-clock time to get a timestamp: grows by each pause and
     * shrinks when a timestamp is pushed forward.
     */
    private long pauseTotalTime = 0;
    /**
     * Wall-clock time of the latest grab, read by the copy step as that frame's capture time.
     */
    private long startScreenTime = 0;
    private int frameTime;// 单帧时长

    /**
     * Synchronized FIFO: the copy step appends, the encoding thread always reads and removes index
     * 0.
     */
    private List<MyBitmap> bitMapList;
    /**
     * Runs the single reused DealBitmapThread instance, so frames are copied one at a time.
     */
    private ExecutorService pool;
    private boolean isAutoPause;
    /**
     * Volatile because the main thread sets it and the encoding and copy threads poll it.
     */
    private volatile boolean isCanceled;
    private int fps = 20;
    /**
     * Total animation length in milliseconds, the denominator of the progress fraction.
     */
    private int duration = 20000;
    /**
     * Set to the timestamp of the last encoded frame and stored as the saved video's duration.
     */
    private int realDuration = 20000;// 实际视频时长

    private int fadeState = 1;// 淡入淡出状态值 1表示淡入，2表示淡出，0表示正常
    private PreviewActivity currentActivity;
    private ScreenShotServiceHandler handler;
    private Preview preview;
    private CustomProgressDialog dialog;
    private MMProject mProject;

    /**
     * Handed out by onBind; getService gives in-process clients this service instance.
     */
    private final IBinder mBinder = new ScreenShotLocalBinder();

    /**
     * Requests one screen grab; MSG_WHAT_FAIL stops generation after a copy runs out of memory.
     */
    public static final int MSG_WHAT = 0x100;
    public static final int MSG_WHAT_FAIL = 0x101;

    private static String screenShotLog = "ScreenShotLog";
    /**
     * Cached pool that runs CreateVideoThread, so a new run does not wait for a previous thread to
     * exit.
     */
    private ExecutorService mExecutors = null;

    public class ScreenShotLocalBinder extends Binder {
        public ScreenShotService getService() {
            return ScreenShotService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Ku6Log.e("onCreate", "onCreate111111111");
        if(mExecutors == null){
            mExecutors = Executors.newCachedThreadPool();
        }
    }

    /**
     * Precondition: setCurrentActivity has been called, since both branches use the activity.
     */
    public synchronized void startScreenShot() {
        if (preview != null) {
            // 等待上一次被取消的任务结束，最多等待5秒
            int i = 0, sleep = 5000;
            // Poll every 100 ms. Leave once isCanceled is false or 5000 ms have passed; isCanceled
            // is then forced to false anyway. This comes before init, which replaces the encoder
            // handle and empties the frame list that a cancelled task still drains and releases.
            do {
                if (!isCanceled || i >= sleep) {
                    break;
                }
                try {
                    i += 100;
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
            // The dialog is shown before init because isRunning, and so stopScreenShot and
            // setIsAutoPause, treat a showing dialog as running.
            initDialog();
            if (!init()) {
                Ku6Log.e("startScreenShot", "startScreenShotinitfail");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                currentActivity.setScreenShotClick(true);
                Countly.sharedInstance(this).recordEvent("event_generate_fail");
                return;
            }
            isCanceled = false;
            // Overrides the zero written by init; isAutoPause is true at this point, so no capture
            // happens until setIsAutoPause(false).
            autoPauseStartTime = System.currentTimeMillis();
            preview.play(this, currentActivity.getLocalVideoEntity().getTitle());
            // When the last scene starts, fadeState becomes 2 and the next queued frame carries
            // the fade-out flag.
            preview.setLastImageListener(new Preview.OnLastImageListener() {

                @Override
                public void onLastOneImageStart(MMScene lastScene) {
                    // 淡出
                    setFadeState(2);
                }

                @Override
                public void onLastOneImageEnd() {
                    currentActivity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            currentActivity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Starts the encoding loop, which runs until the run is cancelled or the preview
            // reaches STOP.
            mExecutors.execute(new CreateVideoThread());
            currentActivity.setScreenShotClick(true);
        } else {
            Countly.sharedInstance(this).recordEvent("event_generate_fail");
            currentActivity.setScreenShotClick(true);
            Toast.makeText(currentActivity, "初始化失败,请重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 初始化变量
     */
    @SuppressLint("NewApi")
    private boolean init() {
        // Drawing cache must be on for takeScreenShot to read the view as a bitmap.
        preview.setDrawingCacheEnabled(true);
        preview.setWillNotCacheDrawing(false);
        preview.setDrawingCacheBackgroundColor(0x00000000);
        preview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // 初始化参数
        if (handler == null) {
            // The no-argument Handler binds to the looper of the thread that first runs init, so
            // that thread needs a looper, and screen grabs run there.
            handler = new ScreenShotServiceHandler();
        }
        //获取可用内存
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // API 11 and above use the large memory class.
        if (Build.VERSION.SDK_INT >= 11) {
            Ku6Log.e("maxHeapSize", "maxHeapSize1====" + maxHeapSize);
            maxHeapSize = manager.getLargeMemoryClass();
        } else {
            Ku6Log.e("maxHeapSize", "maxHeapSize222222222====" + maxHeapSize);
            maxHeapSize = manager.getMemoryClass();
        }
        // Output file is named by the current time in milliseconds; null means no SD card space.
        videoFile = SDCardUtil.getFileDir(System.currentTimeMillis() + ".mp4");
        if (videoFile == null) {
            Toast.makeText(currentActivity, "生成失败,没有SD卡空间", Toast.LENGTH_LONG).show();
            return false;
        }
        String musicName = currentActivity.getMusicFileName();
        String musicFileName = musicName;
        String mname = "";
        boolean copyState;
        if (musicName == null || "".equals(musicName.trim())) {
            Toast.makeText(currentActivity, "生成失败,没有音乐文件", Toast.LENGTH_LONG).show();
            return false;
        }

        // A bare name is a raw resource: copied to the SD card on first use, else read from the
        // app's SD directory. A name with a separator is used as a path unchanged.
        if (!musicFileName.contains(File.separator)) {
            if (!SDCardUtil.isFileExist(musicFileName)) {
                mname = SDCardUtil.getFileDir(musicFileName).getAbsolutePath();
                copyState = FileUtil.copyResToSdCard(currentActivity.getApplicationContext(), "raw",
                        musicFileName, mname);
                if (!copyState) {
                    Toast.makeText(currentActivity, "写SD卡空间失败", Toast.LENGTH_LONG).show();
                    return false;
                }
                musicFileName = mname;
            } else {
                musicFileName = SDCardUtil.getDuankuSDCardDir() + musicFileName;
            }
        }
        // The preview must already be laid out, or the encoder is set up with zero size.
        viewWidth = preview.getWidth();
        viewHeight = preview.getHeight();
        Ku6Log.e("duankuEncoder", "duankuEncoder1111");
        if (duankuEncoder == null) {
            Ku6Log.e("duankuEncoder", "duankuEncoder2222");
            duankuEncoder = new DuankuEncoder();
        }
        encoderHandle = duankuEncoder.DuankuEncoderInit(musicFileName,
                videoFile.getAbsolutePath(), viewWidth, viewHeight, fps, videoBitRate, 1,
                audioBitRate, fadeDuration, fadeDuration, 1);
        // A zero handle means the encoder could not start, and nothing has been queued yet.
        if (encoderHandle == 0) {
            Ku6Log.e("duankuEncoder", "duankuEncoder333");
            Toast.makeText(currentActivity, "编码器初始化失败", Toast.LENGTH_LONG).show();
            return false;
        }

        mProject = MMProjectUtil.getInstance(currentActivity).getProject();
        // Seconds to milliseconds, e.g. 12.5 becomes 12500.
        duration = (int) (mProject.animationInfo.animationTotalDuration * 1000);
        bitmapCount.set(0);
        firstFrameTime = 0;
        preFrameTime = 0;
        pauseStartTime = 0;
        pauseTotalTime = 0;
        startScreenTime = 0;
        // At 20 fps each frame spans 50 ms.
        frameTime = 1000 / fps;
        isAnimPlayState = true;
        fadeState = 1;

        if (pool == null) {
            pool = Executors.newSingleThreadExecutor();
        }
        Runtime runtime = Runtime.getRuntime();
        // Keeps 85% of the heap, e.g. 64 MB gives (64 - 9) MB = 57671680 bytes; with 20 MB in use,
        // 36700160 / (480 × 270 × 2 = 259200) gives 141 frames.
        long maxMemory = (maxHeapSize - maxHeapSize * 15 / 100) * 1024 * 1024;
        long freeMemory = maxMemory - (runtime.totalMemory() - runtime.freeMemory());
        // At least one frame, even when the used heap already exceeds the budget.
        MAX_LIST_NUM = Math.max(1, (int) (freeMemory / (viewWidth * viewHeight * 2)));
        // The list is kept across runs; frames left from an earlier run are recycled and removed
        // before reuse.
        if (bitMapList == null)
            bitMapList = Collections.synchronizedList(new ArrayList<MyBitmap>(MAX_LIST_NUM));
        else {
            Bitmap bitmap = null;
            while (!bitMapList.isEmpty()) {
                MyBitmap item = bitMapList.get(0);
                if (item != null) {
                    bitmap = item.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitMapList.remove(0);
            }
        }
        // Blocks capture until the caller calls setIsAutoPause(false).
        isAutoPause = true;
        autoPauseStartTime = 0;
        realDuration = 0;
        return true;
    }

    /**
     * The right header button cancels immediately, while the back key and the left header first
     * ask for confirmation through cancelTask.
     */
    private void initDialog() {
        dialog = new CustomProgressDialog(currentActivity);
        ((TextView) dialog.findViewById(R.id.header_middleText))
                .setText(R.string.title_preview);
        ((TextView) dialog.findViewById(R.id.header_rightText))
                .setText(R.string.cancel_video);
        RelativeLayout mRightHome = (RelativeLayout) dialog
                .findViewById(R.id.header_right_layout);
        mRightHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentActivity.setScreenShotClick(true);
                Countly.sharedInstance(ScreenShotService.this).recordEvent("btn_generate_cancle");
                stopScreenShot();
            }

        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (dialog != null && dialog.isShowing() && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancelTask();
                    return true;
                }
                return false;
            }
        });
        RelativeLayout mRlBackHome = (RelativeLayout) dialog
                .findViewById(R.id.header_left_layout);
        mRlBackHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTask();
            }

        });
        dialog.show();
        dialog.updateProgressBar(-1);
    }

    /**
     * Callers always pass the head of the queue, which this method removes whether it encodes it
     * or drops it as null or recycled.
     */
    private void createVideo(MyBitmap myBitmap) {
        if (myBitmap == null && bitMapList.size() > 0) {
            bitMapList.remove(0);
            return;
        }

        Bitmap bitmap = myBitmap.getBitmap();
        if (bitMapList.size() > 0 && (bitmap == null || bitmap.isRecycled())) {
            bitMapList.remove(0);
            return;
        }

        try {
            // The frame's timestamp and fade flag go to the encoder; -1 marks an encode error,
            // which is counted and logged but does not stop the loop.
            int res = duankuEncoder.DuankuEncoderEncode(encoderHandle, bitmap,
                    myBitmap.getTimestamp(), myBitmap.getFadeState());
            if (res == -1) {// 编码错误
                Countly.sharedInstance(this).recordEvent("event_generate_fail");
                Log.e(screenShotLog, "编码出错了");
            }
        } catch (Exception e) {
            Log.e(screenShotLog, "DuankuEncoderEncode error:" + e.getMessage());
        }

        // 编码完毕，回收图片
        bitmap.recycle();
        // 待编码图片数减一
        bitmapCount.decrementAndGet();
        realDuration = myBitmap.getTimestamp();
        if (!bitMapList.isEmpty())
            bitMapList.remove(0);
    }

    /**
     * 截屏
     */
    private synchronized Bitmap takeScreenShot() {
        // Recorded before the grab; the copy step uses it as the frame's capture time.
        startScreenTime = System.currentTimeMillis();
        Bitmap bitmap = null;
        if (preview != null) {
            try {
                // The drawing cache bitmap belongs to the view and is rebuilt on each call, so the
                // copy step must copy it before the next grab.
                preview.buildDrawingCache();
                bitmap = preview.getDrawingCache();//截屏
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(screenShotLog, "getDrawingCache=" + e.getMessage());
            }
        }
        return bitmap;
    }

    /**
     * 取消生成任务
     */
    private void cancelTask() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle("温馨提示");
        builder.setMessage("取消生成视频?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentActivity.setScreenShotClick(true);
                stopScreenShot();
                Countly.sharedInstance(ScreenShotService.this).recordEvent("btn_generate_cancle");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Run by the single-thread pool as a Runnable, with its bitmap set on the handler thread just
     * before each execute.
     */
    public class DealBitmapThread extends Thread {

        private Bitmap bitmap;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (bitmap != null) {
                Bitmap bm = null;
                try {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // 复制截屏位图
                        bm = bitmap.copy(Bitmap.Config.RGB_565, false);
                    }
                } catch (OutOfMemoryError e) {
                    // A failed copy drops this frame and stops generation through the handler.
                    handler.sendEmptyMessage(MSG_WHAT_FAIL);// 发送失败消息
                    Log.e(screenShotLog, "getDrawingCache OutOfMemoryError:" + e.getMessage());
                }
                if (bm != null) {
                    // The first frame sets the zero point, so its raw timestamp is 0.
                    if (firstFrameTime == 0)
                        firstFrameTime = startScreenTime;

                    int timestamp = (int) (startScreenTime - firstFrameTime - pauseTotalTime);
                    // Pushes a frame that comes too soon to preFrameTime + frameTime, and lowers
                    // pauseTotalTime so later frames keep the shift. The first frame goes from 0
                    // to 50 ms (pauseTotalTime -50); a grab 30 ms later gives 80, pushed to 100.
                    if (firstFrameTime != 0 && timestamp - preFrameTime < frameTime) {
                        int offset = (int) (frameTime - (timestamp - preFrameTime));
                        timestamp += offset;
                        pauseTotalTime = pauseTotalTime - offset;
                    }
                    preFrameTime = timestamp;
                    MyBitmap myBitmap = new MyBitmap(0, bm, null, timestamp, fadeState);
                    // Fade-in and fade-out flags ride on exactly one frame; later frames are
                    // normal until setFadeState is called again.
                    if (fadeState == 1 || fadeState == 2)
                        fadeState = 0;
                    bitmapCount.incrementAndGet();
                    bitMapList.add(myBitmap);
                }
            }
            // Backpressure: pause the animation, drop any pending grab request and note when the
            // pause began; the encoding thread resumes at a third of the limit.
            if (bitmapCount.get() >= MAX_LIST_NUM) {
                Log.d("duanku", "preview.pause()");
                preview.pause();
                handler.removeMessages(MSG_WHAT);
                pauseStartTime = System.currentTimeMillis();
                isAnimPlayState = false;
            } else if (!isCanceled && !isAutoPause && preview != null
                    && preview.getPreviewState() != Preview.PreviewState.STOP)
                handler.sendEmptyMessage(MSG_WHAT);
        }
    }

    private class ScreenShotServiceHandler extends Handler {
        private DealBitmapThread dealBitmapThread = new DealBitmapThread();// 图片处理类

        @Override
        public void handleMessage(Message msg) {
            // Grabs only when not cancelled, not paused by the caller and not paused by
            // backpressure; a failure message is handled even after cancellation.
            if (!isCanceled && msg.what == MSG_WHAT) {
                if (!isAutoPause && isAnimPlayState) {
                    // 截屏
                    dealBitmapThread.setBitmap(takeScreenShot());
                    pool.execute(dealBitmapThread);
                }
            } else if (msg.what == MSG_WHAT_FAIL) {
                Countly.sharedInstance(ScreenShotService.this).recordEvent("event_generate_fail");
                Toast.makeText(currentActivity, "生成出现异常，请重试", Toast.LENGTH_LONG).show();
                stopScreenShot();
            }
        }
    }

    /**
     * Polls the queue without sleeping until cancelled or the preview stops, then drains what is
     * left.
     */
    public class CreateVideoThread extends Thread {

        @Override
        public void run() {
            while (!isCanceled && (preview == null || preview.getPreviewState() != Preview.PreviewState.STOP)) {
                if (!bitMapList.isEmpty()) {
                    MyBitmap myBitmap = bitMapList.get(0);
                    createVideo(myBitmap);
                    if (myBitmap != null) {
                        // Progress is the frame timestamp over the animation length, e.g. 6000 /
                        // 20000 = 0.30, shown since 30 is a multiple of 5; it is capped at 0.99 so
                        // 1.0 appears only on success.
                        float scale = (float) myBitmap.getTimestamp() / (float) duration;
                        if (scale >= 1.0f) {
                            scale = 0.99f;
                        }
                        if (!isCanceled && (int) (scale * 100) % 5 == 0) {
                            dialog.updateProgressBar(scale);
                        }
                    }
                }

                // Resumes once the queue falls to a third, e.g. 47 of 141, and adds the pause
                // length to pauseTotalTime so timestamps skip the paused span.
                if (!isAnimPlayState && bitmapCount.get() <= MAX_LIST_NUM / 3) {
                    isAnimPlayState = true;
                    preview.resume();
                    handler.sendEmptyMessage(MSG_WHAT);
                    pauseTotalTime += (System.currentTimeMillis() - pauseStartTime);
                    pauseStartTime = 0;
                }
            }

            // 截屏完成后，对剩余的Bitmap全部编码；已取消时只回收
            while (!bitMapList.isEmpty()) {
                MyBitmap myBitmap = bitMapList.get(0);
                if (!isCanceled) {
                    createVideo(myBitmap);
                    if (myBitmap != null) {
                        float scale = (float) myBitmap.getTimestamp() / (float) duration;
                        if (scale >= 1.0f) {
                            scale = 0.99f;
                        }
                        if (!isCanceled && (int) (scale * 100) % 5 == 0) {
                            dialog.updateProgressBar(scale);
                        }
                    }
                } else {
                    if (myBitmap != null) {
                        Bitmap bitmap = myBitmap.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    bitMapList.remove(0);
                }
            }
            // Released on both the success and the cancel path, once the queue is empty.
            if (encoderHandle != 0 && duankuEncoder != null) {
                duankuEncoder.DuankuEncoderRelease(encoderHandle);
            }

            if (!isCanceled) {
                // Thumbnail name is the video file's base name, e.g. 12345.mp4 becomes 12345.jpg
                // in the app's SD directory.
                String thumbFileName = videoFile.getAbsolutePath().substring(
                        videoFile.getAbsolutePath().lastIndexOf("/") + 1,
                        videoFile.getAbsolutePath().lastIndexOf("."));
                String storeFilePath = SDCardUtil.getDuankuSDCardDir() + thumbFileName + ".jpg";
                // If the project gives no thumbnail, a default image is used and copied from
                // drawable resources once.
                if (!mProject.getThumbnailImage(storeFilePath)) {
                    storeFilePath = SDCardUtil.getDuankuSDCardDir() + "default_thumbnail.png";
                    if (!SDCardUtil.isFileExist("default_thumbnail.png")) {
                        FileUtil.copyResToSdCard(preview.getContext(), "drawable",
                                "default_thumbnail.png", storeFilePath);
                    }
                }

                DBOperatorInterface dbInterface = DBFactory.NewDbOperator(currentActivity);
                LocalVideoEntity entity = new LocalVideoEntity();
                entity.setCreatetime(System.currentTimeMillis());
                entity.setDesc("");
                entity.setDuration(realDuration);
                entity.setFilepath(videoFile.getAbsolutePath());
                entity.setPicpath(storeFilePath);
                entity.setTitle(currentActivity.getLocalVideoEntity().getTitle());
                entity.setUploaded(0);
                entity.setUserid("");
                long id = dbInterface.saveVideo(entity);
                entity.setId(id);
                dbInterface.close();

                Countly.sharedInstance(ScreenShotService.this).recordEvent("event_generate_success");

                dialog.updateProgressBar(1.0f);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (pool != null)
                    pool.shutdown();
                currentActivity.finish();
                // NEW_TASK is needed because the activity is started from the service context.
                Intent intent = new Intent(currentActivity, SubmitVideoActivity.class);
                intent.putExtra("entity", entity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Cleared at the end of every run so a waiting startScreenShot can stop polling.
            isCanceled = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding cancels any run in progress.
        stopScreenShot();
        return super.onUnbind(intent);
    }

    /**
     * 设置是否暂停
     */
    public void setIsAutoPause(boolean isAutoPause) {
        if (isRunning()) {
            this.isAutoPause = isAutoPause;
            if (isAutoPause) {
                autoPauseStartTime = System.currentTimeMillis();
            } else {
                // Pause time is only counted after the first frame, since before it timestamps
                // have no zero point yet.
                if (firstFrameTime != 0) {
                    pauseTotalTime += System.currentTimeMillis() - autoPauseStartTime;
                    handler.sendEmptyMessage(MSG_WHAT);
                } else {
                    handler.sendEmptyMessage(MSG_WHAT);
                }
            }
        }
    }

    /**
     * 设置淡入淡出
     */
    public void setFadeState(int fadeState) {
        this.fadeState = fadeState;
    }

    /**
     * @param currentActivity the currentActivity to set
     */
    public void setCurrentActivity(PreviewActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * @param preview the preview to set
     */
    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    /**
     * @return the isCanceled
     */
    public boolean getIsCanceled() {
        return isCanceled;
    }

    /**
     * 停止截屏
     */
    public void stopScreenShot() {
        if (isRunning()) {
            isCanceled = true;
            handler.removeMessages(MSG_WHAT);
            if (videoFile != null && videoFile.exists())
                videoFile.delete();
            Countly.sharedInstance(this).recordEvent("btn_generate_cancle");
        }
        currentActivity.restorePreviewLayout();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 查询生成视频线程状态
     */
    public boolean isRunning() {
        if (dialog != null && dialog.isShowing())
            return true;
        return false;
    }

}
