/*
 * Plays a video with Vitamio's VideoView in a player strip 40% of the screen high in portrait,
 * going full screen in landscape. The address comes from a "vid" extra, a path extra or a fixed
 * file. The accelerometer drives rotation, and a tap toggles play and pause with a play-button
 * overlay. There is no audio focus or keep-screen-on handling, and reaching the end returns to
 * portrait rather than closing. onResume never restarts playback; after startActivity or onStop
 * stopped the player it only seeks back to the position saved then.
 */
package com.ku6.duanku.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ku6.client.entity.VideoEntity;
import com.ku6.duanku.R;
import com.ku6.duanku.util.LogUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoFrameLayout;
import io.vov.vitamio.widget.VideoView;

public class VideoViewDemo extends Activity {
	private VideoView videoView;
	private VideoFrameLayout centerLayout;
	private final String TAG = "devlog";
	public final static String INTENT_PATH = "video_path";
	/**
	 * Fallback file, played when neither a vid nor a path extra is given.
	 */
	private final String VIDEO_PATH = "/sdcard/avatar.MP4";
	private SensorManager sensorManager;
	private Sensor sensor;
	private SensorEventListener sensorEventListener;
	private boolean isAllowChangeOrientation = true;
	/**
	 * Screen height in pixels, the base for the 40% portrait player height.
	 */
	private int mHeight;
	private int mWidth;
	/**
	 * Position in milliseconds saved by onPause or startActivity; onResume seeks back to it after
	 * a stop.
	 */
	private long currentDuration;
	/**
	 * Set by startActivity and onStop, cleared by onResume once it has sought back.
	 */
	private boolean isStop;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.act_playvideo);
		// The window fills the width and wraps its content height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		mHeight = wm.getDefaultDisplay().getHeight();
		mWidth = wm.getDefaultDisplay().getWidth();
		// 获得视频播放地址
		String path = getIntent().getStringExtra(INTENT_PATH);
		VideoEntity intentEntity = (VideoEntity) getIntent().getSerializableExtra("videoentity");
		VideoEntity mVideoEntity = new VideoEntity();
		String vid = getIntent().getStringExtra("vid");
		String videoUrl = "";
		// A vid takes priority, then the path extra, then the fixed file.
		if (TextUtils.isEmpty(vid)) {
			if (TextUtils.isEmpty(path)) {
				videoUrl = VIDEO_PATH;
			} else {
				videoUrl = path;
			}
		} else {
			videoUrl = "http://v.videosite.example/fetchwebm/" + vid + ".m3u8?rate=" +  initRateValue(0);
		}
		mVideoEntity.setLocalFilepath(videoUrl);
		mVideoEntity.setVideotime("100000");
		// initRateValue(1) is 450, used in initVideoView only when the entity has no local path.
		int rateValue = initRateValue(1);
		findViewById(R.id.centerLayout).setVisibility(View.VISIBLE);
		// 初始化播放器
		initVideoView(mVideoEntity,rateValue);
		// 初始化重力感应
		initSensor();
	}
	/**
	 * Grade 1 gives 450, 2 gives 799 and 3 gives 1500; 0 and any other grade give 299.
	 */
	private int initRateValue(int rateGrade){
		int returnRate = 299;
		switch (rateGrade) {
		case 0:
			returnRate = 299;
			
			break;
		case 1:
			returnRate = 450;
			break;
		case 2:
			returnRate = 799;
			break;
		case 3:
			returnRate = 1500;
			break;
		default:
			break;
		}
		return returnRate;
	}
	private void initVideoView(VideoEntity mVideoEntity, int rateValue) {
		videoView = (VideoView) findViewById(R.id.surface_view);
		centerLayout = (VideoFrameLayout) findViewById(R.id.centerLayout);
		// In portrait the player takes full width and 40% of the screen height: a 1920-pixel-high
		// display gives 1920*40/100 = 768.
		centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight * 40 / 100));
		Uri pathUri = null;
		// A null or empty localFilepath falls back to an address built from the entity's vid and
		// rateValue.
		if (mVideoEntity.getLocalFilepath() != null && !mVideoEntity.getLocalFilepath().equals(""))
			pathUri = Uri.parse(mVideoEntity.getLocalFilepath());
		else
			pathUri = Uri.parse("http://v.videosite.example/fetchwebm/" + mVideoEntity.getVid() + ".m3u8?rate=" + rateValue);
		if (pathUri != null) {
			videoView.setVideoURI(pathUri);
		}
		videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
			}

		});
		MediaController mediaController = new MediaController(VideoViewDemo.this);
		mediaController.hide();
		mediaController.setVisibility(View.GONE);
		videoView.setMediaController(mediaController);
		// Held only by these listeners; no lifecycle method adds or removes it.
		final ImageButton pauseButton = new ImageButton(VideoViewDemo.this);
		pauseButton.setBackgroundColor(Color.TRANSPARENT);
		pauseButton.setImageResource(R.drawable.play);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The play button resumes playback and takes itself off the screen.
				centerLayout.removeView(pauseButton);
				videoView.start();
			}
		});
		centerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing adds the play-button overlay and resuming removes it.
				if (videoView.isPlaying()) {
					videoView.pause();
					centerLayout.addView(pauseButton);
				} else {
					videoView.start();
					centerLayout.removeView(pauseButton);
				}

			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// At the end a landscape player drops back to portrait and blocks sensor rotation
				// until the device is held upright; the activity stays open.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					isAllowChangeOrientation = false;
					setPortraitState();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				return false;
			}
		});
		videoView.requestFocus();
	}

	public void initSensor() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// A y above 1.5 means upright and re-enables rotation. Otherwise portrait turns to
				// landscape unless rotation is blocked or z is 7 or more (near flat).
				if (y > 1.5) {
					isAllowChangeOrientation = true;
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (isAllowChangeOrientation && z < 7) {
							setPortraitState();
						}
					}
				} else {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (isAllowChangeOrientation && z < 7) {
							setLandscapeState();
						}
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
	}

	private void setLandscapeState() {
		// 设置全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Landscape fills the whole screen; setPortraitState undoes both the full-screen flag and
		// the size.
		centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void setPortraitState() {
		// Portrait leaves full screen and goes back to the 40%-high strip.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight * 40 / 100));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onBackPressed() {
		// In landscape, back returns to portrait and blocks rotation until the device is upright;
		// only a back press in portrait leaves.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isAllowChangeOrientation = false;
			setPortraitState();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoView != null) {
			videoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "videodetailpage onResume" + currentDuration);
		// The sensor is registered again. Playback is not restarted, so a tap resumes it; after
		// onStop or startActivity stopped the player, it is first moved back to the saved position.
		sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (isStop) {
			isStop = false;
			videoView.seekTo(currentDuration);
		}
	}

	@Override
	protected void onPause() {
		if (videoView != null) {
			// Position in milliseconds, read before the player is paused or released. After
			// startActivity the player is already stopped and the position it saved is kept.
			if (!isStop) {
				currentDuration = videoView.getCurrentPosition();
			}
			LogUtil.i(TAG, "videodetailpage onPause" + currentDuration);
			// A finishing activity stops playback; otherwise it only pauses.
			if (isFinishing()) {
				LogUtil.i(TAG, "videodetailpage onPause isFinishing" + isFinishing());
				videoView.stopPlayback();
			} else {
				videoView.pause();
			}
		}
		// The accelerometer is released while the activity is not in front.
		sensorManager.unregisterListener(sensorEventListener);
		super.onPause();
	}
	@Override
	public void startActivity(Intent intent) {
		// The position is saved and the player stopped before the coming onPause; isStop keeps
		// onPause from overwriting that position.
		super.startActivity(intent);
		isStop = true;
		if (videoView != null) {
			currentDuration = videoView.getCurrentPosition();
			LogUtil.i(TAG, "videodetailpage startActivity" + currentDuration);
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onStop() {
		// Marks the player as stopped so the next onResume seeks back to currentDuration.
		isStop = true;
		if (videoView != null) {
			videoView.stopPlayback();
		}
		LogUtil.i(TAG, "videodetailpage onStop" + currentDuration);
		super.onStop();
	}
}
