/*
 * Binds the signed-in user's uploaded videos to list rows, loading thumbnails through Universal
 * Image Loader from a local picture file when one exists and from the remote picture path
 * otherwise. Play hands the player a local video path when the file exists and otherwise the vid.
 * Delete asks for confirmation, then runs DeleteVideoFromServerTask, which issues DeleteVideo1
 * and, only if that succeeds, DeleteVideo2 on a background thread. On success the task removes the
 * item from the shared list, updates the local database upload flag for that vid to 0 and
 * refreshes the rows.
 */
package com.ku6.duanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.LoginEntity;
import com.ku6.client.net.DeleteVideo1;
import com.ku6.client.net.DeleteVideo2;
import com.ku6.client.widget.VideImageView;
import com.ku6.duanku.R;
import com.ku6.duanku.ui.VideoPlayer;
import com.ku6.duanku.ui.dialog.DialogUtil;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.Tools;
import com.ku6.duanku.util.WidgetUtil;
import com.ku6.duanku.webservice.bean.MyVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadedAdapter extends BaseAdapter {

	private final String TAG = VideoUploadedAdapter.class.getSimpleName();

	private Context mCtx;
	private List<MyVideo> mList;
	/**
	 * The login info is read once in the constructor, so a login or logout after the adapter is
	 * built is not seen by the delete handler.
	 */
	private LoginEntity mUser;

	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public VideoUploadedAdapter(Context ctx, List<MyVideo> mLists) {
		this.mCtx = ctx;
		this.mList = mLists;
		mInflater = LayoutInflater.from(mCtx);
		mUser = SharedPreference.getLoginUserInfo(mCtx);

		// The default thumbnail is shown while loading, for an empty URI and on failure; loaded
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_thumbnail).showImageForEmptyUri(R.drawable.default_thumbnail)
				.showImageOnFail(R.drawable.default_thumbnail).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}

	/**
	 * Returns the live list, so changes made by the caller affect what the adapter shows.
	 */
	public List<MyVideo> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyVideo bean = mList.get(position);
		VideosHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ada_videos, null);

			holder = new VideosHolder();
			holder.itemVideoLayout = convertView.findViewById(R.id.myVideo_videoLayout);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.adapter_videos_tv_title);
			holder.itemShare = (ImageButton) convertView.findViewById(R.id.adapter_videos_imb_share);
			holder.itemDelete = (ImageButton) convertView.findViewById(R.id.adapter_videos_imb_delete);
			holder.itemImgPlay = (ImageView) convertView.findViewById(R.id.myVideo_imgPlay);
			holder.itemImgthumbnail = (VideImageView) convertView.findViewById(R.id.myVideo_thumbnail);

			convertView.setTag(holder);
		} else {
			holder = (VideosHolder) convertView.getTag();
		}

		// 设置数据
		holder.itemTitle.setText(bean.getTitle());
		if (!TextUtils.isEmpty(bean.getLocalPicPath()) && (new File(bean.getLocalPicPath()).exists())) {
			ImageLoader.getInstance().displayImage("file://" + bean.getLocalPicPath(), holder.itemImgthumbnail, options, null);
		} else {
			ImageLoader.getInstance().displayImage(bean.getPicPath(), holder.itemImgthumbnail, options, null);
		}

		// 视频
		holder.itemVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.e(TAG, "holder.itemVideoLayout.setOnClickListener.....");
				Vitamio.isInitialized(mCtx);

				Countly.sharedInstance(mCtx).recordEvent("btn_playNetwork");

				Intent intent = new Intent(mCtx, VideoPlayer.class);
				// A local copy is preferred; only when the path is empty or the file missing does
				// the player receive the vid instead.
				if (!TextUtils.isEmpty(bean.getLocalVideoPath()) && (new File(bean.getLocalVideoPath()).exists())) {
					intent.putExtra("video_path", bean.getLocalVideoPath());
				} else {
					intent.putExtra("vid", bean.getVid());
				}
				mCtx.startActivity(intent);
			}

		});

		// 删除
		holder.itemDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance(mCtx).recordEvent("btn_askDeleteNetwork");
				dialog = DialogUtil.getTwoBtnDialog(mCtx, R.string.dialog_cancel_videos, R.string.dialog_cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Countly.sharedInstance(mCtx).recordEvent("btn_cancelShare");
						// The confirm dialog is dismissed first, so the task's progress dialog
						// replaces it rather than stacking on top.
						if (dialog != null) {
							dialog.dismiss();
						}
						// Without a uid no request is made and the user is told to log in.
						if (TextUtils.isEmpty(mUser.getUid())) {
							Toast.makeText(mCtx, R.string.delete_need_login, Toast.LENGTH_SHORT).show();
						} else {
							// An AsyncTask can execute only once, so each confirmed delete creates
							// a new task bound to this row's bean.
							new DeleteVideoFromServerTask(mUser.getUid(), bean).execute();
						}

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Countly.sharedInstance(mCtx).recordEvent("btn_cancelDeleteNetwork");
						dialog.dismiss();
					}
				});
			}
		});

		// 分享
		holder.itemShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance(mCtx).recordEvent("btn_shareTo");

				// The share link is built from the vid alone, regardless of any local file.
				String videoUrl = "http://v.ku6.com/show/" + bean.getVid() + ".html?rate=299";
				Countly.sharedInstance(mCtx).recordEvent("btn_shareToSNS");
				Tools.videoShare(mCtx, bean.getTitle(), videoUrl, 0);
			}
		});

		return convertView;
	}

	class VideosHolder {
		View itemVideoLayout;
		TextView itemTitle;
		ImageButton itemShare, itemDelete;

		VideImageView itemImgthumbnail; // 视频缩略图
		ImageView itemImgPlay; // 视频播放按钮
	}

	/**
	 * 从服务器上删除视频
	 */
	class DeleteVideoFromServerTask extends AsyncTask<Void, Void, Map<String, String>> {
		Dialog mProgressDialog;
		String mUid;
		MyVideo mBean;

		public DeleteVideoFromServerTask(String uid, MyVideo bean) {
			this.mUid = uid;
			this.mBean = bean;
			LogUtil.e2(TAG, "DeleteVideoFromServerTask--->uid:" + mUid + ";vid:" + mBean.getVid());
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is created before the background work and dismissed in
			// onPostExecute.
			mProgressDialog = WidgetUtil.customProgressDialog(mCtx, mInflater, false);
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// DeleteVideo1 reports transport success as errno "0" with the response body under
			// "content"; the method turns this into a map of "state" ("1" success, "0" failure)
			// and "msg".
			Map<String, String> map = new DeleteVideo1(mCtx, mUid, mBean.getVid()).request();
			HashMap<String, String> resultMap = new HashMap<String, String>();
			if (!map.get("errno").equals("0")) {
				resultMap.put("state", "0");
				resultMap.put("msg", "删除失败");
			} else {
				String result = map.get("content");

				try {
					JSONObject json = new JSONObject(result);
					// A result of "ok" means success; any other result takes the message from the
					// data object, and a missing data object or unparsable body lands in the catch
					// as a generic failure.
					if (json.optString("result").equals("ok")) {
						resultMap.put("state", "1");
						resultMap.put("msg", "删除成功");
					} else {
						JSONObject data = json.getJSONObject("data");
						if (data != null) {
							resultMap.put("state", "0");
							resultMap.put("msg", data.optString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultMap.put("state", "0");
					resultMap.put("msg", "删除失败");
				}
			}
			// DeleteVideo2 runs only after the first step succeeded, and its boolean decides the
			// final state: for example, first step "ok" but DeleteVideo2 returning false gives
			// state "0" with the failure message.
			if ("1".equals(resultMap.get("state"))) {
				if (new DeleteVideo2(mCtx, mUid, mBean.getVid()).request()) {
					resultMap.put("state", "1");
					resultMap.put("msg", "删除成功");
				} else {
					resultMap.put("state", "0");
					resultMap.put("msg", "删除失败");
				}
			}
			return resultMap;
		}

		@Override
		protected void onPostExecute(Map<String, String> map) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Comparing with "1".equals treats a missing state the same as a failure.
			if ("1".equals(map.get("state"))) {
				// 删除成功
				Iterator<MyVideo> it = mList.iterator();
				while (it.hasNext()) {
					MyVideo myUploadedVideoBean = it.next();
					if (myUploadedVideoBean.getVid().equals(mBean.getVid())) {
						it.remove();
						break;
					}
				}
				DBOperatorInterface dbInterface = DBFactory.NewDbOperator(mCtx);
				// The database connection is opened and closed around this single update.
				dbInterface.updateVideoUpload(mBean.getVid(), 0);
				dbInterface.close();

				VideoUploadedAdapter.this.notifyDataSetChanged();
				Toast.makeText(mCtx, map.get("msg"), Toast.LENGTH_SHORT).show();
			} else {
				// 删除失败
				if ("参数错误".equals(map.get("msg"))) {
					map.put("msg", "视频正在处理,请稍候重试");
				}
				Toast.makeText(mCtx, map.get("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shared by every row's delete handler; it holds the most recently opened confirmation dialog.
	 */
	private Dialog dialog;
}
