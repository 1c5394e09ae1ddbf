/*
 * Lists music from the network in a pull-to-refresh list, 20 items per page, showing either the
 * hot list or search results for SearchString, and starts, pauses or resumes downloads of the
 * listed items. initAllMembersView loads hot page 0. MessageEvents switch to a search (Type 0) or
 * back to the hot list (Type 3 with "0"), and pulls either reload page 0 or fetch the next page.
 * Each Retrofit request ends in a result handler that replaces the rows when refreshFlag is 0 and
 * appends them when it is 1. A DataWatcher registered with the download manager redraws the rows
 * as entries change, and tapping a completed download returns it to the host activity.
 */
package com.ku6.duanku.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ku6.client.entity.DataTResultEntity;
import com.ku6.client.entity.MessageEvent;
import com.ku6.client.entity.MusicInfoEntity;
import com.ku6.client.net.NetParams;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.common.MyApplication;
import com.ku6.duanku.common.PullToRefreshAdapterViewBase;
import com.ku6.duanku.common.PullToRefreshBase;
import com.ku6.duanku.common.PullToRefreshListView;
import com.ku6.duanku.net.NetWorkEngine;
import com.ku6.duanku.ui.NetAudioSelectorActivity;
import com.ku6.duanku.util.ToastUtil;
import com.ku6.duanku.util.Tools;

