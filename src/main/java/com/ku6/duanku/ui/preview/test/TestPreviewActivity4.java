/*
 * A test activity that builds an animation project from five fixed sample images in the app's SD
 * card folder and plays it in a Preview view. Each onResume fills the image list and starts
 * InitServiceTask. The task waits in the background until the preview width and height stored in
 * shared preferences are both set, then builds the MMProject and starts thumbnail generation. It
 * waits until generation reaches one third, then hands the project to Preview on the UI thread and
 * plays it. Choosing a spinner entry pauses playback, rebuilds the project around one template
 * with switchTemplate, and plays again. mProject is shared between the background task, the
 * spinner handler and Preview.
 */
package com.ku6.duanku.ui.preview.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * 根据所有变换预览大致动画视频
 * TestPreviewActivity4.java
 */
public class TestPreviewActivity4 extends Activity implements View.OnClickListener, Preview.OnLastImageListener{
    private final String TAG = TestPreviewActivity4.class.getSimpleName();
    
    /** from subjectActivity */
    public static final int REQUESTCODE_SUBJECT = 1000;
    /**
     * Extra key used in both directions: it carries the current subject to SubjectActivity and is
     * read back from its result in onActivityResult.
     */
    public static final String INTENT_SUBJECT = "preview_subject";
    /** from localMusicActivity */
    public static final int REQUESTCODE_LOCALMUSIC = 1001;
    
    /** 图片处理 */
    private Preview previewImageAnimation;
    /**
     * Filled in onResume before the task starts, then read on the task's background thread to
     * choose which MMProjectUtil.getInstance overload builds the project.
     */
    private List<UserSelectImage> mUserSelectImgList;
    
    /**
     * Play overlay icon: shown while playback is paused or after the last image ends, and hidden
     * whenever playback starts or resumes.
     */
    private ImageView previewPlayImg;
    /**
     * When its text equals the writeSomething placeholder, the subject counts as empty:
     * SubjectActivity gets "" and the title becomes a timestamp.
     */
    private TextView previewSubjectText;
    //加载音乐的对话框
    private LayoutInflater mInflater;
    //创建工程动画信息
    private MMProject mProject;
    

    /** 模板对应的测试图片组合 */
    private static final String PATH = SDCardUtil.getDuankuSDCardDir();
    
    // 横行图片
    private static final String HORIZONTAL_0 = PATH+"2572038_194817038085_2.jpg";
    private static final String HORIZONTAL_1 = PATH+"2572038_232649098583_2.jpg";
    // 竖行图片
    private static final String VERTICAL_0 = PATH+"IMAG0183.jpg";
    private static final String VERTICAL_1 = PATH+"IMG_2420.jpg";
    private static final String VERTICAL_2 = PATH+"1514898324657348359.jpg";
    
    
    // 横行原图宽
    private static final int WIDTH_H_0 = 1024;      
    // 横行原图高
    private static final int HEIGHT_H_0 = 683;
    // 横行原图宽
    private static final int WIDTH_H_1 = 1024;      
    // 横行原图高
    private static final int HEIGHT_H_1 = 685;
    // 竖行原图宽
    private static final int WIDTH_V_0 = 1952;
    // 竖行原图高 
    private static final int HEIGHT_V_0 = 3264;
    // 竖行原图宽
    private static final int WIDTH_V_1 = 984;
    // 竖行原图高
    private static final int HEIGHT_V_1 = 1280;
    // 竖行原图宽
    private static final int WIDTH_V_2 = 910;
    // 竖行原图高 
    private static final int HEIGHT_V_2 = 1365;

    /** 模板样式名称 */
    public final static String NAME_STRS[] = {
        "default",      
        "1.1_A0_A#0", 
        "1.2_A1_A#1", 
        "1.3_A2_A#2", 
        "1.4_A3_A#3", 
        "1.5_A4_A#4", 
        "1.6_A5_A#5", 
        "1.7_A6_A#6", 
        "1.8_A7_A#7", 
        "2.1_B0_B#0",
        "2.2_B1_B#1",
        "2.3_B2_B#2",
        "2.4_B3_B#3",
        "2.5_B4_B#4",
        "2.6_B5_B#5",
        "2.7_B6_B#6",
        "2.8_B7_B#7",
        "3.1_C0_C#0",
        "3.2_C1_C#1",
        "3.3_C2_C#2",
        "4.1_D0_D#0",
        "4.2_D1_D#1",
        "5.1_E0_E#0",
        "5.2_E1_E#1",
        "5.3_E2_E#2",            
        "6.1_F0_F#0",
        "6.2_F1_F#1",   
        "6.3_F2_F#2",   
        "6.4_F3_F#3",   
        "7.1_G0_G#0",   
        "7.2_G1_G#1",   
        "7.3_G2_G#2", 
        "7.4_G3_G#3"
    };
    
