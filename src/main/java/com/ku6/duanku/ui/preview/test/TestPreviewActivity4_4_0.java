/*
 * Runs a test screen that builds a slideshow preview from five fixed image files and plays it in
 * the Preview view. onResume collects each image's size, and InitServiceTask waits on a background
 * thread for the stored preview size. The task then builds the shared MMProject, starts thumbnail
 * generation and, back on the UI thread, hands the project to Preview and plays it. A spinner
 * rebuilds the project around one chosen template through switchTemplate, and taps on the preview
 * pause, resume or rebuild it based on its current state.
 */
package com.ku6.duanku.ui.preview.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMAnimation;
import com.ku6.duanku.multimedia.MMProject;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.ui.HomeActivity;
import com.ku6.duanku.ui.preview.Preview;
import com.ku6.duanku.ui.preview.PreviewThumbnailUtil;
import com.ku6.duanku.ui.preview.SubjectActivity;
import com.ku6.duanku.util.DateUtil;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SDCardUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the Preview's last-image listener, so the play icon reappears when a run of the
 * slideshow ends.
 */
public class TestPreviewActivity4_4_0 extends Activity implements View.OnClickListener, Preview.OnLastImageListener {

	private final String TAG = TestPreviewActivity4_4_0.class.getSimpleName();

	/**
	 * Request code for SubjectActivity, and onActivityResult only handles results that come back
	 * with it.
	 */
	public static final int REQUESTCODE_SUBJECT = 1000;

	/**
	 * Extra key used both to send the current subject to SubjectActivity and to read the edited
	 * subject back.
	 */
	public static final String INTENT_SUBJECT = "preview_subject";

	/**
	 * 选择本地音乐
	 */
	public static final int REQUESTCODE_LOCALMUSIC = 1001;

	/**
	 * Each entry after "default" is split by switchTemplate: "1.1_A0_A#0" gives third part "A#0",
	 * then marker "A" and animation id 0. Index 0 is never passed there because the spinner
	 * listener skips position 0.
	 */
	public static final String[] NAME_STRS = { "default", "1.1_A0_A#0",
			"1.2_A1_A#1", "1.3_A2_A#2", "1.4_A3_A#3", "1.5_A4_A#4",
			"1.6_A5_A#5", "1.7_A6_A#6", "1.8_A7_A#7", "2.1_B0_B#0",
			"2.2_B1_B#1", "2.3_B2_B#2", "2.4_B3_B#3", "2.5_B4_B#4",
			"2.6_B5_B#5", "2.7_B6_B#6", "2.8_B7_B#7", "3.1_C0_C#0",
			"3.2_C1_C#1", "3.3_C2_C#2", "4.1_D0_D#0", "4.2_D1_D#1",
			"5.1_E0_E#0", "5.2_E1_E#1", "5.3_E2_E#2", "6.1_F0_F#0",
			"6.2_F1_F#1", "6.3_F2_F#2", "6.4_F3_F#3", "7.1_G0_G#0",
			"7.2_G1_G#1", "7.3_G2_G#2", "7.4_G3_G#3" };

	/**
	 * Fixed test images in the app's SD card directory; every project this screen builds is made
	 * only from these files.
	 */
	private static final String PATH = SDCardUtil.getDuankuSDCardDir();
	private static final String HORIZONTAL_0 = PATH+"h1.jpg";
	private static final String HORIZONTAL_1 = PATH+"h2.jpg";
	private static final String VERTICAL_2 = PATH+"v2.jpg";
	private static final String VERTICAL_0 = PATH+"v0.jpg";
	private static final String VERTICAL_1 = PATH+"v1.jpg";
	
	
	private LayoutInflater mInflater;
	private Preview previewImageAnimation;
	private ImageView previewPlayImg;
	private TextView previewSubjectText;

	/**
	 * Set in onResume before the task starts, and read by the task's background thread to choose
	 * how the project is built.
	 */
	private List<UserSelectImage> mUserSelectImgList;
	
