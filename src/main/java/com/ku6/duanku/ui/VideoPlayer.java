/*
 * Plays one video with Vitamio's VideoView. The address comes from the intent's "vid" extra or,
 * failing that, its path extra. The screen turns between portrait and landscape from accelerometer
 * readings, and both states are full screen. A tap on the video area toggles play and pause, and a
 * play-button overlay shows while paused. playVideo, pauseVideo, onResume and onPause take or
 * release audio focus and the keep-screen-on flag. onPause saves the position, startActivity and
 * onStop stop the player and set isStop, and onResume then seeks back instead of starting.
 * Reaching the end closes the activity.
 */
package com.ku6.duanku.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ku6.client.entity.VideoEntity;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import ly.count.android.api.Countly;

public class VideoPlayer extends CountlyActivity {
	private VideoView videoView;
	private MediaController mediaController;
	private ImageButton pauseButton;
	private CenterLayout centerLayout;
	public final static String INTENT_PATH = "video_path";
	private final String VIDEO_PATH = "";
	private SensorManager sensorManager;
	private Sensor sensor;
	private SensorEventListener sensorEventListener;
	private boolean isAllowChangeOrientation = true;
	private int mWidth;
	private int mHeight;
	/**
	 * Playback position in milliseconds, taken in onPause or startActivity and sought back to in
	 * onResume after the player was stopped.
	 */
	private long currentDuration;
	/**
	 * Set in onCreate to initRateValue(1), which is 450; used only when the entity has no local
	 * path and the address is built from its vid.
	 */
	private int rateValue;
	boolean mbClearComment;
	/**
	 * Set by startActivity and onStop once the player is stopped; the next onResume clears it and
	 * seeks instead of calling start.
	 */
	private boolean isStop;
	/**
	 * Carries the chosen address in localFilepath and a fixed videotime of "100000", which
	 * onBackPressed parses and divides by.
	 */
	VideoEntity mVideoEntity;
	private AudioManager am;