    /**
     * Only sets up views and listeners here; playback is not started until onResume runs the
     * spinner setup and InitServiceTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_preview_test);
    	
    	// Keeps the display awake while the preview is visible, so a long animation is not cut off
    	// by screen timeout.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	setHeader();
    	
    	// 得到一个LayoutInflater的实例  
        mInflater = LayoutInflater.from(TestPreviewActivity4.this);
    	
    	//播放按钮
    	previewPlayImg = (ImageView) findViewById(R.id.img_previewPlay);

        //获取用于播放动画的view
        previewImageAnimation = (Preview) findViewById(R.id.previewImageAnimation);
        // Taps on the animation itself go to onClick, which pauses, resumes or reloads depending
        // on the Preview state.
        previewImageAnimation.setOnClickListener(this);
        
        previewSubjectText = (TextView) findViewById(R.id.previewSubjectText);
        previewSubjectText.setOnClickListener(this);
        // The subject text and this button both end up opening SubjectActivity through the shared
        // case in onClick.
        View previewSubjectBtn = findViewById(R.id.previewSubjectBtn);
        previewSubjectBtn.setOnClickListener(this);
    }
    
    /** 加载样式 */
    private void addSpinner(){
        // Called from every onResume, so the adapter and listener are set again each time the
        // activity comes back to the front.
        Spinner spinner = (Spinner) findViewById(R.id.test_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TestPreviewActivity4.this, android.R.layout.simple_spinner_item, NAME_STRS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
            	LogUtil.i(TAG, "--->position--->"+position);
                // Position 0 is "default", which has no template parts and would break
                // switchTemplate's split; skipping it also ignores the initial selection the
                // spinner reports once the adapter is set. Playback is paused before
                // switchTemplate clears the shared project.
                if(position != 0){
                    //暂停预览播放动画
                    previewImageAnimation.pause();
                    
                    //重新设置对应的模板
                    switchTemplate(NAME_STRS[position]);
                    //动画视频对象
                    previewImageAnimation.setProject(mProject);
                    // Overlay hidden because previewPlay starts the animation straight away.
                    previewPlayImg.setVisibility(View.GONE);
                    //播放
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
    	LogUtil.i(TAG, "onResume---width:"+getWindowManager().getDefaultDisplay().getWidth()+";height:"+getWindowManager().getDefaultDisplay().getHeight());
    	// Must run before the project is built, so that a placeholder background is shown when no
    	// preview size has been stored yet.
    	initPreviewLayout();
    	LogUtil.i(TAG, "load Preview Layout finish...");
    	addSpinner();
    	
    	// The list is rebuilt on every resume, pairing each sample path with its pixel size;
    	// InitServiceTask reads it through mUserSelectImgList.
    	List<UserSelectImage> imgList = new ArrayList<UserSelectImage>();
    	imgList.add(new UserSelectImage(HORIZONTAL_0, WIDTH_H_0, HEIGHT_H_0));
        imgList.add(new UserSelectImage(HORIZONTAL_1, WIDTH_H_1, HEIGHT_H_1));
        imgList.add(new UserSelectImage(VERTICAL_0, WIDTH_V_0, HEIGHT_V_0));
        imgList.add(new UserSelectImage(VERTICAL_1, WIDTH_V_1, HEIGHT_V_1));
        imgList.add(new UserSelectImage(VERTICAL_2, WIDTH_V_2, HEIGHT_V_2));
        
        mUserSelectImgList = imgList;
    	
    	// Each resume starts a fresh InitServiceTask, so coming back from SubjectActivity rebuilds
    	// the project and restarts playback with the new title.
    	loadMusic();
    }
    
    /**
     * The left header acts as back and goes to cancelPreview; the right header ("generate") only
     * logs in onClick.
     */
    private void setHeader(){
        View headerLeftLayout = findViewById(R.id.header_left_layout);
        headerLeftLayout.setOnClickListener(this);
        View headerRightLayout = findViewById(R.id.header_right_layout);
        headerRightLayout.setOnClickListener(this);
        
        TextView headerLeftText = (TextView) findViewById(R.id.header_leftText);
        headerLeftText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back));
        //中间标题
        TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
        headerMiddleText.setText(R.string.title_preview);
        headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
        
        TextView headerRightText = (TextView) findViewById(R.id.header_rightText);
        headerRightText.setText(R.string.title_generate);
        headerRightText.setTextColor(getResources().getColor(R.color.green));
    }
    