	/**
	 * Written by the background task and by switchTemplate, then handed to Preview on the UI
	 * thread.
	 */
	private MMProject mProject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_preview_test);
		// Keeps the display on while the preview plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setHeader();
		mInflater = LayoutInflater.from(this);
		
		previewPlayImg = (ImageView) findViewById(R.id.img_previewPlay);
		previewImageAnimation = (Preview) findViewById(R.id.previewImageAnimation);
		previewImageAnimation.setOnClickListener(this);

		previewSubjectText = (TextView) findViewById(R.id.previewSubjectText);
		previewSubjectText.setOnClickListener(this);
		View previewSubjectBtn = findViewById(R.id.previewSubjectBtn);
		previewSubjectBtn.setOnClickListener(this);
	}

	// test
	private void addSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.test_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, NAME_STRS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.i(TAG, "--->position--->" + position);
				if(position != 0){
					previewImageAnimation.pause();
					switchTemplate(NAME_STRS[position]);
					previewImageAnimation.setProject(mProject);
					previewPlayImg.setVisibility(View.GONE);
					previewPlay();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG,
				"onResume---width:"
						+ getWindowManager().getDefaultDisplay().getWidth()
						+ ";height:"
						+ getWindowManager().getDefaultDisplay().getHeight());
		
		
		/*
		 * 1.先判断预览背景布局动画是否已经显示(那些情况下显示动画)
		 * 2.显示预览背景布局
		 * */
		initPreviewLayout();
		LogUtil.i(TAG, "load Preview Layout finish...");
		addSpinner();
		
		// Keeps the order two horizontal images, then three vertical ones; the project is built
		// from the list in this order.
		List<UserSelectImage> list = new ArrayList<UserSelectImage>();
		list.add(getBeanByPath(HORIZONTAL_0));
		list.add(getBeanByPath(HORIZONTAL_1));
		list.add(getBeanByPath(VERTICAL_0));
		list.add(getBeanByPath(VERTICAL_1));
		list.add(getBeanByPath(VERTICAL_2));
		mUserSelectImgList = list;
		// Must come after mUserSelectImgList is set, since the task's background thread reads that
		// field to decide how to build the project.
		loadMusic();
	}

	/**
	 * 只读取图片尺寸，不解码像素
	 */
	private UserSelectImage getBeanByPath(String path) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
		// decoding pixels; BitmapFactory reports -1 for both if the file can't be decoded, and
		// that value is stored as is.
		BitmapFactory.decodeFile(path, ops);
		UserSelectImage usi = new UserSelectImage(path, ops.outWidth,ops.outHeight);
		
			
		LogUtil.i(TAG, "---getBeanByPath->path):" + path + "; width:"
				+ ops.outWidth + "; height:" + ops.outHeight);
		return usi;
	}

	private void setHeader() {
		// Left header closes the screen through cancelPreview; the right header only logs on
		// click.
		View headerLeftLayout = findViewById(R.id.header_left_layout);
		headerLeftLayout.setOnClickListener(this);
		View headerRightLayout = findViewById(R.id.header_right_layout);
		headerRightLayout.setOnClickListener(this);

		TextView headerLeftText = (TextView) findViewById(R.id.header_leftText);
		headerLeftText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back));
		TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
		headerMiddleText.setText(R.string.title_preview);
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView headerRightText = (TextView) findViewById(R.id.header_rightText);
		headerRightText.setText(R.string.title_generate);
		headerRightText.setTextColor(getResources().getColor(R.color.green));
	}

	/**
	 * 根据是否第一次进入预览界面或者是上一个界面的动画背景
	 */
	private void initPreviewLayout() {
		int width = SharedPreferencesUtil.getIntSharedPreference(this,
				"previewWidth", 0);
		int height = SharedPreferencesUtil.getIntSharedPreference(this,
				"previewHeight", 0);
		if (width == 0 && height == 0) {
			LogUtil.i(TAG, "--->init preview lyaout...");
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.preview_bg);
			previewImageAnimation.addView(imgView);
		} else {
			LogUtil.i(TAG, "--->had width:" + width + "; height:" + height);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelPreview();
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_layout:
			cancelPreview();
			break;
		case R.id.header_right_layout:
			LogUtil.i(TAG, "generator");
			break;
		case R.id.previewImageAnimation:
			LogUtil.i(TAG,
					"previewImageAnimation--->previewImageAnimation.getPreviewState()--->"
							+ getPreviewState());
			// START and RESUME both pause and show the play icon; PAUSE resumes and hides it; STOP
			// rebuilds the whole project through loadMusic.
			switch (getPreviewState()) {
			case START:
				previewPlayImg.setVisibility(View.VISIBLE);
				previewImageAnimation.pause();
				break;
			case PAUSE:
				previewPlayImg.setVisibility(View.GONE);
				previewImageAnimation.resume();
				break;
			case RESUME:
				previewPlayImg.setVisibility(View.VISIBLE);
				previewImageAnimation.pause();
				break;
			case STOP:
				previewPlayImg.setVisibility(View.GONE);
				loadMusic();
				break;
			default:
				break;
			}
			break;

		// No break here, so a tap on the subject text logs and then runs the subject button's code
		// below.
		case R.id.previewSubjectText:
			LogUtil.i(TAG, "previewSubjectText");
		case R.id.previewSubjectBtn:
			LogUtil.i(TAG, "previewSubjectBtn");
			Intent intent = new Intent(this, SubjectActivity.class);
			String content;
			// While the text still shows the writeSomething placeholder, an empty subject is sent
			// so SubjectActivity starts blank.
			if (previewSubjectText.getText().toString()
					.equals(getResources().getString(R.string.writeSomething))) {
				content = "";
				intent.putExtra(INTENT_SUBJECT, "");
			}else{
				content = previewSubjectText.getText().toString();
				intent.putExtra(INTENT_SUBJECT, previewSubjectText.getText().toString());
			}
			LogUtil.i(TAG, "subject--->"+previewSubjectText.getText().toString()+";content:"+content);
			startActivityForResult(intent, REQUESTCODE_SUBJECT);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code isn't checked: any returned Intent for this request replaces the subject
		// text and saves it under "previewSubject".
		if (requestCode == REQUESTCODE_SUBJECT && data != null) {
			String result = data.getExtras().getString(INTENT_SUBJECT);
			previewSubjectText.setText(result);
			// 保存字幕到SharedPreferences
			SharedPreferencesUtil.saveStringSharedPreference(this, "previewSubject", result);
			LogUtil.i(TAG, "subject--->" + result);
		}
	}

	private void previewPlay() {
		// Takes the subject, or a timestamp standing in for the placeholder, as the title; the
		// last-image listener is registered after play is called.
		previewImageAnimation.play(null, getPreviewTitle());
		previewImageAnimation.setLastImageListener(this);
	}

	/**
	 * 异步生成预览工程和缩略图，完成后开始播放
	 */
	private void loadMusic() {
		new InitServiceTask().execute();
	}

	/**
	 * Reads mProgressDialog, previewWidth and previewHeight on the UI thread after the background
	 * step has set them; the project itself goes through the outer mProject field.
	 */
	class InitServiceTask extends AsyncTask<Void, Void, Void> {

		private Dialog mProgressDialog;
		private int previewHeight;
		private int previewWidth;

		@Override
		protected void onPreExecute() {
			mProgressDialog = WidgetUtil.customProgressDialog(
					TestPreviewActivity4_4_0.this, mInflater, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			previewWidth = SharedPreferencesUtil.getIntSharedPreference(
					TestPreviewActivity4_4_0.this, "previewWidth", 0);
			previewHeight = SharedPreferencesUtil.getIntSharedPreference(
					TestPreviewActivity4_4_0.this, "previewHeight", 0);
			LogUtil.i(TAG, "doInBackground---width:" + previewWidth
					+ ";height:" + previewHeight);

			// The size is written to preferences elsewhere, so this polls every 200 ms with no
			// timeout, until both values are non-zero.
			while (previewWidth == 0 || previewHeight == 0) {
				try {
					Thread.sleep(200l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				previewWidth = SharedPreferencesUtil.getIntSharedPreference(
						TestPreviewActivity4_4_0.this, "previewWidth", 0);
				previewHeight = SharedPreferencesUtil.getIntSharedPreference(
						TestPreviewActivity4_4_0.this, "previewHeight", 0);
				if (previewWidth > 0 && previewHeight > 0) {
					break;
				}
			}

			LogUtil.i(TAG, "sleep 200---width:" + previewWidth + ";height:"
					+ previewHeight);
			// With the test images the project is built for the given preview size; without them
			// the project comes from the single-argument getInstance.
			if (mUserSelectImgList != null) {
				mProject = MMProjectUtil.getInstance(TestPreviewActivity4_4_0.this,
						mUserSelectImgList, previewWidth, previewHeight)
						.getProject();
			} else {
				mProject = MMProjectUtil.getInstance(TestPreviewActivity4_4_0.this)
						.getProject();
			}
			
			PreviewThumbnailUtil util = PreviewThumbnailUtil.getInstance();
			util.createThumbnail(mProject.animationInfo.animationQueue, previewWidth, previewHeight);
			 LogUtil.i2("PreviewThumbnailUtil", "uitl.init.state:"+util.getGenerateThumbnailState());
			 // 等待缩略图生成到三分之一
			 while(util.getGenerateThumbnailState() != null){
				if(util.getGenerateThumbnailState() == PreviewThumbnailUtil.GenerateThumbnailState.ONETHIRD){
					LogUtil.i2("PreviewThumbnailUtil", "GenerateThumbnailState:"+util.getGenerateThumbnailState());
					break;
				}
			 }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the field afterwards means a second onPostExecute call would not dismiss
			// the same dialog again.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			LogUtil.i(TAG, "xml---width:" + previewWidth + ";height:"
					+ previewHeight);
			previewImageAnimation.setProject(mProject);
			// The play icon is hidden before playback starts and shown again by onLastOneImageEnd.
			previewPlayImg.setVisibility(View.GONE);
			previewPlay();
		}
	}

	/**
	 * 取消预览，并删除编辑过的视频
	 */
	private void cancelPreview() {
		// Choosing "yes" clears the shared MMProjectUtil project, finishes this screen and returns
		// to HomeActivity with CLEAR_TOP; "no" has no listener, so it only closes the dialog.
		android.app.AlertDialog.Builder isExit = new AlertDialog.Builder(this);
		isExit.setTitle("温馨提示");
		isExit.setMessage("是否放弃当前编辑的视频?");
		isExit.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MMProjectUtil.getInstance(TestPreviewActivity4_4_0.this).clear();
				TestPreviewActivity4_4_0.this.finish();
				Intent intent = new
				Intent(TestPreviewActivity4_4_0.this,HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		isExit.setNegativeButton("否", null);
		isExit.show();
	}

	@Override
	public void onLastOneImageStart(MMScene lastScene) {}

	/**
	 * 预览结束后，显示播放按钮
	 */
	@Override
	public void onLastOneImageEnd() {
		previewPlayImg.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取预览字幕
	 * 
	 * @return
	 */
	private String getPreviewTitle() {
		String title = previewSubjectText.getText().toString();
		// 判断时间字符串是否需要转换
		if (title.equals(getResources().getString(R.string.writeSomething))) {
			title = DateUtil.parseLongByFormat("yyyy-MM-dd HH:mm", System.currentTimeMillis());
		}
		return title;
	}

	/**
	 * 获取预览动画状态
	 * 
	 * @return
	 */
	private Preview.PreviewState getPreviewState() {
		return previewImageAnimation.getPreviewState();
	}
	
	/*test*/
	
	private void switchTemplate(String name){
		// Uses the stored preview size as is, so it is 0 if nothing has been saved yet.
		int previewWidth = SharedPreferencesUtil.getIntSharedPreference(this, "previewWidth", 0);
		int previewHeight = SharedPreferencesUtil.getIntSharedPreference(this, "previewHeight", 0);
		
		
			// Clears the shared project first so that the call below builds a new one from the
			// single test image.
			MMProjectUtil.getInstance(this).clear();
			String[] array = (name.split("_")[2]).split("#");
			List<UserSelectImage> testList = new ArrayList<UserSelectImage>();
			testList.add(getBeanByPath(HORIZONTAL_0));
			mProject = MMProjectUtil.getInstance(this,testList,previewWidth,previewHeight).getProject();
			
			MMAnimation mAnimation = mProject.animationInfo;
			List<MMScene> sceneList = mAnimation.animationQueue;
			// Edits the scene at index 1 in place, so the built project needs at least two scenes;
			// mProject sees the change with no rebuild.
			MMScene userScene = sceneList.get(1);
			List<UserSelectImage> userSelectImgList = userScene.imageArray;
			LogUtil.i(TAG, "---1>sceneList.size():"+sceneList.size() +"; userSelectImgList.size():"+userSelectImgList.size());
			// 修改 模板
			userSelectImgList.clear();
			userScene.templateMarker = array[0];
			// For "2.3_B2_B#2" this sets the marker to "B" and animationInID to 2, and the scene
			// gets only the v0.jpg image.
			userScene.animationInID = Integer.parseInt(array[1]);
			if (array[0].equals("A")) {
				userSelectImgList.add(getBeanByPath(HORIZONTAL_0));
			} else if (array[0].equals("B")) {
				userSelectImgList.add(getBeanByPath(VERTICAL_0));
			} else if (array[0].equals("C")) {
				userSelectImgList.add(getBeanByPath(VERTICAL_0));
				userSelectImgList.add(getBeanByPath(VERTICAL_1));
			} else if (array[0].equals("D")) {
				userSelectImgList.add(getBeanByPath(HORIZONTAL_0));
				userSelectImgList.add(getBeanByPath(VERTICAL_0));
			} else if (array[0].equals("E")) {
				userSelectImgList.add(getBeanByPath(VERTICAL_0));
				userSelectImgList.add(getBeanByPath(HORIZONTAL_0));
				userSelectImgList.add(getBeanByPath(HORIZONTAL_1));
			} else if (array[0].equals("F")) {
				userSelectImgList.add(getBeanByPath(VERTICAL_0));
				userSelectImgList.add(getBeanByPath(VERTICAL_1));
				userSelectImgList.add(getBeanByPath(VERTICAL_2));
			} else if (array[0].equals("G")) {
				userSelectImgList.add(getBeanByPath(HORIZONTAL_0));
				userSelectImgList.add(getBeanByPath(HORIZONTAL_1));
			}
			LogUtil.i(TAG, "---2->sceneList.size():"+sceneList.size() +"; userSelectImgList.size():"+userSelectImgList.size());
	}
	/*end*/
}
