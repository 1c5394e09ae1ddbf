/*
 * Lets the user reorder and edit the project's moments, then return to the preview screen.
 * listMoments is a static alias of MMProject.logicalMoments, so edits made through the adapter and
 * the static helpers change the project data directly. The back key and the left header button
 * both restore logicalMoments from logicalMomentsBackup, which drops the edits. The right header
 * button keeps them. Each exit finishes and opens PreviewActivity tagged "AdjustActivity". The
 * helpers count the images that have a real path, per moment and across all moments, to cap how
 * many more a moment may take, and they strip blank image entries.
 */
package com.ku6.duanku.ui.adjust;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.adapter.AdjustListViewAdapter;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMProject;
import com.ku6.duanku.ui.CountlyActivity;
import com.ku6.duanku.ui.preview.PreviewActivity;
import com.ku6.duanku.util.Constants;
import com.ku6.duanku.util.FileUtil;
import com.ku6.duanku.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ly.count.android.api.Countly;

public class AdjustActivity extends CountlyActivity{
	private static final String TAG = AdjustActivity.class.getSimpleName();
	/*
	 * UI Var
	 */
	private ListView mListView;
	private AdjustListViewAdapter mAdjustListViewAdapter;
	/*
	 * Data Var
	 */
	public static List<HashMap<String,Object>> listMoments;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_adjust);
		// A missing extra defaults to 1, which setHeader maps to the subtitle title; 2 selects the
		// adjustment title.
		int type=getIntent().getIntExtra("Preview", 1);
		setHeader(type);
		
		mListView=(ListView)findViewById(R.id.adjust_listview);
		
		ImageView addImage= (ImageView)findViewById(R.id.rl_adjust_addimage);
		addImage.setImageResource(R.drawable.icon_add01);
		listMoments=MMProject.logicalMoments;
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is built on every resume, so the list shows listMoments as it stands each
		// time the screen comes back to the front.
		mAdjustListViewAdapter=new AdjustListViewAdapter(this, listMoments);
		mListView.setAdapter(mAdjustListViewAdapter);
		
		LinearLayout additem = (LinearLayout)findViewById(R.id.rl_adjust_additem);
		additem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAdjustListViewAdapter.addBlankItem();
				Countly.sharedInstance(AdjustActivity.this).recordEvent("btn_order_addMoment", 1);
			}
		});
	}
	
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over: its branch finishes, opens PreviewActivity itself and
		// returns false, while every other key gets the default handling.
		boolean flag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Restoring runs before finishing, so cancelled edits do not remain in
			// MMProject.logicalMoments.
			resumeLogicalMoments();
			finish();
			Countly.sharedInstance(AdjustActivity.this).recordEvent("btn_order_cancel", 1);
			Intent intent=new Intent(this, PreviewActivity.class);
			intent.putExtra("tag", "AdjustActivity");
    		startActivity(intent);
			flag=false;
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void resumeLogicalMoments(){
		// Restores only when a non-empty backup exists; otherwise the current moments, edits
		// included, are left as they are.
		if(MMProject.logicalMoments != null && MMProject.logicalMomentsBackup != null
				&& MMProject.logicalMomentsBackup.size() !=0){
			// The list is cleared in place rather than replaced, so listMoments sees the restored
			// content; if deepCopy throws, the exception is only printed and the list stays empty.
			MMProject.logicalMoments.clear();
			try {
				MMProject.logicalMoments.addAll(FileUtil.deepCopy(MMProject.logicalMomentsBackup));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/*
	 * -----------------------Function's Region-------------------------------
	 */
	/**
	 * 考虑点空白处收键盘
	 */
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked on ACTION_DOWN before normal dispatch, so the keyboard closes when a touch
		// starts outside the focused view and the touch is still delivered.
		if (ev.getAction()== MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Compares the touch point with the focused view's rectangle in window coordinates; the
	 * inequalities are strict, so a touch exactly on an edge counts as outside; with no focused
	 * view nothing is hidden.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0],
			top = l[1],
			bottom = top + v.getHeight(),
			right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
			&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	private void hideSoftInput(IBinder token) {
		// A null token means the view is not attached to a window, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		} 
	}

	
	/**
	 * 设置action bar
	 */
	private void setHeader(int type){
		TextView headerLeftText =  (TextView)findViewById(R.id.header_leftText);
		headerLeftText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back));
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.header_left_layout);
		rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same cancel path as the back key: restore, finish, record the event, reopen the
				// preview.
				resumeLogicalMoments();
				finish();
				Countly.sharedInstance(AdjustActivity.this).recordEvent("btn_order_cancel", 1);
				Intent intent=new Intent(AdjustActivity.this, PreviewActivity.class);
				intent.putExtra("tag", "AdjustActivity");
	    		startActivity(intent);
			}
		});
		TextView headerMiddleText =	(TextView)findViewById(R.id.header_middleText);
		// Any type other than 1 or 2 leaves the layout's default title text.
		if(type==1){
			headerMiddleText.setText(R.string.preview_subtitle);
		}else if(type==2){
			headerMiddleText.setText(R.string.preview_adjustment);
		}
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView headerRightText = (TextView)findViewById(R.id.header_rightText);
		headerRightText.setText(R.string.title_preview);
		headerRightText.setTextColor(getResources().getColor(R.color.green));
		RelativeLayout rlRight = (RelativeLayout)findViewById(R.id.header_right_layout);
		rlRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Done skips resumeLogicalMoments, so edits already written into
				// MMProject.logicalMoments are kept.
				finish();
				Countly.sharedInstance(AdjustActivity.this).recordEvent("btn_order_done", 1);
				Intent intent=new Intent(AdjustActivity.this, PreviewActivity.class);
				intent.putExtra("tag", "AdjustActivity");
	    		startActivity(intent);
			}
		});
	}
	
	public int getListMomentValidCount(){
		int count =0;
		// Counts images whose path passes StringUtil.isNotNull across all moments, so blank
		// entries do not count toward the project limit.
		for(int i=0;i<listMoments.size();i++){
			List<UserSelectImage> imageArray=(List<UserSelectImage>) listMoments.get(i).get("imageArray");
			for(UserSelectImage si:imageArray){
				if(StringUtil.isNotNull(si.getPath())){
					count++;
				}
			}
		}
		return count;
	}
	
	public int getListMomentValidCountItem(int position){
		int count =0;
		List<UserSelectImage> imageArray=(List<UserSelectImage>) listMoments.get(position).get("imageArray");
		for(UserSelectImage si:imageArray){
			if(StringUtil.isNotNull(si.getPath())){
				count++;
			}
		}
		return count;
	}
	
	public void addSubtitleByPosition(int position,String subtitle){
		// Each moment keeps at most one subtitle here: the list is created on first use, and later
		// calls replace element 0 instead of appending.
		HashMap<String,Object> entry=listMoments.get(position);
		List<String> subtitleList= (List<String>) entry.get("subtitleArray");
		if(subtitleList==null){
			List<String> subtitleListNew=new ArrayList<String>();
			subtitleListNew.add(subtitle);
			entry.put("subtitleArray", subtitleListNew);			
		}else{
			if(subtitleList.size() == 0){
				subtitleList.add(subtitle);
			}else{
				subtitleList.set(0, subtitle);
			}
		}
	}
	
	public void removeListViewItem(int position){
		mAdjustListViewAdapter.removeItem(position);
	}
	
	public int getItemMaxCountCanChooseImage(int position){
		// For example, if the project can still take 3 images and this moment 5, 3 is returned;
		// with 7 and 5, 5 is returned. A project count of exactly 0 left returns 0 without looking
		// at the moment.
		int projectCanChoose = Constants.MAX_CAN_CHOOSE_IMAGE - getListMomentValidCount();
		if(projectCanChoose == 0 ){
			return 0;
		}else{
			int itemCanChoose = Constants.MAX_ITEM_CAN_CHOOSE_IMAGE - getListMomentValidCountItem(position);
			return projectCanChoose>=itemCanChoose? itemCanChoose : projectCanChoose;
		}
	}
	
	/**
	 * Removes each moment that has no imageArray or whose first image has a blank path, and
	 * removes every blank image from the remaining moments; iterator removal keeps the loops valid
	 * while the lists shrink.
	 */
	public static void filterListMomentAllNullPath(List<HashMap<String, Object>> list) {
		if (list == null || list.size() == 0) {
			return;
		} else {
			Iterator<HashMap<String, Object>> it = list.iterator();
			while (it.hasNext()) {
				List<UserSelectImage> imageArray = (List<UserSelectImage>) it
						.next().get("imageArray");
				if (imageArray == null
						|| StringUtil.isNull(imageArray.get(0).getPath())) {
					it.remove();
				} else {
					Iterator<UserSelectImage> userit = imageArray.iterator();
					while (userit.hasNext()) {
						UserSelectImage si = userit.next();
						if (StringUtil.isNull(si.getPath())) {
							userit.remove();
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Changes the moment's own imageArray in place, reached through the static listMoments.
	 */
	public static void filterListMomentItemNullPath(int position) {
		List<UserSelectImage> imageArray = (List<UserSelectImage>) listMoments
				.get(position).get("imageArray");
		Iterator<UserSelectImage> userit = imageArray.iterator();
		while (userit.hasNext()) {
			UserSelectImage si = userit.next();
			if (StringUtil.isNull(si.getPath())) {
				userit.remove();
			}
		}
	}

	
	public static void processListMomentItem(int position,ArrayList<UserSelectImage> list){
		// An empty selection leaves the moment unchanged, blank entries included; otherwise blanks
		// are removed first, so the new images follow the existing real ones in selection order.
		if(list.size()!=0){
			filterListMomentItemNullPath(position);
			List<UserSelectImage> selectedImages=new ArrayList<UserSelectImage>(list);
			List<UserSelectImage> imageArray=(List<UserSelectImage>) listMoments.get(position).get("imageArray");			
			for(UserSelectImage si:selectedImages){
				imageArray.add(si);
			}
		}
	}
	
	
}