    private void initPreviewLayout(){
        int width = SharedPreferencesUtil.getIntSharedPreference(this, "previewWidth", 0);
        int height = SharedPreferencesUtil.getIntSharedPreference(this, "previewHeight", 0);
        // A placeholder image is added only when both stored sizes are zero; if just one is zero,
        // nothing is added, but InitServiceTask still waits for both.
        if(width == 0 && height == 0){
        	LogUtil.i(TAG, "--->init preview lyaout...");
        	ImageView imgView = new ImageView(this);
        	imgView.setImageResource(R.drawable.preview_bg);
        	previewImageAnimation.addView(imgView);
        }else{
        	LogUtil.i(TAG, "--->had width:"+width+"; height:"+height);
        }
    }
    
    //##################### 基本信息 ###################################
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // The back key never reaches super.onKeyDown; whether the activity closes is left to the
        // confirm dialog in cancelPreview.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            cancelPreview();
            ret = false;
        }else{
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;
    }
    
    //####################### 事件监听 #################################
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.previewImageAnimation:
            LogUtil.i(TAG, "previewImageAnimation--->previewImageAnimation.getPreviewState()--->"+getPreviewState());
            // START and RESUME both pause and show the overlay, and PAUSE resumes. STOP does not
            // replay the old project: loadMusic starts a new InitServiceTask, which rebuilds it.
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
        // This case has no break, so it falls into the button case and both views open
        // SubjectActivity the same way.
        case R.id.previewSubjectText:
            LogUtil.i(TAG, "previewSubjectText");
        case R.id.previewSubjectBtn:
            LogUtil.i(TAG, "previewSubjectBtn");
            intent = new Intent(this, SubjectActivity.class);
            String subject = "";
            // The placeholder text is sent as an empty subject, so SubjectActivity does not start
            // with the placeholder as real content.
            if(previewSubjectText.getText().toString().equals(getResources().getString(R.string.writeSomething))){
                intent.putExtra(INTENT_SUBJECT, "");
            }else{
                subject = previewSubjectText.getText().toString();
                intent.putExtra(INTENT_SUBJECT, previewSubjectText.getText().toString());
            }
            LogUtil.i(TAG, "subject--->"+previewSubjectText.getText().toString()+";content:"+subject);
            startActivityForResult(intent, REQUESTCODE_SUBJECT);
            break;
        case R.id.header_left_layout:
            cancelPreview();
            break;
        // The generate button only logs; no action is taken.
        case R.id.header_right_layout:
            LogUtil.i(TAG, "generator");
            break;
        default:
            break;
        }
    }
    
    /**
     * resultCode is not checked. Any returned data for REQUESTCODE_SUBJECT replaces the subject
     * shown and stores it under "previewSubject".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //主题接收数据
        if(requestCode == REQUESTCODE_SUBJECT){
            if (data != null) {
                String subject = data.getExtras().getString(
                        TestPreviewActivity4.INTENT_SUBJECT);
                // getPreviewTitle reads this text the next time previewPlay runs.
                previewSubjectText.setText(subject);
                SharedPreferencesUtil.saveStringSharedPreference(this,
                        "previewSubject", subject);
                LogUtil.i(TAG, "subject--->" + subject);
            } 
        }
    }
    
    
    //########################## 任务 ################################
    class InitServiceTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread; the two
         * sizes are filled in doInBackground and only logged afterwards.
         */
        private Dialog mProgressDialog;
        private int previewWidth;
        private int previewHeight;
        
        @Override
        protected void onPreExecute() {
            // create the service dialog
            mProgressDialog = WidgetUtil.customProgressDialog(TestPreviewActivity4.this, mInflater, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The preview size is written to shared preferences outside this activity, under the
            // same keys initPreviewLayout checks.
            previewWidth = SharedPreferencesUtil.getIntSharedPreference(TestPreviewActivity4.this, "previewWidth", 0);
            previewHeight = SharedPreferencesUtil.getIntSharedPreference(TestPreviewActivity4.this, "previewHeight", 0);
            LogUtil.i(TAG, "doInBackground---width:"+previewWidth+";height:"+previewHeight);
            // Poll interval in milliseconds for the wait loop below.
            long t = 200;
            // 等待预览区域的宽高写入
            while(true){
            	// Waits until both sizes are above zero.
            	if(previewWidth == 0 || previewHeight == 0){
            		try {
            			Thread.sleep(t);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}
            	}else{
            		
            		break;
            	}
            	
            	previewWidth = SharedPreferencesUtil.getIntSharedPreference(TestPreviewActivity4.this, "previewWidth", 0);
            	previewHeight = SharedPreferencesUtil.getIntSharedPreference(TestPreviewActivity4.this, "previewHeight", 0);
            	if(previewWidth > 0 && previewHeight > 0){
            		break;
            	}
            }
            
            LogUtil.i(TAG, "sleep "+t+"---width:"+previewWidth+";height:"+previewHeight);
            
            //创建动画视频对象
            if(mUserSelectImgList != null){
                // mUserSelectImgList is set in onResume before loadMusic, so the overload with the
                // images and measured preview size is the one normally taken.
                mProject = MMProjectUtil.getInstance(TestPreviewActivity4.this, mUserSelectImgList, previewWidth, previewHeight).getProject();
            }else{
                mProject = MMProjectUtil.getInstance(TestPreviewActivity4.this).getProject();
            }
            PreviewThumbnailUtil util = PreviewThumbnailUtil.getInstance();
            // Thumbnails are generated for every scene in the new project's animation queue at the
            // preview size.
            util.createThumbnail(mProject.animationInfo.animationQueue,previewWidth,previewHeight);
            LogUtil.i2("PreviewThumbnailUtil", "uitl.init.state:"+util.getGenerateThumbnailState());
            // 等待缩略图生成到三分之一
            for(;util.getGenerateThumbnailState() != null;){
                if(util.getGenerateThumbnailState() == PreviewThumbnailUtil.GenerateThumbnailState.ONETHIRD){
                    LogUtil.i2("PreviewThumbnailUtil", "GenerateThumbnailState:"+util.getGenerateThumbnailState());
                    break;
                }
            }
            
            return null;
        }
        
        /**
         * 异步任务完成后的操作
         */
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, so views can be touched here;
            // the dialog reference is cleared after dismissal.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            
            LogUtil.i(TAG, "xml---width:"+previewWidth+";height:"+previewHeight);
            
            // mProject was assigned on the background thread; it is passed to Preview only here,
            // after doInBackground has finished.
            previewImageAnimation.setProject(mProject);
            previewPlayImg.setVisibility(View.GONE);
            previewPlay();
        }
    }
    
    //################# 工具类 ###################################
    /** 播放预览 */
    private void previewPlay(){
        // The title comes from the subject text, or a timestamp for the placeholder. The listener
        // is set on each play so onLastOneImageEnd can show the overlay again.
        previewImageAnimation.play(null, getPreviewTitle());
        previewImageAnimation.setLastImageListener(this);
    }
    
    /** 创建工程动画信息并播放 */
    private void loadMusic(){
        // Despite the name, only a new InitServiceTask is started; a new instance is needed each
        // time because an AsyncTask can be executed only once.
        new InitServiceTask().execute();
    }
    
    /** 取消预览,返回 */
    private void cancelPreview(){
        // 放弃编辑 警告提示框
        AlertDialog.Builder isExit = new AlertDialog.Builder(this);
        // 设置标题  
        isExit.setTitle("温馨提示"); 
        // 设置消息 
        isExit.setMessage("是否放弃当前编辑的视频?"); 
        // 添加选择按钮并注册监听
        isExit.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { 
                // On "yes", the shared project in MMProjectUtil is cleared before leaving.
                // HomeActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
                // existing HomeActivity in the task are removed.
                dialog.dismiss();
                MMProjectUtil.getInstance(TestPreviewActivity4.this).clear();
                finish();
                Intent intent = new Intent(TestPreviewActivity4.this, HomeActivity.class); 
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                startActivity(intent);
            } 

        }); 
        // A null listener means "no" just closes the dialog and leaves the preview as it was.
        isExit.setNegativeButton("否", null); 
        // 显示对话框  
        isExit.show();
    }
    
    @Override
    public void onLastOneImageStart(MMScene lastScene) {
    }
    
    @Override
    public void onLastOneImageEnd(){
        // After the last image finishes, the play overlay is shown again; the next tap on the
        // preview is handled according to its state in onClick.
        previewPlayImg.setVisibility(View.VISIBLE);
    }

    /** 获取标题（主题） */
    private String getPreviewTitle(){
	    String subject =  previewSubjectText.getText().toString();
	    // Placeholder subjects become the current time formatted as "yyyy-MM-dd HH:mm".
	    if(subject.equals(getResources().getString(R.string.writeSomething))){
	        //写点什么
	        subject = DateUtil.parseLongByFormat("yyyy-MM-dd HH:mm", System.currentTimeMillis());
	    }
	    return subject;
	}
    
    /** 根据Preview的状态 */
    private Preview.PreviewState getPreviewState(){
        return previewImageAnimation.getPreviewState();
    }
    
    /** 改变模板   及测试数据的变换 */
    private void switchTemplate(String templateStr){
        //设置模板类型、动画样式
        //对应模板中的一个,再对应具体的某种动画样式
        //e.g. 3.2_C1_C#1
        int previewWidth = SharedPreferencesUtil.getIntSharedPreference(this, "previewWidth", 0);
        // Read without waiting, unlike InitServiceTask, so both may still be 0 if the preview size
        // has not been stored yet.
        int previewHeight = SharedPreferencesUtil.getIntSharedPreference(this, "previewHeight", 0);
        // 转变期间重新更新动画队列
        MMProjectUtil.getInstance(this).clear();
        // Example "3.2_C1_C#1": splitting on "_" gives ["3.2","C1","C#1"]; splitting the third
        // part on "#" gives ["C","1"]. The marker becomes "C" and animationInID becomes 1. A name
        // without two underscores would throw here.
        String[] titleStr = templateStr.split("_");
        String[] tattr = titleStr[2].split("#");
        
        List<UserSelectImage> testList = new ArrayList<UserSelectImage>();
        // 无关变量
        testList.add(new UserSelectImage(HORIZONTAL_0, WIDTH_H_0, HEIGHT_H_0));         
        
        mProject = MMProjectUtil.getInstance(this, testList, previewWidth, previewHeight).getProject();
        
        MMAnimation mAnimation = mProject.animationInfo;
        List<MMScene> sceneList = mAnimation.animationQueue;
        // Needs at least two scenes in the queue. Only the scene at index 1 is changed; the other
        // scenes keep what the project built.
        MMScene userScene = sceneList.get(1);
        List<UserSelectImage> userSelectImgList = userScene.imageArray;
        
        LogUtil.i(TAG, "---1>sceneList.size():"+sceneList.size()+"; userSelectImgList.size():"+userSelectImgList.size());
        
        // 重置动画模板信息
        userSelectImgList.clear();
        userScene.templateMarker = tattr[0];
        userScene.animationInID = Integer.parseInt(tattr[1]);
        
        // 模板对应的测试图片
        if (tattr[0].equals("A")) {  
            userSelectImgList.add(new UserSelectImage(HORIZONTAL_0, WIDTH_H_0, HEIGHT_H_0));
        } else if (tattr[0].equals("B")) {
            userSelectImgList.add(new UserSelectImage(VERTICAL_0, WIDTH_V_0, HEIGHT_V_0));
        } else if (tattr[0].equals("C")) {
            userSelectImgList.add(new UserSelectImage(VERTICAL_0, WIDTH_V_0, HEIGHT_V_0));
            userSelectImgList.add(new UserSelectImage(VERTICAL_1, WIDTH_V_1, HEIGHT_V_1));
        } else if (tattr[0].equals("D")) {
            userSelectImgList.add(new UserSelectImage(HORIZONTAL_1, WIDTH_H_1, HEIGHT_H_1));
            userSelectImgList.add(new UserSelectImage(VERTICAL_1, WIDTH_V_1, HEIGHT_V_1));
        } else if (tattr[0].equals("E")) {
            userSelectImgList.add(new UserSelectImage(VERTICAL_2, WIDTH_V_2, HEIGHT_V_2));
            userSelectImgList.add(new UserSelectImage(HORIZONTAL_0, WIDTH_H_0, HEIGHT_H_0));
            userSelectImgList.add(new UserSelectImage(HORIZONTAL_1, WIDTH_H_1, HEIGHT_H_1));
        } else if (tattr[0].equals("F")) {
            userSelectImgList.add(new UserSelectImage(VERTICAL_0, WIDTH_V_0, HEIGHT_V_0));
            userSelectImgList.add(new UserSelectImage(VERTICAL_1, WIDTH_V_1, HEIGHT_V_1));
            userSelectImgList.add(new UserSelectImage(VERTICAL_2, WIDTH_V_2, HEIGHT_V_2));
        } else if (tattr[0].equals("G")) {
            userSelectImgList.add(new UserSelectImage(HORIZONTAL_0, WIDTH_H_0, HEIGHT_H_0));
            userSelectImgList.add(new UserSelectImage(HORIZONTAL_1, WIDTH_H_1, HEIGHT_H_1));
        }
        LogUtil.i(TAG, "---2->sceneList.size():"+sceneList.size()+"; userSelectImgList.size():"+userSelectImgList.size());
    }
}
