/*
 * Lists the device's photo albums and opens the chosen one in AlbumGridViewActivity. A background
 * task queries MediaStore for JPEG, BMP and PNG images and groups them by parent folder into
 * mAlbumListMap. It drops folders whose path contains "duanku" and sorts the albums so the biggest
 * come first, after which the UI thread shows the album names or an empty view. The "from" extra
 * decides the flow. From the home screen, project data is cleared on create and leaving just
 * finishes. From the adjust grid, the moment position and image limit are forwarded, and leaving
 * reopens AdjustActivity.
 */
package com.ku6.duanku.ui.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.adapter.AlbumChoiceAdapter;
import com.ku6.duanku.bean.DBImageBean;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.ui.CountlyActivity;
import com.ku6.duanku.ui.adjust.AdjustActivity;
import com.ku6.duanku.util.Constants;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.util.StringUtil;
import com.ku6.duanku.util.WidgetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AlbumChoiceActivity extends CountlyActivity{	
	
	private static final String TAG = AlbumChoiceActivity.class.getSimpleName();
	/*
	 * DATA Var
	 */
		
	private ListView mListView = null;
	private LayoutInflater mInflater = null;
	
	private AlbumChoiceAdapter mAlbumChoiceAdapter = null;	
	/**
	 * Filled on the background thread and read only after the task ends; each entry pairs a folder
	 * path with its images, newest first, so index 0 of a value is the album's most recent image.
	 */
	List<Map.Entry<String, List<DBImageBean>>> mAlbumListMap = new ArrayList<Map.Entry<String, List<DBImageBean>>>(); // 返回结果
		
	/*
	 * Override the Activity Life Cycle Function
	 * 
	 */

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_album_list);	
		
		mInflater = LayoutInflater.from(this);
		
		setHeader();
		
		mListView = (ListView)findViewById(R.id.album_listview);
		int type = getIntent().getIntExtra("from",0);
		// When the home screen starts a new selection, earlier project data is cleared; if
		// MMProjectUtil cannot be obtained, the stored preview data is cleared through
		// SharedPreferencesUtil instead.
		if(type == Constants.FROM_HOMEACT_SIGN){
			MMProjectUtil mu = null;
			try {
				mu = MMProjectUtil.getInstance(this);
			} catch (Exception e) {
				LogUtil.e(TAG, "MMProjectUtil.getInstance(this) error.");
			}
			if(mu != null){
				mu.clear();
			}else{
				SharedPreferencesUtil.clearPreviewData(this);
			}

		}
		LoadAlbumTask my_task = new LoadAlbumTask();
		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
		// so the thread pool lets loading start without waiting behind other tasks.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);	
		}else{
			my_task.execute((Void[])null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG,"onResume");
	}
	
	private void release(){
		mAlbumListMap.clear();
	}

	/*
	 * Override System
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts and repeats are ignored; every key returns false without
		// reaching super.onKeyDown, and with a "from" value other than the two known signs the
		// back key does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK
		            && event.getRepeatCount() == 0) {
			int type = this.getIntent().getIntExtra("from", 0);
			if(type == Constants.FROM_HOMEACT_SIGN){
				release();
				finish();
		    }else if(type == Constants.FROM_ADJUST_GRIDVIEW_SIGN){
		    	Intent intent = new Intent(this, AdjustActivity.class);
		    	release();
		    	finish();
	    		startActivity(intent);	
		    }
		}
		return false;
	}
	
	/**
	 * 设置action bar
	 */
	private void setHeader(){
		TextView headerLeftText =  (TextView)findViewById(R.id.header_leftText);
		headerLeftText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back));
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.header_left_layout);
		rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Mirrors the back key handling, so both exits behave the same way for each
				// origin.
				int type = getIntent().getIntExtra("from",0);
				if(type == Constants.FROM_HOMEACT_SIGN){
					release();
					finish();
				}else if(type == Constants.FROM_ADJUST_GRIDVIEW_SIGN){
					Intent intent = new Intent(AlbumChoiceActivity.this, AdjustActivity.class);
			    	release();
			    	finish();
		    		startActivity(intent);			
				}
			}
		});
		TextView headerMiddleText = (TextView)findViewById(R.id.header_middleText);
		headerMiddleText.setText(R.string.album_choice_album);
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
	}
	
	
	public int getAlbumSize(int position){
		Map.Entry<String, List<DBImageBean>> entry=mAlbumListMap.get(position);
		return entry.getValue().size();
	}
	
	public String getAlbumReceImagePath(int position){
		Map.Entry<String, List<DBImageBean>> entry=mAlbumListMap.get(position);
		// The first element is the newest image because albums keep the query's descending _ID
		// order; every album the task builds has at least one image, since a folder key only comes
		// from an image's own path.
		return entry.getValue().get(0).getPath();
	}
	
	public Integer getAlbumReceImageId(int position){
		Map.Entry<String, List<DBImageBean>> entry=mAlbumListMap.get(position);
		return entry.getValue().get(0).getId();
	}
	
	/****************
	 *mListViewItems
	 * -------------
	 * position|album
	 * -------------
	 *   0   -abc
	 *   1   -pic
	 * 	 2   -pic
	 * -------------
	 ****************/
	private List<String> getAlbumNameList(){
		// Names are folder paths in the sorted order, so list positions match the positions used
		// by the other accessors.
		List<String> list=new ArrayList<String>();
		for(int i=0;i<mAlbumListMap.size();i++){
			Map.Entry<String, List<DBImageBean>> entry=mAlbumListMap.get(i);
			String key=entry.getKey();
			list.add(key);
		}
		return list;
	}
	
	/**
	 *@param:position price a album position
	 *@return: get a album image lists
	 */
	private ArrayList<DBImageBean> getAlbumItemList(int position){
		Map.Entry<String, List<DBImageBean>> entry=mAlbumListMap.get(position);
		return (ArrayList<DBImageBean>) entry.getValue();
	}
	
	/**
	 *@param:filePath
	 *@return: folder path
	 */
	private String getFolderPath(String filePath){
		// For example, /mnt/sdcard/DCIM/p.jpg gives /mnt/sdcard/DCIM; the path must contain a
		// separator for the substring to succeed.
		int endIndex=filePath.lastIndexOf(File.separator);//File.separator="/"
		return filePath.substring(0, endIndex);
	}

	
	/*
	 *  LoadAlbumTask 获取相册
	 */
	class LoadAlbumTask extends AsyncTask<Void, Void, Void>{   
		Dialog mProgressDialog;
	    public LoadAlbumTask() {  
	          
	    }  
	    @Override  
	    protected void onPreExecute() { 
	    	// Kept in a field so onPostExecute can dismiss it.
	    	mProgressDialog = WidgetUtil.customProgressDialog(AlbumChoiceActivity.this, mInflater, false);
	    }  
	  
	    @SuppressWarnings("deprecation")
		@Override  
	    protected Void doInBackground(Void... params) {
	    	Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = AlbumChoiceActivity.this.getContentResolver();
			String [] projection = new String[]{MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA};
			// Matches any of the three MIME types; rows come newest _ID first, and that order
			// carries into every album's image list.
			String selection = MediaStore.Images.Media.MIME_TYPE + "=?" +" or "
				         		+ MediaStore.Images.Media.MIME_TYPE + "=?" +" or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?";
			String[] selectionArgs = { "image/jpeg", "image/bmp", "image/png" };
			String sortOrder = MediaStore.Images.Media._ID+ " desc";
	 
			//read all imagePath to listTotalImagePath
			Cursor cursor= null;
			//=============
			//find all album
			//=============
			//imagePath:/mnt/sdcard/duanku/pic0.jpeg
			//folderPath:/mnt/sdcard/duanku
			//folderName:duanku
			//Key       :/mnt/sdcard/duanku
			Map<String,List<String>> map = new TreeMap<String,List<String>>(); 
			//all images
			List<DBImageBean> listImagePath = new ArrayList<DBImageBean>();     
			Map<String , List<DBImageBean>> albumMap = new HashMap<String , List<DBImageBean>>(); 
			try {
				cursor = cr.query(uri, projection, selection, selectionArgs,sortOrder);
				if (cursor != null && cursor.getCount() != 0) {
					String tempFolderPath = "";	
					// sign stays false until the first image with a path is seen, so the empty
					// starting tempFolderPath is never stored as a folder.
					boolean sign = false;
					String imagePath = null;
					cursor.moveToFirst();
					do {
						Integer id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						imagePath = cursor.getString((cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
						DBImageBean dbImageBean = new DBImageBean();//db image bean 
						dbImageBean.setId(id);
						dbImageBean.setPath(imagePath);
						LogUtil.i(TAG,"id:"+id+" imagePath:" +imagePath);
						// an image without a path is skipped
						if(StringUtil.isNull(imagePath)){
				    		// Inside a do-while, continue jumps to the moveToNext condition, so
				    		// the cursor still advances past the skipped row.
				    		continue;
				    	}
						listImagePath.add(dbImageBean);
						// A folder is recorded when its path differs from the previous row's
						// folder, and the TreeMap merges repeats. For example, /a/1, /a/2, /b/3,
						// /a/4 stores /a at /b/3, /b at /a/4 and /a again after the loop, leaving
						// keys /a and /b.
						if (!tempFolderPath.equals(getFolderPath(imagePath))) {	
							if(sign){
								map.put(tempFolderPath, null);
							}
							tempFolderPath = getFolderPath(imagePath);
							sign=true;
	   				    }
					} while (cursor.moveToNext());
					// The last folder run is only added here, after the loop, once any image had a
					// path.
					if(sign){
						map.put(tempFolderPath, null);
					}
				}else{
					LogUtil.e(TAG, "error! no image!");
				}
			} catch (Exception e) {
				// keep the albums found so far
			}finally{
				try{
					if(cursor!=null && !cursor.isClosed()){
						cursor.close();
					}
				}catch(Exception e){
					
				}
			}
			
			//delete duanku path
			Set<Map.Entry<String,List<String>>> set1 = map.entrySet();
			Iterator<Map.Entry<String,List<String>>> iter=set1.iterator();
			while(iter.hasNext())
			{
			    Map.Entry<String, List<String>> entry = iter.next();
			    String key = entry.getKey();
			    // contains matches anywhere in the path, so a folder with "duanku" in any segment
			    // is dropped, and its images never reach an album.
			    if(key.contains("duanku")){//keyPath
			    	iter.remove();
			    }
			}
			
			//=============
			//add image to album
			//=============
			Set<Map.Entry<String,List<String>>> set = map.entrySet();
			Iterator<Map.Entry<String,List<String>>> iter1=set.iterator();
			while(iter1.hasNext())
			{
			    Map.Entry<String, List<String>> entry = iter1.next();
			    String key = entry.getKey();
			    // Each folder scans every image, so the cost grows with folders times images;
			    // images keep the query order within an album.
			    List<DBImageBean> value = new ArrayList<DBImageBean>();
			    Iterator<DBImageBean> it = listImagePath.iterator();
			    while(it.hasNext()){
			    	DBImageBean item = it.next();
			    	if(key.equals(getFolderPath(item.getPath()))){
			    		value.add(item);
			    	}
			    }
			    albumMap.put(key, value);   
			}			
			//add the map data to mAlbumListMap for sort
			mAlbumListMap.addAll(albumMap.entrySet());
			// Larger albums come first; the sort is stable, but albums of equal size keep the
			// unspecified iteration order of the HashMap.
			Collections.sort(mAlbumListMap, new Comparator<Map.Entry<String, List<DBImageBean>>>() {   
			    public int compare(Map.Entry<String, List<DBImageBean>> o1, Map.Entry<String, List<DBImageBean>> o2) {      
			    	return o2.getValue().size() - o1.getValue().size();   
			    }   
		    }); 
			return null;  
	    }  
	  
		@Override  
	    protected void onPostExecute(Void result) {
	    	if(mProgressDialog != null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
	    	
			List<String> list=getAlbumNameList();
			// With no albums, the layout's empty TextView is shown and set as the list's empty
			// view.
			if(list.size() == 0){
				TextView emptyView = (TextView)findViewById(R.id.empty);
				emptyView.setVisibility(View.VISIBLE);
				mListView.setEmptyView(emptyView);
			}else{
				mAlbumChoiceAdapter = new AlbumChoiceAdapter(AlbumChoiceActivity.this,getAlbumNameList());
				mListView.setAdapter(mAlbumChoiceAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent intent = new Intent(AlbumChoiceActivity.this, AlbumGridViewActivity.class);
						int type = getIntent().getIntExtra("from",0);
						// From the adjust grid, the moment position and image limit received from
						// the caller are forwarded; from the home screen the limit is the whole
						// project maximum.
						if(type == Constants.FROM_ADJUST_GRIDVIEW_SIGN){
							intent.putExtra("mListViewItemPosition", getIntent().getIntExtra("mListViewItemPosition",0));
							intent.putExtra("maximages", getIntent().getIntExtra("maximages",0));
						}else if(type == Constants.FROM_HOMEACT_SIGN){
							intent.putExtra("maximages", Constants.MAX_CAN_CHOOSE_IMAGE);
						}
						intent.putExtra("from", type);
						Bundle bundle = new Bundle();
						// The cast in getAlbumItemList holds because every album list is built as
						// an ArrayList in doInBackground.
						bundle.putSerializable("itemlist", getAlbumItemList(position));
						intent.putExtras(bundle);
						startActivity(intent);	
					}
				});
			}
	    }  
	}  
}
