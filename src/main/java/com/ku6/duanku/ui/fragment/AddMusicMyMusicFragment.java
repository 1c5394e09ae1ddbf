/*
 * Shows the entries that the download manager returns from queryUploadAllEntry in a
 * pull-to-refresh list, newest first, and lets the user search, delete or pick one. The rows come
 * from the manager at start-up and on a pull from the top. A MessageEvent of Type 1 replaces them
 * with the manager's matches for event.params, and Type 3 with "1" reloads the full list. A long
 * press asks for confirmation before it removes the row and deletes the entry through the manager.
 * A click hands the row's data to the host NetAudioSelectorActivity.
 */
package com.ku6.duanku.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ku6.client.entity.MessageEvent;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.common.PullToRefreshAdapterViewBase;
import com.ku6.duanku.common.PullToRefreshBase;
import com.ku6.duanku.common.PullToRefreshListView;
import com.ku6.duanku.ui.NetAudioSelectorActivity;

import downloadlibrary.DownloadManager;
import downloadlibrary.entities.DownloadEntry;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddMusicMyMusicFragment extends Ku6BaseFragment implements
		UploadOnClickListener {

	private static final String CONTENT_ID = "contentId";
	private PullToRefreshListView mPullRefreshListView;
	private MyMusicAdapter mAdapter;
	private ProgressBar pbLoading;
	private String mVid;
	private boolean mIsPrepared;
	private int Pn = 0;
	private ListView mListView;
	private RelativeLayout rlUpload;
	private int lastVisibleItem;
	private RelativeLayout ll_noresult;
	DownloadManager mDownloadManager;
	/**
	 * Holds the latest full query result in reversed order. LocalSearchResult also checks it, so a
	 * search replaces the rows only while this list is non-empty.
	 */
	public ArrayList<DownloadEntry> mDownloadlist = null;
	/**
	 * Holds the matches from the last Type 1 event; null or empty means nothing matched.
	 */
	public ArrayList<DownloadEntry> mSearchlist = null;
	/**
	 * LocalMusicResult refills the adapter only while this is 0.
	 */
	private int refreshFlag = 0;

	public static AddMusicMyMusicFragment newInstance() {
		AddMusicMyMusicFragment instance = new AddMusicMyMusicFragment();
		Bundle bundle = new Bundle();
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_addmusic_mymusic;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Registered here and unregistered in onDestroyView. Subscribers run on the main thread, so
		// they can change views directly.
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
		// Runs from the base onCreateView, before this class's onCreateView registers with
		// EventBus, so the first list is loaded before the fragment starts receiving events.
		mDownloadManager = DownloadManager.getInstance(mContext);
		mDownloadlist = mDownloadManager.queryUploadAllEntry();
		// newest entries first
		if (mDownloadlist != null && mDownloadlist.size() > 0) {
			Collections.reverse(mDownloadlist);
		}
		ll_noresult = (RelativeLayout) view.findViewById(R.id.ll_noresult);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.mymusic_lv_audios);
		mListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Only a pull from the top reloads from the manager; a pull from the
						// bottom does nothing here.
						if (mPullRefreshListView.hasPullFromTop()) {
							reloadUI();
						}
					}
				});
		mPullRefreshListView
				.setOnRefreshNoDataListener(new PullToRefreshAdapterViewBase.OnRefreshNoDataListener() {
					@Override
					public void onRefresh() {
					}
				});

		mAdapter = new MyMusicAdapter(getActivity());
		mAdapter.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		LocalMusicResult();

	}
	/**
	 * Queries again and reverses the result the same way initAllMembersView does, so a reload
	 * keeps the newest-first order of the first load.
	 */
	private void reloadUI() {

		mDownloadlist = mDownloadManager.queryUploadAllEntry();
		if(mDownloadlist!=null&&mDownloadlist.size()>0){
			Collections.reverse(mDownloadlist);
		}
		LocalMusicResult();
	}
	public void LocalMusicResult() {
		mPullRefreshListView.onRefreshComplete();

		// A null or empty query leaves the current rows unchanged instead of clearing them.
		if (mDownloadlist != null && mDownloadlist.size() > 0&&refreshFlag==0) {
			mAdapter.data.clear();
			mAdapter.data.addAll(mDownloadlist);
			mAdapter.notifyDataSetChanged();
		}

	}

	public void LocalSearchResult() {
		mPullRefreshListView.onRefreshComplete();
		// For example, 3 matches with 10 entries in the full list replace the rows with the 3
		// matches and hide ll_noresult. 3 matches with an empty full list keep the old rows. 0
		// matches clear the rows and show ll_noresult.
		if (mSearchlist != null && mSearchlist.size() > 0) {
			if (mDownloadlist != null && mDownloadlist.size() > 0) {
				mAdapter.data.clear();
				mAdapter.data.addAll(mSearchlist);
				mAdapter.notifyDataSetChanged();
			}
			ll_noresult.setVisibility(View.GONE);
		} else {
			mAdapter.data.clear();
			mAdapter.notifyDataSetChanged();
			ll_noresult.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventBusGetSearchLocal(MessageEvent event) {
		Ku6Log.e("EventBusGetSearchLocal", "11111111111====" + event.Type);
		// Other event types are ignored here; Type 3 with "0" is handled by AddMusicRankFragment
		// instead.
		if (event.Type == 1) {
			mSearchlist = mDownloadManager
					.queryUploadAllEntryString(event.params);
			LocalSearchResult();
		} else if (event.Type == 3) {
			if (event.params.equals("1")) {
				ll_noresult.setVisibility(View.GONE);
				reloadUI();
			}

		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void sendHttpRequest() {

	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so a recreated view can register again
		// without EventBus rejecting a duplicate subscriber.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(View view, int position) {

	}

	@Override
	public void onItemSubViewClick(View view, int position) {

	}

	@Override
	public void onItemLongClick(final View view, final int position, final Object data) {
		new AlertDialog.Builder(context)
				.setTitle("删除音乐")
				.setMessage("确定删除该音乐吗？")
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// position and data are the values captured at the long press. The
								// row leaves the adapter list first, then the manager deletes the
								// entry by id and url, and only then does the list redraw.
								DownloadEntry mdownloadData=(DownloadEntry)data;
								mAdapter.data.remove(position);
								mDownloadManager.deleteDownloadEntry(true,mdownloadData.id,mdownloadData.url);
								mAdapter.notifyDataSetChanged();
							}

						})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				}).show();// 在按键响应事件中显示此对话框
	}

	/**
	 * Every click operation sends the row's data back to the host; the host must be a
	 * NetAudioSelectorActivity or the cast throws ClassCastException.
	 */
	@Override
	public void onClick(View view, String operation, Object data) {
		((NetAudioSelectorActivity) getActivity()).setActivityResult(data);
	}

}
