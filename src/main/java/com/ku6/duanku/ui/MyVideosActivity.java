/*
 * Shows the user's videos in one pull-to-refresh list with two tabs. One tab holds videos read
 * page by page from the local database, and the other holds the logged-in user's uploaded videos,
 * fetched through a paging object backed by a web service. The isOnline field records the chosen
 * tab, and reloadUI, onPageChanging and both background tasks read it to pick the data source. A
 * pull from the top resets the page position and sets mIsRefresh so the result handlers clear old
 * rows, while a pull from the bottom appends the next page. The uploaded tab requires a login
 * first and opens once the login screen returns with one. The back key and the header back button
 * finish this screen and bring HomeActivity forward.
 */
package com.ku6.duanku.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.http.MyAsyncTask;
import com.ku6.client.http.PageIterator;
import com.ku6.client.http.ResourcePager;
import com.ku6.client.ui.DuanKuUserPhoneLogin;
import com.ku6.duanku.R;
import com.ku6.duanku.adapter.VideoLocalAdapter;
import com.ku6.duanku.adapter.VideoUploadedAdapter;
import com.ku6.duanku.common.PullToRefreshAdapterViewBase;
import com.ku6.duanku.common.PullToRefreshBase;
import com.ku6.duanku.common.PullToRefreshListView;
import com.ku6.duanku.util.Tools;
import com.ku6.duanku.webservice.MyVideoService;
import com.ku6.duanku.webservice.bean.MyVideo;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

/**
 * 视频列表
 */
public class MyVideosActivity extends CountlyActivity implements View.OnClickListener {
    /**
     * Request code for the login screen; onActivityResult checks it so that only a return from
     * that screen can open the uploaded tab.
     */
    private static final int LOGIN_RESULT_CODE = 100;
    private final String TAG = MyVideosActivity.class.getSimpleName();

    private List<LocalVideoEntity> localVideoList;
    private List<MyVideo> uploadVideoList;
    private RelativeLayout mRlAllVideos;
    private RelativeLayout mRlOnLineVideos;
    private PullToRefreshListView mPullRefreshListView;
    private TextView mTvAllVideos, mTvOnLineVideos; //两个TextView
    private ListView mListView;
    private VideoLocalAdapter mVideoLocalAdapter;
    private VideoUploadedAdapter mUploadLocalAdapter;
    /**
     * Only the values 0 and 1 are acted on; onCreate styles and loads neither tab for any other
     * value taken from the extras.
     */
    private int isOnline = 0;//0：本地视频   1:在线视频
    /**
     * Zero-based page index for local reads. reloadUI resets it to 0, and dealLocalListData
     * increments it only after a non-empty page, so with 10 rows per page the third successful
     * read asks for page 2.
     */
    private int mPageIndexGlobal;
    private int mPagePerCount;
    private ResourcePager pager;
    private DBOperatorInterface dbInterface;

