/*
 * Lists device audio from the external MediaStore that is longer than 10 seconds and hands a file
 * path back to the caller as an activity result. Each onResume posts a message to the handler,
 * which queries the MediaStore, refills mAudioList and installs a new adapter on the list view.
 * setActivityResult(int) returns the path stored at a list position under the extra "path". The
 * no-argument form, used by the header cancel area and the back key, returns an empty path and
 * also stores it in MyApplication. Both forms report RESULT_OK and finish.
 */
package com.ku6.duanku.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.adapter.AudioSelectorListViewAdapter;
import com.ku6.duanku.bean.AudioSelectorBean;
import com.ku6.duanku.common.MyApplication;
import com.ku6.duanku.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioSelectorActivity extends Activity {
	/**
	 * The only message code the handler acts on; any other code falls to the default branch and
	 * does nothing.
	 */
	private static final int MSG_HANDLER_GET_AUDIO = 0x1001;
	private static final String TAG = AudioSelectorActivity.class.getSimpleName();
	private ListView mListView;
	/**
	 * The same list is given to the adapter, so a position passed to setActivityResult(int)
	 * indexes the rows in the order the query returned them.
	 */
	private List<AudioSelectorBean> mAudioList = new ArrayList<AudioSelectorBean>();
	private AudioSelectorListViewAdapter mAudioSelectorListViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_audio_selector);
		TextView headerMiddleText = (TextView)findViewById(R.id.header_middleText);
		headerMiddleText.setText(R.string.audio_selector_native_music);
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		headerMiddleText.setTextSize(25);
		
		TextView headerRightText = (TextView)findViewById(R.id.header_rightText);
		headerRightText.setText(R.string.dialog_cancel);
		headerRightText.setTextColor(Color.parseColor(getString(R.color.red)));
		headerRightText.setTextSize(23);
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.header_right_layout);
		rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setActivityResult();
			}
		});
		mListView = (ListView)findViewById(R.id.audioselector_line_listview);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The query runs again on every resume, which picks up audio added while the activity was
		// in the background; the handler does the work after onResume returns.
		handler.sendEmptyMessage(MSG_HANDLER_GET_AUDIO);
	}
	
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_HANDLER_GET_AUDIO:
            	ContentResolver cr = AudioSelectorActivity.this.getContentResolver();
    	        Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; 
    	        // set query conditions
    	        String[] columns = { 
    	        		MediaStore.Audio.Media.TITLE,
    	        		MediaStore.Audio.Media.DATA,
    	        		MediaStore.Audio.Media.ALBUM, 
    	        		MediaStore.Audio.Media.ARTIST
    	        };
    	        // start query, only audio longer than 10 seconds
    	        Cursor cursor = cr.query(AUDIO_URI, 
    	        		columns, 
    	        		MediaStore.Audio.Media.DURATION + ">?", 
    	        		new String[]{"10000"}, 
    	        		null);
    	        // The list is refilled from the query; with no cursor or no rows it stays empty.
    	        mAudioList.clear();
    	        if ((cursor == null) || (cursor.getCount() == 0)) {
    	        } else {
    		        while (cursor.moveToNext()) {
    		        	// Column indexes follow the projection array: 0 is title, 1 is the file
    		        	// path in DATA, 2 is album, 3 is artist.
    		        	String title = cursor.getString(0);
    		        	String data = cursor.getString(1);
    		        	String album = cursor.getString(2);
    		        	String artist = cursor.getString(3);
    		        	
    		        	LogUtil.i(TAG, "Title:" + title);
    		        	LogUtil.i(TAG, "Data:" + data);
    		        	LogUtil.i(TAG, "Album:" + album);
    		        	LogUtil.i(TAG, "Artist:" + artist);
    		        	
    		        	AudioSelectorBean asb = new AudioSelectorBean();
    		        	asb.setTitle(title);
    		        	asb.setAlbum(album);
    		        	asb.setArtist(artist);
    		        	asb.setData(data);
    		        	mAudioList.add(asb);
    		        }
    	        }
    	        // The cursor is closed in both branches, including when the query matched no rows.
    	        if (cursor != null) {
    	        	cursor.close();
    	        }
    	        // A fresh adapter is built on each refill instead of notifying the old one, so the
    	        // list view always reflects the current mAudioList.
    	        mAudioSelectorListViewAdapter = new AudioSelectorListViewAdapter(AudioSelectorActivity.this, mAudioList);
    	        mListView.setAdapter(mAudioSelectorListViewAdapter);
    	        break;
    	    default:
    	    	break;
            }
        };
    };
    
	public void setActivityResult(int position) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Throws IndexOutOfBoundsException if position is outside mAudioList; for example,
		// position 3 fails when the list holds two items.
		String path = mAudioList.get(position).getData();
		bundle.putString("path", path);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		this.finish();
	}

	// 重写返回键以处理返回结果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setActivityResult();
			b = true;
		} else
			b = super.onKeyDown(keyCode, event);

		return b;
	}
    
    /**
     * The cancel path still reports RESULT_OK. A caller can tell it from a real pick only by the
     * empty path, which is set both in the extras and in MyApplication.
     */
    public void setActivityResult() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String path = "";
		((MyApplication) getApplicationContext()).setSelecturl(path);
		bundle.putString("path", path);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		this.finish();
	}
}