import downloadlibrary.DownloadManager;
import downloadlibrary.entities.DownloadEntry;
import downloadlibrary.notify.DataWatcher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMusicRankFragment extends Ku6BaseFragment implements
        UploadOnClickListener {
    /**
     * The last non-null search response passed to requestNetMusicResult.
     */
    private DataTResultEntity<List<MusicInfoEntity>> netMusicData = null;
    /**
     * The last hot response with result "ok" passed to requestHotMusicResult.
     */
    private DataTResultEntity<List<MusicInfoEntity>> netHotMusicData = null;
    private NetParams params;
    private NetParams params1;
    private static final String CONTENT_ID = "contentId";
    private PullToRefreshListView mPullRefreshListView;
    private NetMusicAdapter mAdapter;
    private ProgressBar pbLoading;
    private String mVid;
    private boolean mIsPrepared;
    private ListView mListView;
    private RelativeLayout rlUpload;
    private int lastVisibleItem;
    private RelativeLayout ll_noresult;
    /**
     * 0 means the rows of the pending request replace the list and 1 means they are appended. The
     * empty-page and failure paths also read it to undo a page increment.
     */
    private int refreshFlag = 0;
    /**
     * Selects which request a pull repeats: 0 for the hot list, 1 for search. The result handlers
     * set it to 1 when search rows arrive and to 0 when hot rows arrive, so it follows the list
     * being shown.
     */
    private int flag = 0;
    /**
     * Both page numbers start at zero and are sent as strings with page size "20". A load-more
     * raises the page before the request and lowers it again if that page comes back empty or
     * fails.
     */
    private int searchPageNo = 0;
    private int hotPageNo = 0;
    /**
     * Text of the last Type 0 event, reused when later search pages are requested.
     */
    private String SearchString = "";
    /**
     * Every download entry update redraws all rows, so each row's download state stays in step
     * with the manager.
     */
    private DataWatcher watcher = new DataWatcher() {
        @Override
        public void notifyUpdate(DownloadEntry data) {
            mAdapter.notifyDataSetChanged();
        }
    };
    private DownloadManager mDownloadManager = null;

    public static AddMusicRankFragment newInstance() {
        AddMusicRankFragment instance = new AddMusicRankFragment();
        Bundle bundle = new Bundle();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_addmusic_rankpage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Ku6Log.e("", "onCreateView===");
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

    }

    @Override
    protected void initAllMembersView(View view) {
        Ku6Log.e("", "initAllMembersView===");
        mDownloadManager = DownloadManager.getInstance(mContext);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.netmusic_lv_audios);
        ll_noresult = (RelativeLayout) view.findViewById(R.id.ll_noresult);
        mListView = mPullRefreshListView.getRefreshableView();
        // pull from top reloads the first page, pull from bottom loads the next page
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (mPullRefreshListView.hasPullFromTop()) {
                            // refreshFlag is set before the request so the result handler knows
                            // whether to replace or append.
                            refreshFlag = 0;
                            if (flag == 0) {
                                hotPageNo = 0;
                                Ku6Log.e("", "flag===" + flag);
                                requestHotMusic();
                            } else if (flag == 1) {
                                Ku6Log.e("", "flag11111111===" + flag);
                                searchPageNo = 0;
                                requestSearchMusic(SearchString);
                            }
                        } else {
                            // For example, with the hot list on page 2, a pull from the bottom
                            // sets refreshFlag to 1 and asks for page 3. If page 3 comes back
                            // empty, requestHotMusicResult lowers hotPageNo to 2 and shows the
                            // last-page toast.
                            refreshFlag = 1;
                            if (flag == 0) {
                                hotPageNo++;
                                Ku6Log.e("", "flag22222222222===" + flag);
                                requestHotMusic();
                            } else if (flag == 1) {
                                Ku6Log.e("",
                                        "flag3333333333333333332===" + flag);
                                searchPageNo++;
                                requestSearchMusic(SearchString);
                            }
                        }

                    }
                });
        mPullRefreshListView
                .setOnRefreshNoDataListener(new PullToRefreshAdapterViewBase.OnRefreshNoDataListener() {
                    @Override
                    public void onRefresh() {

                    }
                });

        mAdapter = new NetMusicAdapter(mContext);
        mAdapter.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        // The first load is hot page 0, with refreshFlag still 0, so it replaces the rows.
        requestHotMusic();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBusGetSearchString(MessageEvent event) {
        Ku6Log.e("EventBusGetSearchString",
                "11111EventBusGetSearchString111111" + event.Type);
        // Type 0 is a new search. The text is kept in SearchString for later pages, and paging
        // restarts at 0. Type 3 with "0" switches back to hot music from page 0. Either way the
        // first page replaces the list.
        refreshFlag = 0;
        if (event.Type == 0) {

            Ku6Log.e("EventBusGetSearchString",
                    "22222EventBusGetSearchString2222222" + event.Type);
            // flag is 0 at this point; requestNetMusicResult sets it to 1 and clears the list once
            // search rows arrive.
            flag = 0;
            SearchString = event.params;

            searchPageNo = 0;
            requestSearchMusic(event.params);
        } else if (event.Type == 3) {

            // Type 3 with any other params, and every other event type, are ignored here.
            if (event.params.equals("0")) {
                Ku6Log.e("EventBusGetSearchString",
                        "33333333333333" + event.Type);
                // Setting flag to 1 makes requestHotMusicResult clear the rows and set flag back
                // to 0 once hot rows arrive.
                flag = 1;
                hotPageNo = 0;
                requestHotMusic();
            }

        }

    }

    /**
     * Handles one page of search results and replaces or appends rows according to refreshFlag.
     */
    public void requestNetMusicResult(
            DataTResultEntity<List<MusicInfoEntity>> netData) {
        mPullRefreshListView.onRefreshComplete();
        if (netData != null) {
            netMusicData = netData;
            if (netMusicData != null && netMusicData.getData() != null
                    && netMusicData.getData().size() > 0) {
                // Marks the switch from the hot list to search. When refreshFlag is 1, this clear
                // turns the append below into a replacement.
                if (flag == 0) {
                    flag = 1;
                    mAdapter.data.clear();
                }
                if (refreshFlag == 0) {
                    mAdapter.data.clear();
                    mAdapter.data.addAll(netMusicData.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.data.addAll(netMusicData.getData());
                    mAdapter.notifyDataSetChanged();

                }

            } else {
                // An empty page after a load-more means the end has been passed. The page number
                // steps back so the next pull asks for the same page, and the user is told. An
                // empty first page leaves the rows as they were.
                if (refreshFlag == 1) {
                    searchPageNo--;
                    Toast.makeText(mContext, "已到最后一页", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // ll_noresult is hidden whenever a body arrives, even when that body had no rows.
            ll_noresult.setVisibility(View.GONE);
        } else {
            Toast.makeText(mContext, "没有获取到数据", Toast.LENGTH_SHORT).show();
        }

    }

    public void requestHotMusicResult(
            DataTResultEntity<List<MusicInfoEntity>> netData) {
        mPullRefreshListView.onRefreshComplete();
        // Only a response whose result is "ok" changes the rows or the page numbers; any other
        // result just stops the refresh indicator.
        if (netData.getResult().equals("ok")) {
            if (netData != null) {

                netHotMusicData = netData;
                if (netHotMusicData != null && netHotMusicData.getData() != null
                        && netHotMusicData.getData().size() > 0) {
                    // Marks the switch from search back to the hot list. As in the search handler,
                    // with refreshFlag 1 this clear turns the append into a replacement.
                    if (flag == 1) {
                        flag = 0;
                        mAdapter.data.clear();
                    }
                    if (refreshFlag == 0) {
                        mAdapter.data.clear();
                        mAdapter.data.addAll(netHotMusicData.getData());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.data.addAll(netHotMusicData.getData());
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    if (refreshFlag == 1) {
                        hotPageNo--;
                        Toast.makeText(mContext, "已到最后一页", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                ll_noresult.setVisibility(View.GONE);
            } else {
                Toast.makeText(mContext, "没有获取到数据", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void deleteUploadVideo(Object obj) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Download updates redraw the list from resume until onDestroy removes the watcher.
        mDownloadManager.addObserver(watcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDownloadManager.removeObserver(watcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);// 解订阅
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemSubViewClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position, Object data) {

    }

    @Override
    public void onClick(View view, String operation, Object data) {
        // Rows with operation "download" carry a DownloadEntry and rows with "newdownload" carry a
        // MusicInfoEntity; any other operation does nothing.
        if (operation.equals("download")) {

            DownloadEntry entry = (DownloadEntry) data;
            if (entry != null) {
                // A tap on an unfinished download pauses it if it is downloading or waiting and
                // resumes it if paused. Any other state clears errorReason and resumes, so a
                // failed download retries.
                if (entry.status != DownloadEntry.DownloadStatus.complete) {
                    Ku6Log.e("", "onclik1111");
                    Ku6Log.e("", "entry.errorReason=11=" + entry.errorReason + "url=" + entry.url);
                    if (entry.status == DownloadEntry.DownloadStatus.downloading
                            || entry.status == DownloadEntry.DownloadStatus.waiting) {
                        Ku6Log.e("", "onclik222");
                        mDownloadManager.pause(entry);
                    } else if (entry.status == DownloadEntry.DownloadStatus.pause) {
                        Ku6Log.e("", "onclik333");
                        mDownloadManager.resume(entry);
                    } else if (entry.errorReason != null
                            && entry.errorReason.toString().contains("TIMEDOUT")) {
                        Ku6Log.e("", "onclik444");

                        entry.errorReason = "";
                        mDownloadManager.resume(entry);
                    } else if (entry.errorReason != null && entry.errorReason.contains("server error 400")) {
                        Ku6Log.e("", "onclik555");
                        entry.errorReason = "";
                        mDownloadManager.resume(entry);
                    } else if (entry.errorReason != null && entry.errorReason.contains("ENETUNREACH")) {
                        // With no connection the user sees a toast, but the resume still happens.
                        boolean isConnected = Tools.isConnected(mContext);
                        if (!isConnected) {
                            Ku6Log.e("", "onclik555");
                            Toast.makeText(mContext, "当前无网络", Toast.LENGTH_SHORT).show();
                        }
                        entry.errorReason = "";
                        mDownloadManager.resume(entry);
                    } else {
                        Ku6Log.e("", "onclikresume");
                        entry.errorReason = "";
                        mDownloadManager.resume(entry);
                    }
                } else {
                    // For a completed download, its url is stored on the application and the entry
                    // goes back to the host, which must be a NetAudioSelectorActivity.
                    MyApplication mapp = (MyApplication) context.getApplicationContext();
                    mapp.setSelecturl(entry.url);
                    ((NetAudioSelectorActivity) getActivity()).setActivityResult(data);
                }
            }
        } else if (operation.equals("newdownload")) {
            MusicInfoEntity mMusicInfoEntity = (MusicInfoEntity) data;
            Ku6Log.e("", "onclikStart");
            DownloadEntry entry;
            // If the manager already has an entry for this id, that record is passed to add;
            // otherwise a new entry is built from the music info.
            if (mDownloadManager.containsDownloadEntry(mMusicInfoEntity.getId())) {
                entry = mDownloadManager.queryDownloadEntry(mMusicInfoEntity
                        .getId());
            } else {
                entry = mMusicInfoEntity.getDownloadEntry();
            }
            mDownloadManager.add(entry);
        }
    }

    private void requestSearchMusic(String searchString) {
        // searchPageNo is read when the call is built, so callers update it before calling.
        Call<DataTResultEntity<List<MusicInfoEntity>>> mCall = NetWorkEngine
                .toGet_NEWdomain().getMusicSearchResult(searchString,
                        searchPageNo + "", "20");
        mCall.enqueue(new Callback<DataTResultEntity<List<MusicInfoEntity>>>() {
            @Override
            public void onResponse(
                    Call<DataTResultEntity<List<MusicInfoEntity>>> call,
                    Response<DataTResultEntity<List<MusicInfoEntity>>> response) {
                Ku6Log.e("", "response.raw=" + response.raw());
                mPullRefreshListView.onRefreshComplete();

                // A null body, which Retrofit gives for a non-2xx response, leaves the rows
                // unchanged; a load-more steps its page number back.
                if (response.body() != null) {
                    requestNetMusicResult(response.body());
                } else if (refreshFlag == 1) {
                    searchPageNo--;
                }
            }

            @Override
            public void onFailure(
                    Call<DataTResultEntity<List<MusicInfoEntity>>> call,
                    Throwable t) {
                // On failure the refresh indicator stops, a load-more steps its page back and a
                // toast appears.
                mPullRefreshListView.onRefreshComplete();
                if (refreshFlag == 1) {
                    searchPageNo--;
                }
                ToastUtil.ToastMessage(mContext, "没有数据");
            }
        });
    }

    private void requestHotMusic() {
        Call<DataTResultEntity<List<MusicInfoEntity>>> mCall = NetWorkEngine
                .toGet_NEWdomain().getHotMusicResult(hotPageNo + "", "20");
        mCall.enqueue(new Callback<DataTResultEntity<List<MusicInfoEntity>>>() {
            @Override
            public void onResponse(
                    Call<DataTResultEntity<List<MusicInfoEntity>>> call,
                    Response<DataTResultEntity<List<MusicInfoEntity>>> response) {
                Ku6Log.e("", "response.raw=" + response.raw());
                mPullRefreshListView.onRefreshComplete();

                if (response.body() != null) {
                    requestHotMusicResult(response.body());
                } else if (refreshFlag == 1) {
                    hotPageNo--;
                }
            }

            @Override
            public void onFailure(
                    Call<DataTResultEntity<List<MusicInfoEntity>>> call,
                    Throwable t) {
                // Does the same as the search failure path: shows a toast, stops the indicator and
                // undoes the page step of a load-more.
                ToastUtil.ToastMessage(mContext, "没有数据");
                mPullRefreshListView.onRefreshComplete();
                if (refreshFlag == 1) {
                    hotPageNo--;
                }
            }
        });
    }

}