    /**
     * True for a fresh reload, so the result handlers clear the list before adding. False for a
     * bottom pull, so the new rows are appended to what is shown.
     */
    private boolean mIsRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_myvideos);
        // Page size for both sources: local reads pass it to getVideoEntityList, and the server
        // pager passes it to pageVideos in place of its own pageSize argument.
        mPagePerCount = 10;
        Vitamio.isInitialized(this.getApplicationContext());

        setHeader();
        /**
         * NetWork/local 两个不同的tab
         */
        mRlAllVideos = (RelativeLayout) findViewById(R.id.myvideos_rl_all_videos);
        mRlAllVideos.setOnClickListener(this);
        mRlOnLineVideos = (RelativeLayout) findViewById(R.id.myvideos_rl_online_videos);
        mRlOnLineVideos.setOnClickListener(this);
        mTvOnLineVideos = (TextView) findViewById(R.id.myvideos_tv_online_videos);
        mTvAllVideos = (TextView) findViewById(R.id.myvideos_tv_all_videos);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.myvideos_lv_videos);
        // The inner ListView; tab switches swap its adapter between the local and uploaded
        // adapters.
        mListView = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull from the top starts over. Any other pull loads the next page and clears
                // mIsRefresh so the rows already shown are kept.
                if (mPullRefreshListView.hasPullFromTop()) {
                    reloadUI();
                } else {
                    mIsRefresh = false;
                    onPageChanging();
                }
            }
        });

        // Pulling the empty view always does a full reload of the current tab.
        mPullRefreshListView.setOnRefreshNoDataListener(new PullToRefreshAdapterViewBase.OnRefreshNoDataListener() {
            @Override
            public void onRefresh() {
                reloadUI();
            }
        });

        localVideoList = new ArrayList<LocalVideoEntity>();
        // The adapter is built while isOnline still holds its default of 0, because the extra is
        // read only afterwards.
        mVideoLocalAdapter = new VideoLocalAdapter(MyVideosActivity.this, isOnline, localVideoList);
        mListView.setAdapter(mVideoLocalAdapter);

        // When no extras are supplied, isOnline stays 0 and the local tab is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isOnline = extras.getInt("isOnline");
        }

        // 视频列表分页对象
        pager = new ResourcePager<MyVideo>() {

            @Override
            public PageIterator<MyVideo> createIterator(int startPage, int pageSize) {
                MyVideoService service = new MyVideoService();
                return service.pageVideos(SharedPreference.getLoginUserInfo(MyVideosActivity.this).getUid(),
                        startPage, mPagePerCount,SharedPreference.GetCookies(MyVideosActivity.this));
            }

            @Override
            protected Object getId(MyVideo resource) {
                return resource.getVid();
            }
        };
        // While this screen is in front, the volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (isOnline == 1) {
            // 获取刚上传的视频列表
            mRlAllVideos.setBackgroundResource(R.drawable.myvideo_bar_l_02);
            mRlOnLineVideos.setBackgroundResource(R.drawable.myvideo_bar_r_01);
            mTvAllVideos.setTextColor(getResources().getColorStateList(R.color.green));
            mTvOnLineVideos.setTextColor(getResources().getColorStateList(R.color.white));
            // showUploadedVideo repeats this styling, and it also swaps in the uploaded adapter
            // and starts the load.
            showUploadedVideo();
        } else if (isOnline == 0) {
            // 获取本地已经下载视频列表
            mRlAllVideos.setBackgroundResource(R.drawable.myvideo_bar_l_01);
            mRlOnLineVideos.setBackgroundResource(R.drawable.myvideo_bar_r_02);
            mTvAllVideos.setTextColor(getResources().getColorStateList(R.color.white));
            mTvOnLineVideos.setTextColor(getResources().getColorStateList(R.color.green));
            // Starts the first local read from page 0.
            reloadUI();
        }
    }

    /**
     * Fills the shared header with a back-to-home label, a title and a community label, and routes
     * clicks on both side layouts to onClick.
     */
    private void setHeader() {
        TextView headerLeftText = (TextView) findViewById(R.id.header_leftText);
        headerLeftText.setText(R.string.myvideos_back_to_home);
        headerLeftText.setTextColor(getResources().getColor(R.color.green));
        TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
        headerMiddleText.setText(R.string.my_videos);
        // Grey is read as a string resource and parsed, unlike the other header colours, which are
        // read through getColor.
        headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
        TextView headerRightText = (TextView) findViewById(R.id.header_rightText);
        headerRightText.setText(R.string.myvideos_to_community);
        headerRightText.setTextColor(getResources().getColor(R.color.green));
        RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
        mRlBackHome.setOnClickListener(this);
        RelativeLayout mRlToCommunity = (RelativeLayout) findViewById(R.id.header_right_layout);
        mRlToCommunity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The local adapter is set again here because showUploadedVideo had replaced it;
            // reloadUI then reads from page 0.
            case R.id.myvideos_rl_all_videos: // 所有视频
                isOnline = 0;
                Countly.sharedInstance(this).recordEvent("btn_localVideo");
                mRlAllVideos.setBackgroundResource(R.drawable.myvideo_bar_l_01);
                mRlOnLineVideos.setBackgroundResource(R.drawable.myvideo_bar_r_02);
                mTvAllVideos.setTextColor(getResources().getColorStateList(R.color.white));
                mTvOnLineVideos.setTextColor(getResources().getColorStateList(R.color.green));
                mListView.setAdapter(mVideoLocalAdapter);
                reloadUI();
                break;
            case R.id.myvideos_rl_online_videos:// 已分享的视频
                Countly.sharedInstance(this).recordEvent("btn_shareVideo");
                // 判断有没有登录
                if (!SharedPreference.isLogin(this)) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), DuanKuUserPhoneLogin.class);
                    startActivityForResult(intent, LOGIN_RESULT_CODE);
                } else {
                    showUploadedVideo();
                }
                break;
            case R.id.header_left_layout://返回首页
                cancelActivity();
                break;
            case R.id.header_right_layout: //短库社区
                // Opens the community screen in a new task and keeps this screen open.
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(MyVideosActivity.this, Ku6PlazaActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }


    /**
     * Online reloads first check the network. If that check fails, the spinner stops, the network
     * empty view is shown and nothing loads; otherwise the pager is reset so its next page is the
     * first. Local reloads just rewind the page index. Both paths then set the refreshing state
     * and mIsRefresh before loading.
     */
    protected void reloadUI() {
        if (isOnline == 0) {
            mPageIndexGlobal = 0;
        } else {
            if (!Tools.checkNetWorkStatus(MyVideosActivity.this, 10001)) {
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setEmptyView(R.layout.plug_network);
                return;
            }
            pager.reset();

        }
        mPullRefreshListView.setRefreshing();
        mIsRefresh = true;
        onPageChanging();
    }

    /**
     * Loads the next page of the tab chosen by isOnline. For the online tab with no network, only
     * the spinner stops, so any rows already shown stay.
     */
    public void onPageChanging() {

        if (isOnline == 0) {
            getLocalListData();
        } else {
            if (!Tools.checkNetWorkStatus(MyVideosActivity.this, 10001)) {
                mPullRefreshListView.onRefreshComplete();
                return;
            }
            getUploadListData();
        }
    }

    /**
     * 获取本地列表
     */
    public void getLocalListData() {
        // The result arrives in dealLocalListData on success.
        localTask.execute();
    }

    /**
     * 获取已上传列表
     */
    public void getUploadListData() {
        uploadTask.execute();
    }

    /**
     * 获取本地列表
     */
    private MyAsyncTask<List<LocalVideoEntity>> localTask = new MyAsyncTask<List<LocalVideoEntity>>(
            MyVideosActivity.this) {

        // Reads the page at mPageIndexGlobal with mPagePerCount rows through a database handle
        // that is opened and closed within this call and also stored in the dbInterface field.
        @Override
        protected List<LocalVideoEntity> run() throws Exception {
            dbInterface = DBFactory.NewDbOperator(MyVideosActivity.this);
            List<LocalVideoEntity> listVideos = dbInterface
                    .getVideoEntityList(mPageIndexGlobal, mPagePerCount);
            dbInterface.close();
            return listVideos;
        }

        @Override
        protected void onSuccess(List<LocalVideoEntity> videoList) throws Exception {
            super.onSuccess(videoList);
            dealLocalListData(videoList);
        }

        // Any failure stops the spinner, shows the network empty view and shows a long toast.
        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setEmptyView(R.layout.plug_network);
            Toast.makeText(MyVideosActivity.this, "获取视频失败", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 获取已分享列表
     */
    private MyAsyncTask<List<MyVideo>> uploadTask = new MyAsyncTask<List<MyVideo>>(
            MyVideosActivity.this) {

        @Override
        protected List<MyVideo> run() throws Exception {
            // Advances the pager by one page. dealUploadListData adds rows from getCurrentPager,
            // and it uses the returned list only for its empty check.
            pager.next();
            return pager.getResources();
        }

        @Override
        protected void onSuccess(List<MyVideo> videoList) throws Exception {
            super.onSuccess(videoList);
            dealUploadListData(videoList);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Failures are handled the same way as in the local task.
            super.onException(e);
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setEmptyView(R.layout.plug_network);
            Toast.makeText(MyVideosActivity.this, "获取视频失败", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 本地列表数据数据处理
     */
    public void dealLocalListData(List<LocalVideoEntity> result) {
        // The spinner stops first, so it ends on every outcome. For example, a refresh that
        // returns an empty list first clears the list, then takes the empty-view branch. A bottom
        // pull that returns an empty list while rows are shown gives the "no more" toast. A null
        // result with an empty list also takes the empty-view branch, so the error toast appears
        // only when rows remain.
        mPullRefreshListView.onRefreshComplete();
        // 下拉刷新，清空前面缓存数据
        if (mIsRefresh) {
            localVideoList.clear();
            mVideoLocalAdapter.notifyDataSetChanged();
        }
        if (result != null && !result.isEmpty()) {
            localVideoList.addAll(result);
            mPageIndexGlobal++;
            mVideoLocalAdapter.notifyDataSetChanged();
        } else if (localVideoList != null && localVideoList.isEmpty()) {
            mPullRefreshListView.setEmptyView(R.layout.plug_empty, getString(R.string.novideotip));
        } else if (result != null && result.isEmpty()) {
            Toast.makeText(MyVideosActivity.this, "没有更多视频", Toast.LENGTH_LONG).show();
        } else if (result == null) {
            Toast.makeText(MyVideosActivity.this, "获取视频列表出错，请稍后重试", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 在线视频列表数据处理
     */
    public void dealUploadListData(List<MyVideo> result) {
        // Adds the pager's current page rather than the returned list. When that page is empty,
        // the empty view is shown only if the returned list is empty as well; otherwise a bottom
        // pull on a pager with no more pages gives the "no more" toast.
        mPullRefreshListView.onRefreshComplete();
        // 下拉刷新，清空前面缓存数据
        if (mIsRefresh) {
            uploadVideoList.clear();
            mUploadLocalAdapter.notifyDataSetChanged();
        }
        List<MyVideo> currentPager = pager.getCurrentPager();
        if (currentPager != null && !currentPager.isEmpty()) {
            // Short-lived handle that shadows the field; getVideoEntityByVid receives the page
            // before its rows are added to the list.
            DBOperatorInterface dbInterface = DBFactory.NewDbOperator(MyVideosActivity.this);
            dbInterface.getVideoEntityByVid(currentPager);
            dbInterface.close();
            uploadVideoList.addAll(currentPager);
            mUploadLocalAdapter.notifyDataSetChanged();
        } else if (result != null && result.isEmpty()) {
            mPullRefreshListView.setEmptyView(R.layout.plug_empty, getString(R.string.novideotip));
        } else if (!mIsRefresh && !pager.hasMore()) {
            Toast.makeText(MyVideosActivity.this, "没有更多视频", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The list and adapter are created on the first call only, so later calls reuse them until the
     * refresh in reloadUI clears them. The empty view gets blank text here until the load replaces
     * it.
     */
    public void showUploadedVideo() {
        isOnline = 1;
        if (mUploadLocalAdapter == null) {
            uploadVideoList = new ArrayList<MyVideo>();
            mUploadLocalAdapter = new VideoUploadedAdapter(MyVideosActivity.this, uploadVideoList);
        }
        mListView.setAdapter(mUploadLocalAdapter);
        mPullRefreshListView.setEmptyView(R.layout.plug_empty, "");
        mRlAllVideos.setBackgroundResource(R.drawable.myvideo_bar_l_02);
        mRlOnLineVideos.setBackgroundResource(R.drawable.myvideo_bar_r_01);
        mTvAllVideos.setTextColor(getResources().getColorStateList(R.color.green));
        mTvOnLineVideos.setTextColor(getResources().getColorStateList(R.color.white));
        reloadUI();
    }

    /** Back from a screen that may have changed a row (SubmitVideoActivity): the local list is read again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The uploaded tab is not reloaded on return.
        if (isOnline == 0) {
            reloadUI();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the login request, and only if the stored preference now shows a login;
        // resultCode is not checked.
        if (requestCode == LOGIN_RESULT_CODE && SharedPreference.isLogin(this)) {
            showUploadedVideo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through cancelActivity, so it leads to HomeActivity and not to the
        // previous screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            cancelActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回首页Activity
     */
    private void cancelActivity() {
        // CLEAR_TOP brings an existing HomeActivity forward and clears any activities above it in
        // the task.
        finish();
        Intent home = new Intent(this, HomeActivity.class);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }
}