	/**
	 * Every kind of focus loss pauses, including the duckable one, so playback never goes on at
	 * lowered volume. A transient loss keeps the listener, so regaining focus resumes.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				videoView.pause();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// Regaining focus goes through playVideo, which asks for focus again and records
				// the same analytics event as a tap.
				playVideo();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// A permanent loss uses pauseVideo, which also abandons focus, clears
				// keep-screen-on and shows the play button, while the other losses only pause the
				// view.
				pauseVideo();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				videoView.pause();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.act_playvideo);
		// 不锁屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 默认是高清
		rateValue = initRateValue(1);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();
		mHeight = wm.getDefaultDisplay().getHeight();
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获得视频播放地址
		String path = getIntent().getStringExtra(INTENT_PATH);
		mVideoEntity = new VideoEntity();
		// A non-empty vid wins over the path extra and builds a stream address with
		// initRateValue(0), which returns 299.
		String vid = getIntent().getStringExtra("vid");
		String videoUrl = "";
		if (TextUtils.isEmpty(vid)) {
			if (TextUtils.isEmpty(path)) {
				videoUrl = VIDEO_PATH;
			} else {
				videoUrl = path;
			}
		} else {
			videoUrl = "http://v.videosite.example/fetchwebm/" + vid + ".m3u8?rate=" + initRateValue(0);
		}
		mVideoEntity.setLocalFilepath(videoUrl);
		mVideoEntity.setVideotime("100000");
		// 初始化播放器
		initVideoView();
		// 初始化重力感应
		initSensor();
	}

	/**
	 * Maps a grade to a fixed number: 1 gives 450, 2 gives 799, 3 gives 1500, and 0 or any other
	 * value keeps the default 299.
	 */
	private int initRateValue(int rateGrade) {
		int returnRate = 299;
		switch (rateGrade) {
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

	/**
	 * Only creates the accelerometer listener; onResume registers it and onPause unregisters it,
	 * so this must run in onCreate before the first onResume.
	 */
	public void initSensor() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// Readings are in m/s². A y above 1.5 means the device is held upright, and this
				// also re-enables rotation after a back press blocked it. Example: y=9.5 and z=2
				// while in landscape switch to portrait.
				if (y > 1.5) {
					isAllowChangeOrientation = true;
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (isAllowChangeOrientation && z < 7) {
							setPortraitState();
						}
					}
				} else {
					// With y at most 1.5, portrait turns to landscape unless rotation is blocked
					// or z is 7 or more, which happens when gravity lies mostly on z and the
					// device is near flat. Example: y=0.3, z=1 switches to landscape.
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

	/**
	 * Binds the VideoView to the entity's address and a hidden controller, then adds the
	 * tap-to-toggle overlay and the completion and error listeners.
	 */
	private void initVideoView() {
		videoView = (VideoView) findViewById(R.id.surface_view);
		centerLayout = (CenterLayout) findViewById(R.id.centerLayout);
		Uri pathUri = null;
		// A null or empty localFilepath falls back to an address built from the entity's vid and
		// rateValue.
		if (mVideoEntity.getLocalFilepath() != null
				&& !mVideoEntity.getLocalFilepath().equals(""))
			pathUri = Uri.parse(mVideoEntity.getLocalFilepath());
		else
			pathUri = Uri.parse("http://v.videosite.example/fetchwebm/"
					+ mVideoEntity.getVid() + ".m3u8?rate=" + rateValue);
		if (pathUri != null) {
			videoView.setVideoURI(pathUri);
		}
		videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {
						 // Once the stream is prepared, the state matching the current orientation
						 // is applied, which also locks the requested orientation to it.
						 if (getResources().getConfiguration().orientation ==
						 Configuration.ORIENTATION_LANDSCAPE) {
							 setLandscapeState();
						 } else {
							 setPortraitState();
						 }
					}

				});
		mediaController = new MediaController(VideoPlayer.this);
		mediaController.hide();
		mediaController.setVisibility(View.GONE);
		videoView.setMediaController(mediaController);

		// Overlay shown while paused; pauseVideo and onPause add it to centerLayout, while
		// playVideo and onResume remove it.
		pauseButton = new ImageButton(VideoPlayer.this);
		pauseButton.setBackgroundColor(Color.TRANSPARENT);
		pauseButton.setImageResource(R.drawable.play);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		centerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on centerLayout chooses pause or play from the player's current
				// state.
				if (videoView.isPlaying()) {
					pauseVideo();
				} else {
					playVideo();
				}
			}
		});
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						// Reaching the end closes the activity; onPause then sees isFinishing and
						// stops playback.
						VideoPlayer.this.finish();
					}
				});
		videoView
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
						// Returning false reports the error as not handled by this listener.
						return false;
					}
				});
		videoView.requestFocus();
	}

	/**
	 * The isShown check keeps the overlay from being added again while it is already visible.
	 */
	public void pauseVideo() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoView.pause();
		am.abandonAudioFocus(afChangeListener);
		if (!pauseButton.isShown()) {
			centerLayout.addView(pauseButton);
		}
	}

	// 恢复播放
	public void playVideo() {
		// Each call records this event, whether it came from a tap, the play button or regained
		// audio focus.
		Countly.sharedInstance(this).recordEvent("btn_continuePlay");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int result = am.requestAudioFocus(afChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		// A refused request is only logged; playback starts anyway.
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// could not get audio focus
			Log.d("duanku",
					"VideoPlayer AudioManager.AUDIOFOCUS_REQUEST_GRANTED Fail");
		}
		videoView.start();
		// removeView does nothing when the overlay is not attached.
		centerLayout.removeView(pauseButton);
	}

	private void setLandscapeState() {
		// 不可旋转，全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both states are full screen and differ only in the requested orientation.
		centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A fixed requested orientation stops the system from rotating with the device, so the
		// screen turns only through the sensor listener, onPrepared and onBackPressed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void setPortraitState() {
		// 竖屏，全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onBackPressed() {
		// In landscape, back returns to portrait and blocks sensor-driven landscape until the
		// device is held upright again; only a back press in portrait leaves.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isAllowChangeOrientation = false;
			setPortraitState();
		} else {
			// Seconds played times 100, divided by the fixed videotime 100000 in integer
			// arithmetic before rounding: 1500 s gives 150000/100000 = 1.
			int plLen = (int) (videoView.getCurrentPosition() / 1000);
			int plpercent = Math.round(plLen * 100
					/ Integer.parseInt(mVideoEntity.getVideotime()));
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 监测屏幕的方向变换
		super.onConfigurationChanged(newConfig);
		// Re-fits the picture to the new window size after an orientation change the activity
		// handles itself.
		if (videoView != null) {
			videoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Ku6Log.i("devlog", "videodetailpage onResume" + currentDuration);
		// Sensor listening and audio focus are taken each time the activity comes forward; onPause
		// gives both back.
		sensorManager.registerListener(sensorEventListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		int result = am.requestAudioFocus(afChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// could not get audio focus
			Log.d("duanku",
					"VideoPlayer AudioManager.AUDIOFOCUS_REQUEST_GRANTED Fail");
		}
		centerLayout.removeView(pauseButton);
		// The first resume after onCreate starts playback. After a stop, the position saved by
		// startActivity or onPause is sought to instead of calling start.
		if (!isStop) {
			videoView.start();
		} else {
			isStop = false;
			videoView.seekTo(currentDuration);
		}

	}

	@Override
	protected void onPause() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Position in milliseconds, saved before pausing so onResume can seek back to it. After
		// startActivity the player is already stopped and the position it saved is kept.
		if (!isStop) {
			currentDuration = videoView.getCurrentPosition();
		}
		Ku6Log.i("devlog", "videodetailpage onPause" + currentDuration);

		super.onPause();
		if (!pauseButton.isShown()) {
			centerLayout.addView(pauseButton);
		}
		// A finishing activity stops playback; otherwise the player is only paused so onResume can
		// continue it.
		if (isFinishing()) {
			Ku6Log.i("devlog",
					"videodetailpage onPause isFinishing" + isFinishing());
			videoView.stopPlayback();
		} else {
			videoView.pause();
		}
		sensorManager.unregisterListener(sensorEventListener);
		am.abandonAudioFocus(afChangeListener);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		isStop = true;
		if (videoView != null) {
			currentDuration = videoView.getCurrentPosition();
			Ku6Log.i("devlog", "videodetailpage startActivity" + currentDuration);
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onStop() {
		// Marks the player as stopped so the next onResume seeks back to currentDuration instead
		// of starting.
		isStop = true;
		if (videoView != null) {
			videoView.stopPlayback();
		}
		Ku6Log.i("devlog", "videodetailpage onStop" + currentDuration);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
