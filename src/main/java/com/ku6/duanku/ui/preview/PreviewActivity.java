/*
 * Runs the preview screen where the user picks a theme, music and subject for a slideshow project,
 * watches it play with music, and starts video generation through a screen-shot service. Each
 * onResume restores saved choices, builds the theme and music panels, takes the project source
 * from the intent's tag, binds MusicService and ScreenShotService, and calls loadMusic when
 * autoplay is non-zero. loadMusic starts InitServiceTask, which waits in turn for the saved
 * preview size, the project, the music binding, a third of the thumbnails, the screen-shot binding
 * and the music_ready broadcast, then calls previewPlay on the UI thread. The volatile flags are
 * set by service callbacks and the receiver on the main thread and read by the task's worker
 * thread, while autoplay lets onPause stop a pending task from starting playback.
 */
package com.ku6.duanku.ui.preview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMProject;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.service.MusicService;
import com.ku6.duanku.service.ScreenShotService;
import com.ku6.duanku.ui.AudioSelectorActivity;
import com.ku6.duanku.ui.CountlyActivity;
import com.ku6.duanku.ui.HomeActivity;
import com.ku6.duanku.ui.NetAudioSelectorActivity;
import com.ku6.duanku.ui.adjust.AdjustActivity;
import com.ku6.duanku.ui.album.AlbumGridViewActivity;
import com.ku6.duanku.util.DateUtil;
import com.ku6.duanku.util.FileUtil;
import com.ku6.duanku.util.InitResource;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.util.Tools;
import com.ku6.duanku.util.WidgetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

/**
 * 视频预览界面：选择主题、音乐、字幕与排序，并生成视频
 */
public class PreviewActivity extends CountlyActivity implements View.OnClickListener, Preview.OnLastImageListener {

    private final String TAG = PreviewActivity.class.getSimpleName();
    private LayoutInflater mInflater;

    private HorizontalScrollView layerThemeMusic;
    /**
     * Values of typeThemeMusic; the field starts empty, so the first clickTheme or music click
     * always resets its counter.
     */
    private final String TYPE_THEME = "theme", TYPE_MUSIC = "music";
    private String typeThemeMusic = "";
    /**
     * Click counters for the theme and music buttons: an even value when clicked adds the matching
     * panel to layerThemeMusic, an odd value leaves the strip empty, so repeated clicks toggle it;
     * each counter resets to 0 when the other panel was the last one shown.
     */
    private int btnTheme, btnMusic;
    private ImageView previewPlayImg;
    private Preview previewImageAnimation;
    private TextView previewSubjectText;

    public static final String INTENT_SUBJECT = "preview_subject";
    /**
     * Request codes that onActivityResult matches to decide whether the result holds a subject or
     * a music path.
     */
    public static final int REQUESTCODE_SUBJECT = 1000, REQUESTCODE_LOCALMUSIC = 1001, REQUESTCODE_NETMUSIC = 1002;
    /**
     * Persisted by saveData as themeIndex and musicIndex; restoreData falls back to 0 and 1 when
     * nothing was saved.
     */
    private int mChoiceThemeIndex, mChoiceMusicIndex;

    /**
     * Written on the main thread by the service connections and onDestroy, and read in
     * InitServiceTask's loops on a pool thread; volatile makes those writes visible to the waiting
     * thread.
     */
    private volatile boolean musicBound = false, screenShotBound = false;
    private MusicService mMusicService;
    private ScreenShotService mScreenService;

    /**
     * Shown when a theme or built-in music is chosen and hidden again by previewPlay once loading
     * has finished.
     */
    public ImageView layerMask;
    /**
     * The music source: a non-empty path takes priority over mLocalMusicResid in both
     * InitServiceTask and getMusicFileName, and choosing a theme or built-in track sets the path
     * back to null so the resource id is used.
     */
    private String mLocalMusicPath = null;
    private int mLocalMusicResid = R.raw.music_0;

    private MusicView mMusicLayout;
    private ThemeView mThemeView;

    // 记录当前选择的的音乐模板策略
    private String mChoiceThemeName = "random";

    /**
     * Built by InitServiceTask, or taken from MMProjectUtil in onResume when returning from
     * AdjustActivity.
     */
    private MMProject mProject;
    /**
     * Set only when the intent tag is AlbumGridViewActivity; while null, InitServiceTask takes the
     * project from MMProjectUtil without images or size.
     */
    private List<UserSelectImage> mUserSelectImgList;

    /**
     * 非0时，加载完成后自动播放预览
     */
    private int autoplay = 1;
    
    /**
     * 是否处于loading状态，加载完成后重置为false
     */
    public boolean isLoading = false;

    // 音乐播放服务连接
    private ServiceConnection musicConnection = new ServiceConnection() {  
        
        @Override  
        public void onServiceConnected(ComponentName className, IBinder service) {  
            // The cast holds because this connection is bound only to MusicService; setting
            // musicBound afterwards releases InitServiceTask's wait for the music service.
            MusicService.MusicLocalBinder binder = (MusicService.MusicLocalBinder) service;  
            mMusicService = binder.getService();  
            musicBound = true;
            LogUtil.i(TAG, "musicService--->Music Service Connection binder success...");
        }
        
        @Override  
        public void onServiceDisconnected(ComponentName arg0) {  
            // Only the flag is cleared; mMusicService keeps its last reference.
            musicBound = false;
            LogUtil.i(TAG, "musicService--->Music Service Disconnected...");
        }
    };

