/*
 * Keeps one looping music track in a bound service: a client binds, gets the instance through the
 * binder, loads a file path or raw resource, then plays, pauses or fades it. Each load first tears
 * down the previous player and any fade timers, and a music_ready broadcast says loading has
 * ended, whether it worked or not. Playback calls do nothing until isReady is set; it is cleared
 * on error, on teardown and at the end of a fade-out. Fades run on daemon timer threads that step
 * a 0 to 100 level once per interval and map it to the player's gain on a logarithmic curve.
 */
package com.ku6.duanku.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service {
    private final IBinder mBinder = new MusicLocalBinder();
	private MediaPlayer mediaPlayer;
	private Timer fadeInTimer,fadeOutTimer;
    private AudioManager am;
    /**
     * True only while mediaPlayer is prepared and usable; play, pause and volume calls check it,
     * and fade timers stop themselves once it turns false.
     */
    private boolean isReady;
    private int iVolume;//从 0～100
    private static final float FLOAT_VOLUME_MAX = 1;
    private static final float FLOAT_VOLUME_MIN = 0;
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    /**
     * Total fade-in time in ms used by startPlay, spread over 100 steps; fadeOut takes its own
     * duration argument instead.
     */
    private static int fadeDuration = 2000;
    
    /**
     * The same listener object is passed to every requestAudioFocus and abandonAudioFocus call, as
     * AudioManager matches the two by listener.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = 
			new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
					// Every kind of focus loss pauses playback, including the duckable one.
					// A transient loss keeps the listener registered, so regaining focus
					// resumes playback.
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {// 暂时失去AudioFocus
						pauseKeepingFocus();
					} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {// 获取AudioFocus
						playMusic();
					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {// 完全失去AudioFocus，如果要播放音乐，要重新获取焦点
						pauseMusic();
					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {// 暂时失去AudioFocus，但是可以继续播放，不过要在降低音量
						pauseKeepingFocus();
					}
				}
			};
    
    /**
	 * 方法描述：初始化播放器状态
	 */
    private synchronized void init() {
		isReady=false;
		if (fadeInTimer!=null) {
			fadeInTimer.cancel();
			fadeInTimer.purge();
		}
		if (fadeOutTimer!=null) {
			fadeOutTimer.cancel();
			fadeOutTimer.purge();
		}
		if (mediaPlayer!=null) {
			mediaPlayer.release();
		}
		// Fetched once, lazily, so onDestroy can rely on it after calling init.
		if(am==null){
			am=(AudioManager)this.getSystemService(AUDIO_SERVICE);
		}
    }
    
    public void reinit(){
    	init();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	// Once all clients have unbound, playback and fade timers are torn down.
    	init();
    	return super.onUnbind(intent);
    }
    
    public class MusicLocalBinder  extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
    
    /**
     * 方法描述：从路径加载音乐播放
     */
	public synchronized void load(String path){
		init();
		mediaPlayer=new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, Uri.fromFile(new File(path)));
        } catch (Exception e) {
        	e.printStackTrace();
        	Toast.makeText(this, "打开音乐文件失败", Toast.LENGTH_LONG).show();
			// Sent on failure too, so listeners learn loading ended; isReady stays false, so later
			// play calls do nothing.
			Intent i=new Intent();
			i.setAction("com.ku6.duanku.music_ready");
			this.sendBroadcast(i);
			mediaPlayer.release();
			mediaPlayer=null;
			return;
        }
        initMediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isReady=true;
				Intent i=new Intent();
				i.setAction("com.ku6.duanku.music_ready");
				MusicService.this.sendBroadcast(i);
			}
		});
        // Preparation runs off the calling thread; until onPrepared fires, playMusic is ignored.
        mediaPlayer.prepareAsync();
	}
	
	/**
	 * 方法描述：从资源id加载音乐播放
	 */
	public synchronized void load(int resId){
		init();
		// MediaPlayer.create returns an already prepared player, or null on failure, so isReady
		// can be set at once.
		mediaPlayer=MediaPlayer.create(this, resId);
		if(mediaPlayer==null){//创建失败
			Toast.makeText(this, "打开音乐文件失败", Toast.LENGTH_LONG).show();
			Intent i=new Intent();
			i.setAction("com.ku6.duanku.music_ready");
			this.sendBroadcast(i);
		}else{
	        initMediaPlayer();
			isReady=true;
			Intent i=new Intent();
			i.setAction("com.ku6.duanku.music_ready");
			this.sendBroadcast(i);
		}
	}
	
	private void initMediaPlayer(){
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(mediaPlayer!=null){//MediaPlayer报错后重置播放器并放弃音频焦点
					Toast.makeText(MusicService.this, "播放音乐遇到异常", Toast.LENGTH_LONG).show();
					// reset returns the player to its idle state; with isReady false it stays
					// unusable until a new load.
					mediaPlayer.reset();
					am.abandonAudioFocus(afChangeListener);
					isReady=false;
				}
				return true;//返回true表示异常被处理了，因此不会回调 OnCompletionListener
			}
		});
	}
	    /**
	     * 方法描述：播放音乐
	     */
	public synchronized void playMusic(){
		if(mediaPlayer!=null&&isReady){
			if(!mediaPlayer.isPlaying()){
				// Focus is requested only when starting a stopped player; a denied request is just
				// logged and playback starts anyway.
				int result = am.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
				if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					Log.d("duanku", "MusicService AudioManager.AUDIOFOCUS_REQUEST_GRANTED Fail");
				}
				mediaPlayer.start();
			}
		}
	}
	
	/**
     * 方法描述：开始播放音乐，音量逐渐淡入
     */
	public synchronized void startPlay(){
		// Playback starts first, then updateVolume(0) drops the gain to silence (with the 2000 ms
		// default) before the fade-in raises it.
		playMusic();
		if(fadeDuration>0){
			iVolume=INT_VOLUME_MIN;
		}else{
			iVolume=INT_VOLUME_MAX;
		}
		updateVolume(0);
		if (fadeOutTimer!=null) {
			fadeOutTimer.cancel();
			fadeOutTimer.purge();
		}
		if (fadeInTimer!=null) {
			fadeInTimer.cancel();
			fadeInTimer.purge();
		}
		fadeInTimer=new Timer(true);
		TimerTask timerTask=new TimerTask() {
			@Override
			public void run() {
				if(!isReady&&fadeInTimer!=null){
					fadeInTimer.cancel();
					fadeInTimer.purge();
					return;
				}
				updateVolume(+1);
				if(iVolume>=INT_VOLUME_MAX){
					if(fadeInTimer!=null){
						fadeInTimer.cancel();
						fadeInTimer.purge();
					}
				}
			}
		};
		// Each step takes a hundredth of the duration: 2000 ms gives 20 ms ticks, about 2 s from 0
		// to 100; durations from 0 to 99 ms give 1 ms ticks.
		int delta=fadeDuration/100==0?1:fadeDuration/100;
		fadeInTimer.schedule(timerTask, delta,delta);
	}
	         
	
	/**
     * 方法描述：音乐淡出，然后停止播放
     * 参数：fadeDuration:渐变时间，单位为ms
     */
	public synchronized void fadeOut(int fadeDuration) {
		if(fadeInTimer!=null){
			fadeInTimer.cancel();
			fadeInTimer.purge();
		}
		// The argument shadows the static fadeDuration. With zero the level is set to 0, so the
		// first tick, 1 ms later, stops and releases the player.
		if(fadeDuration>0){
			iVolume=INT_VOLUME_MAX;
		}else{
			iVolume=INT_VOLUME_MIN;
		}
		updateVolume(0);
		if (fadeOutTimer!=null) {
			fadeOutTimer.cancel();
			fadeOutTimer.purge();
		}
		fadeOutTimer=new Timer(true);
		TimerTask timerTask=new TimerTask() {
			@Override
			public void run() {
				// Under the service's lock, as the player is released here while the main thread may
				// be playing or pausing it.
				synchronized (MusicService.this) {
					if(!isReady&&fadeOutTimer!=null){
						fadeOutTimer.cancel();
						fadeOutTimer.purge();
						return;
					}
					updateVolume(-1);
					// At level 0 the player is paused, focus returned and the player released and
					// nulled, so playing again needs a new load.
					if(iVolume<=INT_VOLUME_MIN){
						if(isReady&&mediaPlayer!=null){
							mediaPlayer.pause();
							am.abandonAudioFocus(afChangeListener);
							mediaPlayer.release();
							mediaPlayer=null;
						}
						if(fadeOutTimer!=null){
							fadeOutTimer.cancel();
							fadeOutTimer.purge();
						}
						isReady=false;
					}
				}
			}
		};
		int delta=fadeDuration/100==0?1:fadeDuration/100;
		fadeOutTimer.schedule(timerTask, delta,delta);
	}
	
	/**
	 * 方法描述：更新音量，change:音量变化:0表示不变，+1表示音量调高，-1表示音量调低
	 */
	private void updateVolume(int change){
		iVolume=iVolume+change;
		if(iVolume<INT_VOLUME_MIN){
			iVolume=INT_VOLUME_MIN;
		}else if(iVolume>INT_VOLUME_MAX){
			iVolume=INT_VOLUME_MAX;
		}
		//此处应该是一条对数曲线，这样用户体验较好
		float fVolume=FLOAT_VOLUME_MAX-(float) Math.log(INT_VOLUME_MAX-iVolume)/(float) Math.log(INT_VOLUME_MAX);
		if(fVolume<FLOAT_VOLUME_MIN){
			fVolume=FLOAT_VOLUME_MIN;
		}else if(fVolume>FLOAT_VOLUME_MAX){
			fVolume=FLOAT_VOLUME_MAX;
		}
		// Before preparation or after teardown only iVolume changes; the gain is applied by the
		// next call made while ready.
		if(isReady&&mediaPlayer!=null){
			try {
				mediaPlayer.setVolume(fVolume, fVolume);
			} catch (Exception e) {//IllegalStateException异常
				Log.d("duanku", "mediaPlayer.setVolume error:"+e.getMessage());
			}
		}
	}
	
	@Override
	public void onDestroy() {
		init();
		// am is non-null here because init, just above, fetches it if needed.
		am.abandonAudioFocus(afChangeListener);
		super.onDestroy();
	}
	
	/**
	 * 方法描述：暂停播放音乐
	 */
	public synchronized void pauseMusic(){
			if(mediaPlayer!=null&&isReady){
				// Also after a transient focus loss has paused the player, so focus coming back
				// does not restart music the user or the screen paused.
				am.abandonAudioFocus(afChangeListener);
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
			}
	}

	/**
	 * Pauses for a transient loss of audio focus: the focus listener stays registered, so the
	 * focus coming back resumes playback.
	 */
	private synchronized void pauseKeepingFocus(){
			if(mediaPlayer!=null&&isReady&&mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
	}
}