    /**
     * 音乐是否已准备好，收到音乐就绪广播后置为true
     */
    private volatile boolean prepareMusic = false;

    private BroadcastReceiver mMusicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Any other action is ignored; this string must match the one added to the filter in
            // onCreate.
            if ("com.ku6.duanku.music_ready".equals(action)) {
                prepareMusic = true;
            }
        }
    };

    /**
     * 生成缩略图线程对象
     */
    PreviewThumbnailUtil util;

    /**
     * 初始化service线程对象
     */
    private AsyncTask<Void, Void, Void> serviceTask = null;

    /**
     * Stages of doInBackground run in a fixed order because each needs the one before: the size
     * before the project, the project before thumbnails, both services bound before music loading
     * and playback. Every wait returns early once the task is cancelled.
     */
    class InitServiceTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        private Dialog mProgressDialog;
        /**
         * Read from shared preferences in the background and logged again in onPostExecute.
         */
        private int previewWidth, previewHeight;

        @Override
        protected void onPreExecute() {

            LogUtil.i(TAG, "onPreExecute---1111:");
            // Runs on the UI thread before doInBackground, so the dialog exists before any of the
            // waits begin.
            mProgressDialog = WidgetUtil.customProgressDialog(PreviewActivity.this, mInflater, false);

            LogUtil.i(TAG, "onPreExecute---222:");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The interrupt flag is checked only once, here at the start; the waits below check
            // isCancelled() instead.
            if (!Thread.currentThread().isInterrupted()) {
                long startTime = System.currentTimeMillis();

                // Both keys default to 0 when missing; initPreviewLayout reads the same keys,
                // where both being 0 means no layout has been saved yet.
                previewWidth = SharedPreferencesUtil.getIntSharedPreference(PreviewActivity.this, "previewWidth", 0);
                previewHeight = SharedPreferencesUtil.getIntSharedPreference(PreviewActivity.this, "previewHeight", 0);
                LogUtil.i(TAG, "doInBackground---width:" + previewWidth + ";height:" + previewHeight);

                // Polls the saved preview size every 200 ms until both values are non-zero. An
                // interrupt during the sleep is only logged; cancelling the task ends this wait, and
                // each one below, at its next check.
                while (previewWidth == 0 || previewHeight == 0) {
                    if (isCancelled()) return null;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogUtil.i(TAG, "doInBackground---isInterrupted1111111111:" + Thread.currentThread().getName());
                        e.printStackTrace();
                    }

                    previewWidth = SharedPreferencesUtil.getIntSharedPreference(PreviewActivity.this, "previewWidth", 0);
                    previewHeight =
                            SharedPreferencesUtil.getIntSharedPreference(PreviewActivity.this, "previewHeight", 0);

                    if (previewWidth > 0 && previewHeight > 0)
                        break;
                }

                LogUtil.i(TAG, "sleep 200---width:" + previewWidth + ";height:" + previewHeight);

                // 有通过intent传递过来的图片时，用这些图片实例化project
                if (mUserSelectImgList != null) {

                    // The project is sized to the saved preview dimensions when the user's
                    // selected images are available.
                    mProject =
                            MMProjectUtil.getInstance(PreviewActivity.this, mUserSelectImgList, previewWidth,
                                    previewHeight).getProject();

                } else {

                    mProject = MMProjectUtil.getInstance(PreviewActivity.this).getProject();
                }
                LogUtil.i(TAG, "mProject instance finished...");

                // 等待音频服务绑定成功
                while (!musicBound) {
                    // Loops without sleeping; it ends only when onServiceConnected sets musicBound
                    // or the task is cancelled.
                    if (isCancelled()) return null;
                }
                LogUtil.i(TAG, "music service bind finished...");

                // 创建缩略图
                util = PreviewThumbnailUtil.getInstance();
                // Needs the animation queue of the project built above, which is why thumbnails
                // start only after mProject is assigned.
                util.createThumbnail(mProject.animationInfo.animationQueue, previewWidth, previewHeight);

                // 等待缩略图生成三分之一后，才允许加载Music

                LogUtil.i2("PreviewThumbnailUtil", "uitl.init.state:" + util.getGenerateThumbnailState());

                // Polls the generator state: null ends the loop at once, NOAVAILABLEBLOCKS shows
                // the storage dialog and ends the task, ONETHIRD moves on, and any other state
                // keeps polling.
                while (util.getGenerateThumbnailState() != null) {
                    if (isCancelled()) return null;

                    // 存储空间不足时
                    if (util.getGenerateThumbnailState() == PreviewThumbnailUtil.GenerateThumbnailState.NOAVAILABLEBLOCKS) {

                        // The dialog is built from an AlertDialog, so it is posted to the UI
                        // thread rather than shown from this worker thread.
                        runOnUiThread(new Runnable() { public void run() { showDialog(); } });
                        LogUtil.i2("PreviewThumbnailUtil",
                                "GenerateThumbnailState:" + util.getGenerateThumbnailState());
                        return null;

                    } else if (util.getGenerateThumbnailState() == PreviewThumbnailUtil.GenerateThumbnailState.ONETHIRD) {

                        LogUtil.i2("PreviewThumbnailUtil",
                                "GenerateThumbnailState:" + util.getGenerateThumbnailState());
                        break;

                    }
                }
                LogUtil.i(TAG, "Generate Thumbnail 1/3 finished...");

                // previewPlay hands mScreenService to the Preview view, so the task does not
                // finish normally until that service is connected.
                while (!screenShotBound) {
                    if (isCancelled()) return null;
                }
                LogUtil.i(TAG, "Screen shot service finished...");

                // 重新初始化音乐服务，然后加载本地路径或内置资源的音乐
                mMusicService.reinit();
                // TextUtils.isEmpty treats null and "" alike, covering both the restoreData
                // default and the null set by theme and built-in music choices.
                if (!TextUtils.isEmpty(mLocalMusicPath)) {
                    mMusicService.load(mLocalMusicPath);
                } else {
                    mMusicService.load(mLocalMusicResid);
                }
                LogUtil.i(TAG, "Music load finished...");

                // loadMusic set prepareMusic to false before starting this task, so only a
                // music_ready broadcast received after that ends this wait.
                while (!prepareMusic) {
                    if (isCancelled()) return null;
                }

                LogUtil.i(TAG, "Music prepare finished...");

                LogUtil.i(
                        TAG,
                        "InitServiceTask cost--->" + (System.currentTimeMillis() - startTime) + ";musicBound:"
                                + musicBound + ";screenShotBound:" + screenShotBound + ";state:"
                                + util.getGenerateThumbnailState());

            } else {
                LogUtil.i(TAG, "doInBackground---isInterrupted:" + Thread.currentThread().getName());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // Blocks the UI thread for 300 ms before the dialog is dismissed and playback
                // starts.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                LogUtil.i(TAG, "doInBackground---isInterrupted:" + Thread.currentThread().getName());
                e.printStackTrace();
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            LogUtil.i(TAG, "xml---width:" + previewWidth + ";height:" + previewHeight);
            // Does nothing when autoplay is 0, for example when onPause ran while the task was
            // still loading.
            previewPlay();

            // Inside the task, this refers to the InitServiceTask instance, so the lock belongs to
            // each task rather than to the activity.
            synchronized (this) {

                if (isLoading) {
                    isLoading = false;
                }
            }
        }
    }

    // 截屏服务连接
    private ServiceConnection screenShotConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Safe cast because this connection is used only for ScreenShotService; the flag set
            // next releases the task's screen-shot wait.
            ScreenShotService.ScreenShotLocalBinder binder = (ScreenShotService.ScreenShotLocalBinder) service;
            mScreenService = binder.getService();
            screenShotBound = true;
            mScreenService.setCurrentActivity(PreviewActivity.this);
            // previewImageAnimation is assigned in onCreate, before onResume requests the bind, so
            // the service receives the live view.
            mScreenService.setPreview(previewImageAnimation);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            screenShotBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview);
        // Keeps the display on while the preview and video generation run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setHeader();

        // Starts at 1 so that the first onResume calls loadMusic.
        autoplay = 1;

        View layout = findViewById(R.id.layout_theme);
        layout.setOnClickListener(this);

        layout = findViewById(R.id.layout_music);
        layout.setOnClickListener(this);

        layout = findViewById(R.id.layout_subtitle);
        layout.setOnClickListener(this);

        layout = findViewById(R.id.layout_adjustment);
        layout.setOnClickListener(this);

        layerMask = (ImageView) findViewById(R.id.layer_mask);

        mInflater = LayoutInflater.from(this);

        layerThemeMusic = (HorizontalScrollView) findViewById(R.id.layer_theme_music);
        layerThemeMusic.setOnClickListener(this);

        previewPlayImg = (ImageView) findViewById(R.id.img_previewPlay);

        previewImageAnimation = (Preview) findViewById(R.id.previewImageAnimation);
        previewImageAnimation.setOnClickListener(this);

        previewSubjectText = (TextView) findViewById(R.id.previewSubjectText);
        previewSubjectText.setOnClickListener(this);
        View previewSubjectBtn = findViewById(R.id.previewSubjectBtn);
        previewSubjectBtn.setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ku6.duanku.music_ready");
        // Registered once here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(mMusicReceiver, filter);

        // 音量键控制音乐音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "musicService--->onDestroy--musicBound:" + musicBound + "; screenShotBound:" + screenShotBound);

        // Unbinding only while bound matches the guards in onResume, which bind only when the
        // flags are false.
        if (musicBound) {
            unbindService(musicConnection);
            musicBound = false;
        }

        if (screenShotBound) {
            unbindService(screenShotConnection);
            screenShotBound = false;
        }

        unregisterReceiver(mMusicReceiver);

        if (util != null) {
            // Stops thumbnail generation so it does not keep running after the activity is gone.
            util.CancelGenerateThumbnailThread();
        }

        if (serviceTask != null) {
            // cancel(true) interrupts the worker and makes isCancelled true, which ends whichever
            // wait the task is in; the reference is kept when cancel returns false, as it does for
            // a task that has already finished.
            boolean flag = serviceTask.cancel(true);

            if (flag) {
                serviceTask = null;
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        LogUtil.i(TAG,
                "onResume---width:" + this.getWindowManager().getDefaultDisplay().getWidth() + ";height:"
                        + this.getWindowManager().getDefaultDisplay().getHeight());

        // 查看是否有上一次保存的预览界面的布局
        initPreviewLayout();

        // Saved choices are loaded before loadMusic runs further down, so the task sees the
        // restored music path and resource id.
        restoreData();

        Ku6Log.e("onResume", "onResume11111111111");
        // 音乐选择
        mMusicLayout = new MusicView(this);
        Ku6Log.e("onResume", "onResume2222222222222222");
        // 主题选择
        mThemeView = new ThemeView(this);
        Ku6Log.e("onResume", "onResume33333333333333333");

        // Setting the type to music makes clickTheme reset btnTheme to 0, so the theme panel is
        // always shown on resume: 0 % 2 == 0 adds the panel, then btnTheme becomes 1.
        typeThemeMusic = TYPE_MUSIC;
        clickTheme();

        // 获取Intent
        Intent intent = getIntent();
        // The tag decides the project source: the album route stores the chosen images for
        // InitServiceTask, the adjust route rebuilds the project here from the edited moments, and
        // other tags change neither.
        String tag = intent.getStringExtra("tag");
        if (tag.equals("AlbumGridViewActivity")) {
            LogUtil.i(TAG, "come from AlbumGridViewActivity");

            // 用户选择的图片
            mUserSelectImgList = getParcelableArrayList(intent, "AlbumGridViewActivity");

        } else if (tag.equals("AdjustActivity")) {
            LogUtil.i(TAG, "come from AdjustActivity");
            Ku6Log.e("onResume", "onResume44444444444444");

            // Entries with null paths are removed from the moments before readjust recomputes
            // images and subtitles, and the project is fetched only afterwards.
            AdjustActivity.filterListMomentAllNullPath(MMProject.logicalMoments);
            // 重新调整图片和字幕数据
            MMProjectUtil.getInstance(this).readjust();

            // 获取project对象，包含拖动排序和字幕后的功能数据
            mProject = MMProjectUtil.getInstance(this).getProject();
            LogUtil.i(TAG, "mProject.animationInfo.animationQueue.size()--->"
                    + mProject.animationInfo.animationQueue.size());
            previewImageAnimation.setProject(mProject);
        }

        // 截屏Service
        Intent intent2 = new Intent(this, ScreenShotService.class);
        if (!screenShotBound) {
            // bindService only requests the connection; screenShotBound turns true later in
            // onServiceConnected, which InitServiceTask waits for.
            boolean bindResult = bindService(intent2, screenShotConnection, Context.BIND_AUTO_CREATE);
            LogUtil.i(TAG, "--->bind screen shot Service Result:" + bindResult);
        }

        // 音频播放Service
        if (!musicBound) {
            Intent musicIntent = new Intent(this, MusicService.class);
            boolean bindResult = bindService(musicIntent, musicConnection, Context.BIND_AUTO_CREATE);
            LogUtil.i(TAG, "musicService--->bind music Service Result:" + bindResult);
        }

        // 自动播放
        if (autoplay != 0) {
            loadMusic();
        }
    }

    /**
     * Reads the list under the given key with getSerializable and copies it into a new ArrayList;
     * the class loader is set so the bundle can restore UserSelectImage objects.
     */
    private List<UserSelectImage> getParcelableArrayList(Intent intent, String key) {
        List<UserSelectImage> imageList = new ArrayList<UserSelectImage>();
        Bundle bundle = intent.getExtras();
        bundle.setClassLoader(AlbumGridViewActivity.class.getClassLoader());
        imageList.addAll((List<UserSelectImage>) bundle.getSerializable(key));
        LogUtil.i(TAG, "imageList.size = " + imageList.size());

        return imageList;
    }

    /**
     * Wires the header: the left side acts as back, the right side is the generate button, whose
     * colour setScreenShotClick later switches.
     */
    private void setHeader() {
        View layout = findViewById(R.id.header_left_layout);
        layout.setOnClickListener(this);
        layout = findViewById(R.id.header_right_layout);
        layout.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.header_leftText);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back));
        textView = (TextView) findViewById(R.id.header_middleText);
        textView.setText(R.string.title_preview);
        textView.setTextColor(Color.parseColor(getString(R.color.grey)));
        textView = (TextView) findViewById(R.id.header_rightText);
        textView.setText(R.string.title_generate);
        textView.setTextColor(getResources().getColor(R.color.green));
    }

    private void initPreviewLayout() {
        int width = SharedPreferencesUtil.getIntSharedPreference(this, "previewWidth", 0);
        int height = SharedPreferencesUtil.getIntSharedPreference(this, "previewHeight", 0);

        // Only both values being 0 counts as no saved size; if just one is 0 the preview is still
        // reset through restorePreviewLayout.
        if (width == 0 && height == 0) {
            LogUtil.i(TAG, "--->init preview lyaout...");
            ImageView imgView = new ImageView(this);
            imgView.setImageResource(R.drawable.preview_bg);
            previewImageAnimation.addView(imgView);
        } else {
            restorePreviewLayout();
            LogUtil.i(TAG, "--->had width:" + width + "; height:" + height);
        }
    }

    /**
     * Puts the preview into the STOP state with a white background and the play icon visible; a
     * later tap on the preview in that state calls loadMusic.
     */
    public void restorePreviewLayout() {
        previewImageAnimation.stop();
        previewImageAnimation.setBackgroundColor(Color.parseColor(this.getResources().getString(R.color.white)));
        previewImageAnimation.setPreviewState(Preview.PreviewState.STOP);
        previewPlayImg.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 系统返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Countly.sharedInstance(this).recordEvent("btn_previewBackClick");
            cancelPreview();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // autoplay is set before the state switch so that a reload started from STOP plays once
        // InitServiceTask finishes.
        case R.id.previewImageAnimation:
            autoplay = 1;
            LogUtil.i(TAG, "previewImageAnimation--->previewImageAnimation.getPreviewState()--->" + getPreviewState());
            switch (getPreviewState()) {

            // START and RESUME both pause music and animation and show the play icon; PAUSE
            // resumes both; STOP reloads everything through loadMusic.
            case START:
                previewPlayImg.setVisibility(View.VISIBLE);
                mMusicService.pauseMusic();
                previewImageAnimation.pause();
                break;

            case PAUSE:
                previewPlayImg.setVisibility(View.GONE);
                mMusicService.playMusic();
                previewImageAnimation.resume();
                break;

            case RESUME:
                previewPlayImg.setVisibility(View.VISIBLE);
                mMusicService.pauseMusic();
                previewImageAnimation.pause();
                break;

            case STOP:
                previewPlayImg.setVisibility(View.GONE);
                loadMusic();
                break;
            }
            break;
        // No break here: a tap on the subject text falls through to the subject button's handling.
        case R.id.previewSubjectText:
            LogUtil.i(TAG, "previewSubjectText");
        case R.id.previewSubjectBtn:
            // Returns without action when Tools.isFastDoubleClick reports a repeated click.
            if (Tools.isFastDoubleClick())
                return;
            LogUtil.i(TAG, "previewSubjectBtn");
            Intent intent = new Intent(this, SubjectActivity.class);
            String content;

            // The placeholder text is sent as an empty subject, so SubjectActivity receives ""
            // rather than the placeholder.
            if (previewSubjectText.getText().toString().equals(getResources().getString(R.string.writeSomething))) {
                content = "";
                intent.putExtra(INTENT_SUBJECT, "");
            } else {
                content = previewSubjectText.getText().toString();
                intent.putExtra(INTENT_SUBJECT, previewSubjectText.getText().toString());
            }
            LogUtil.i(TAG, "subject--->" + previewSubjectText.getText().toString() + ";content:" + content);
            startActivityForResult(intent, REQUESTCODE_SUBJECT);

            break;
        case R.id.header_left_layout:
            // 标题栏返回按钮
            Countly.sharedInstance(this).recordEvent("btn_previewBackClick");
            cancelPreview();
            break;

        // 生成
        case R.id.header_right_layout:
            if (Tools.isFastDoubleClick())
                return;

            previewImageAnimation.beforePlay();
            Countly.sharedInstance(this).recordEvent("btn_generateBtnClick");
            // The generate button is disabled before starting and re-enabled below only when the
            // screen-shot service cannot be used.
            setScreenShotClick(false);

            LogUtil.i(TAG, "generator");

            mMusicService.pauseMusic();
            previewPlayImg.setVisibility(View.GONE);

            // With the service bound, generation starts at once; otherwise a bind is requested
            // and, unless the service is already connected, the button is re-enabled and a retry
            // toast is shown.
            if (screenShotBound) {
                Countly.sharedInstance(this).recordEvent("btn_useTemplate_", mChoiceThemeName);
                mScreenService.startScreenShot();
            } else {
                Intent createIntent = new Intent(v.getContext(), ScreenShotService.class);
                bindService(createIntent, screenShotConnection, Context.BIND_AUTO_CREATE);

                if (mScreenService != null && screenShotBound) {

                    Countly.sharedInstance(this).recordEvent("btn_useTemplate_", mChoiceThemeName);
                    mScreenService.startScreenShot();

                } else {
                    setScreenShotClick(true);
                    Toast.makeText(v.getContext(), "服务未启动，稍候重试", Toast.LENGTH_LONG).show();
                }
            }
            break;

        // 主题选择
        case R.id.layout_theme:
            clickTheme();
            break;

        case R.id.layout_music:
            Countly.sharedInstance(this).recordEvent("btn_selectMusic");
            // Mirrors clickTheme for the music panel: both icons are reset, the counter restarts
            // when switching from the theme panel, and even counts show the music panel.
            cancelThemeMusicHighlight();
            if (!typeThemeMusic.equals(TYPE_MUSIC)) {
                btnMusic = 0;
                typeThemeMusic = TYPE_MUSIC;
            }

            removeChildView(layerThemeMusic);

            if (btnMusic % 2 == 0) {
                layerThemeMusic.addView(mMusicLayout.getRootView());
            }
            ((ImageView) v).setImageResource(R.drawable.btn_preview_music_pressed);
            btnMusic++;
            break;

        // Order matters: music is paused and the preview stopped, choices are saved, then doCopy
        // backs up the moments before AdjustActivity, opened with Preview set to 1, can edit them.
        case R.id.layout_subtitle: // 字幕
        {
            Countly.sharedInstance(this).recordEvent("btn_selectSubtitle");
            LogUtil.i(TAG, "layout_subtitle");
            mMusicService.pauseMusic();
            restorePreviewLayout();
            saveData();
            finish();
            doCopy();

            Intent intent2 = new Intent(this, AdjustActivity.class);
            intent2.putExtra("Preview", 1);
            startActivity(intent2);
            break;
        }

        // Same sequence as the subtitle button, but AdjustActivity is opened with Preview set to
        // 2.
        case R.id.layout_adjustment: {// 排序
            Countly.sharedInstance(this).recordEvent("btn_selectSort");
            LogUtil.i(TAG, "layout_adjustment");
            mMusicService.pauseMusic();
            restorePreviewLayout();
            saveData();
            finish();

            doCopy();

            Intent intent3 = new Intent(this, AdjustActivity.class);
            intent3.putExtra("Preview", 2);
            startActivity(intent3);
        }
            break;
        }
    }

    private void cancelThemeMusicHighlight() {
        ((ImageView) findViewById(R.id.layout_theme)).setImageResource(R.drawable.btn_preview_theme_bg);
        ((ImageView) findViewById(R.id.layout_music)).setImageResource(R.drawable.btn_preview_music_bg);
    }

    /**
     * Example: with typeThemeMusic already theme and btnTheme at 1, a click finds 1 % 2 != 0,
     * leaves the strip empty and sets btnTheme to 2; the next click shows the panel again.
     */
    private void clickTheme() {
        cancelThemeMusicHighlight();

        if (!typeThemeMusic.equals(TYPE_THEME)) {
            btnTheme = 0;
            typeThemeMusic = TYPE_THEME;
        }
        removeChildView(layerThemeMusic);

        if (btnTheme % 2 == 0) {
            layerThemeMusic.addView(mThemeView.getRootView());
        }

        ((ImageView) findViewById(R.id.layout_theme)).setImageResource(R.drawable.btn_preview_theme_pressed);

        btnTheme++;
    }

    /**
     * 进入字幕、排序界面前，深拷贝一份logicalMoments作为备份
     */
    private void doCopy() {

        MMProjectUtil.getInstance(this).getProject();

        // The previous backup is cleared and dropped before the new copy is taken.
        if (MMProject.logicalMomentsBackup != null) {
            MMProject.logicalMomentsBackup.clear();
            MMProject.logicalMomentsBackup = null;
        }
        try {
            // If the deep copy throws, the exception is only printed and logicalMomentsBackup
            // stays null.
            MMProject.logicalMomentsBackup = FileUtil.deepCopy(MMProject.logicalMoments);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null data, as when the picked activity returns without a result, is ignored for all
        // three request codes.
        if (requestCode == REQUESTCODE_SUBJECT && data != null) {
            String result = data.getExtras().getString(INTENT_SUBJECT);
            previewSubjectText.setText(result);
            SharedPreferencesUtil.saveStringSharedPreference(this, "previewSubject", result);
            LogUtil.i(TAG, "subject--->" + result);

        } else if (requestCode == REQUESTCODE_LOCALMUSIC && data != null) {
            // 选择本地音乐后自动播放
            this.mLocalMusicPath = data.getExtras().getString("path");

            // Setting autoplay makes the onResume that follows this result call loadMusic with the
            // new path.
            autoplay = 1;

            SharedPreferencesUtil.saveStringSharedPreference(this, "musicPath", mLocalMusicPath);
            LogUtil.i(TAG, "local music path:" + mLocalMusicPath);

        } else if (requestCode == REQUESTCODE_NETMUSIC && data != null) {
            // 选择网络音乐后自动播放
            this.mLocalMusicPath = data.getExtras().getString("path");

            autoplay = 1;

            SharedPreferencesUtil.saveStringSharedPreference(this, "musicPath", mLocalMusicPath);
            LogUtil.i(TAG, "net music path:" + mLocalMusicPath);
        }
    }

    /**
     * Needs both services, which InitServiceTask waited for; registering this activity as the
     * last-image listener routes the fade-out and end callbacks here.
     */
    private void previewPlay() {

        if (autoplay != 0) {
            // 启动音乐服务
            mMusicService.startPlay();
            previewImageAnimation.setProject(mProject);
            previewPlayImg.setVisibility(View.GONE);
            previewImageAnimation.setLastImageListener(this);
            layerMask.setVisibility(View.GONE);
            previewImageAnimation.play(mScreenService, getPreviewTitle());
        }
    }

    // 按资源ID更换音乐并重新加载预览
    public void previewReplayMusicByResID(int rawResid, int index) {
        layerMask.setVisibility(View.VISIBLE);
        previewImageAnimation.beforePlay();
        mChoiceMusicIndex = index;

        mLocalMusicPath = null;
        mLocalMusicResid = rawResid;
        if (getPreviewState() != Preview.PreviewState.STOP) {
            restorePreviewLayout();
        }
        saveData();

        Countly.sharedInstance(this).recordEvent("btn_useMusic_", this.getMusicFileName());

        loadMusic();
    }

    /**
     * 加载音乐：启动初始化服务的后台任务
     */
    private void loadMusic() {

        prepareMusic = false;
        LogUtil.i("loadMusic", "Countly.sharedInstance(this).recordEvent------>");
        Countly.sharedInstance(this).recordEvent("btn_startPreview");
        LogUtil.i("loadMusic", "Countly.sharedInstance(this).recordEvent1111------>");
        try{
            // 初始化其他service
            serviceTask = new InitServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch(Exception e){
            Ku6Log.e("ddd", "serviceTask_Exception");
            Ku6Log.e("ddd", "serviceTask_Exception111=" + e.getMessage());
            e.printStackTrace();
        }
        
    }

    /**
     * Stops thumbnails and the running task, then opens the local audio picker; the reload happens
     * in onResume after onActivityResult stores the path and autoplay.
     */
    public void choiceLocalMusic(int index) {
        // 选择本地音乐
        autoplay = 1;

        mChoiceMusicIndex = index;
        mMusicService.pauseMusic();
        restorePreviewLayout();

        if (previewPlayImg.getVisibility() == View.VISIBLE) {
            previewPlayImg.setVisibility(View.GONE);
        }

        LogUtil.i(TAG, "music_local3--->" + previewImageAnimation.getChildCount());

        if (util != null) {
            util.CancelGenerateThumbnailThread();
        }

        if (serviceTask != null) {
            serviceTask.cancel(true);
        }

        Intent intent2 = new Intent(this, AudioSelectorActivity.class);
        startActivityForResult(intent2, REQUESTCODE_LOCALMUSIC);

    }

    /**
     * Same flow as choiceLocalMusic but opens the network audio picker with REQUESTCODE_NETMUSIC.
     */
    public void choiceNetMusic(int index) {
        // 选择网络音乐
        autoplay = 1;

        mChoiceMusicIndex = index;
        mMusicService.pauseMusic();
        restorePreviewLayout();

        if (previewPlayImg.getVisibility() == View.VISIBLE) {
            previewPlayImg.setVisibility(View.GONE);
        }

        LogUtil.i(TAG, "music_local3--->" + previewImageAnimation.getChildCount());

        if (util != null) {
            util.CancelGenerateThumbnailThread();
        }

        if (serviceTask != null) {
            serviceTask.cancel(true);
        }

        Intent intent2 = new Intent(this, NetAudioSelectorActivity.class);
        startActivityForResult(intent2, REQUESTCODE_NETMUSIC);
    }

    /**
     * Applies a theme together with its music resource: the path is cleared, the choice saved, the
     * theme set in MMProjectUtil, and then loadMusic starts the task that fetches the project.
     */
    public void choiceTheme(String themeName, int musicResid, int index) {
        layerMask.setVisibility(View.VISIBLE);
        previewImageAnimation.beforePlay();
        autoplay = 1;

        mChoiceThemeIndex = index;
        mLocalMusicPath = null;
        mLocalMusicResid = musicResid;
        LogUtil.i(TAG, "choiceTheme--->" + themeName);
        mMusicService.pauseMusic();
        restorePreviewLayout();

        if (previewPlayImg.getVisibility() == View.VISIBLE) {
            previewPlayImg.setVisibility(View.GONE);
        }
        saveData();

        Countly.sharedInstance(this).recordEvent("btn_useMusic_", this.getMusicFileName());

        MMProjectUtil.getInstance(this).setTheme(this, themeName);
        // themeName must contain ".json": "a.json" gives "a", and a name without it makes indexOf
        // return -1 and substring throw.
        mChoiceThemeName = themeName.substring(0, themeName.indexOf(".json"));

        loadMusic();
    }

    /**
     * Stores the subject, music path, resource id and both indexes under the keys that restoreData
     * reads back.
     */
    private void saveData() {
        SharedPreferencesUtil.saveStringSharedPreference(this, "previewSubject", this.previewSubjectText.getText()
                .toString());
        SharedPreferencesUtil.saveStringSharedPreference(this, "musicPath", this.mLocalMusicPath);
        SharedPreferencesUtil.saveIntSharedPreference(this, "musicID", this.mLocalMusicResid);
        SharedPreferencesUtil.saveIntSharedPreference(this, "themeIndex", this.mChoiceThemeIndex);
        SharedPreferencesUtil.saveIntSharedPreference(this, "musicIndex", this.mChoiceMusicIndex);
    }

    /**
     * Defaults when nothing is stored: the placeholder subject, an empty path, R.raw.music_0,
     * theme index 0 and music index 1.
     */
    private void restoreData() {
        String subject =
                SharedPreferencesUtil.getStringSharedPreference(this, "previewSubject", this.getResources().getString(
                        R.string.writeSomething));
        this.previewSubjectText.setText(subject);
        this.mLocalMusicPath = SharedPreferencesUtil.getStringSharedPreference(this, "musicPath", "");
        this.mLocalMusicResid = SharedPreferencesUtil.getIntSharedPreference(this, "musicID", R.raw.music_0);
        this.mChoiceThemeIndex = SharedPreferencesUtil.getIntSharedPreference(this, "themeIndex", 0);
        this.mChoiceMusicIndex = SharedPreferencesUtil.getIntSharedPreference(this, "musicIndex", 1);
    }

    /**
     * Yes clears the project in MMProjectUtil, finishes this activity and returns to HomeActivity
     * with CLEAR_TOP; No only dismisses the dialog.
     */
    private void cancelPreview() {

        AlertDialog.Builder isExit = new AlertDialog.Builder(this);

        isExit.setTitle("温馨提示");
        isExit.setMessage("是否放弃当前编辑的视频?");
        isExit.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Countly.sharedInstance(PreviewActivity.this).recordEvent("btn_previewBackAbandon");
                dialog.dismiss();
                restorePreviewLayout();

                MMProjectUtil.getInstance(PreviewActivity.this).clear();

                PreviewActivity.this.finish();
                Intent intent = new Intent(PreviewActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        isExit.setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Countly.sharedInstance(PreviewActivity.this).recordEvent("btn_previewBackCancle");
            }
        });
        isExit.show();
    }

    @Override
    public void onLastOneImageStart(MMScene lastScene) {

        // 最后一张图片开始时，音乐淡出，并设置截屏服务的渐变状态
        LogUtil.i2(TAG, "预览时间--->最后一张图的时间： " + lastScene.animationDuration + ";path:"
                + lastScene.imageArray.get(0).getPath());
        // The int cast applies before the multiplication, so any fractional part of the duration
        // is dropped before it is scaled by 1000.
        mMusicService.fadeOut((int) lastScene.animationDuration * 1000);

        mScreenService.setFadeState(2);
    }

    @Override
    public void onLastOneImageEnd() {
        // 最后一张图结束时显示播放按钮
        previewPlayImg.setVisibility(View.VISIBLE);
    }

    /**
     * The placeholder subject is replaced by the current time formatted as yyyy-MM-dd HH:mm, so
     * both the preview and the generated entity always get a title.
     */
    private String getPreviewTitle() {
        String title = previewSubjectText.getText().toString();
        if (title.equals(this.getResources().getString(R.string.writeSomething))) {
            title = DateUtil.parseLongByFormat("yyyy-MM-dd HH:mm", System.currentTimeMillis());
        }
        return title;
    }

    /**
     * Clears the strip so at most one panel is ever attached.
     */
    private void removeChildView(HorizontalScrollView view) {
        if (view.getChildCount() > 0) {
            view.removeAllViews();
        }
    }

    private Preview.PreviewState getPreviewState() {
        return previewImageAnimation.getPreviewState();
    }

    /**
     * Only the title is filled in on the returned entity.
     */
    public LocalVideoEntity getLocalVideoEntity() {
        LocalVideoEntity entity = new LocalVideoEntity();
        entity.setTitle(getPreviewTitle());

        return entity;
    }

    /**
     * 设置截屏视频按钮是否可点击
     * 
     * @param isClick
     *            true-可点击，false-不可点击
     */
    public void setScreenShotClick(boolean isClick) {
        findViewById(R.id.header_right_layout).setClickable(isClick);
        if (isClick) {
            ((TextView) findViewById(R.id.header_rightText)).setTextColor(Color.parseColor(getString(R.color.green)));
        } else {
            ((TextView) findViewById(R.id.header_rightText)).setTextColor(Color.parseColor(getString(R.color.grey)));
        }
    }

    /**
     * Returns the path when one is set, otherwise looks up the resource id in
     * InitResource.musicResMap, which gives null for an id the map lacks.
     */
    public String getMusicFileName() {
        return !TextUtils.isEmpty(this.mLocalMusicPath) ? this.mLocalMusicPath : InitResource.musicResMap
                .get(this.mLocalMusicResid);
    }

    @Override
    protected void onPause() {

        // Clearing autoplay stops a still-running InitServiceTask from starting playback in
        // onPostExecute.
        autoplay = 0;
        if (mMusicService != null) {
            mMusicService.pauseMusic();
        }

        LogUtil.i(TAG, "onPause--->" + previewImageAnimation);

        // A running generation is stopped and the user is told to retry, because it cannot
        // continue while the activity is paused.
        if (mScreenService != null && mScreenService.isRunning()) {
            mScreenService.stopScreenShot();
            Toast.makeText(this, "生成视频已被中止，请重试", Toast.LENGTH_LONG).show();
        }
        restorePreviewLayout();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 控制应用前后台状态切换时是否进行数据保存
        if (Countly.sharedInstance(this).getActivityCount() == 0)
            saveData();
    }

    /**
     * Shown by InitServiceTask when storage runs out; confirming finishes this activity and
     * returns to HomeActivity with CLEAR_TOP.
     */
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("存储空间不足，请清理后在制作").setMessage("确定退出")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreviewActivity.this.finish();
                        Intent intent = new Intent(PreviewActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                }).show();

    }
}
