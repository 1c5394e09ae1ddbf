/*
 * Binds a list of locally stored video records to list rows, showing each title and a thumbnail
 * decoded from the record's picture path. Each row wires three click handlers: play opens the
 * player on the record's file, delete asks for confirmation and then removes the record from the
 * database and from the list, and share either shares the uploaded URL or opens the submit screen
 * for a file not yet uploaded. When play or share finds the file gone, it deletes the database
 * record and shows a toast. The adapter keeps the caller's list by reference, so removals made
 * here change the caller's data.
 */
package com.ku6.duanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.widget.VideImageView;
import com.ku6.duanku.R;
import com.ku6.duanku.ui.SubmitVideoActivity;
import com.ku6.duanku.ui.VideoPlayer;
import com.ku6.duanku.ui.dialog.DialogUtil;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.StringUtil;
import com.ku6.duanku.util.Tools;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.util.List;

import ly.count.android.api.Countly;

public class VideoLocalAdapter extends BaseAdapter {
	private final String TAG = VideoLocalAdapter.class.getSimpleName();
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private List<LocalVideoEntity> mList = null;
	private Context mCtx;
	private LayoutInflater mInflater;
	private int mIsOnline;

	/**
	 * The list must be non-null, since getCount reads its size directly, and it is not copied, so
	 * the caller and this adapter share it.
	 */
	public VideoLocalAdapter(Context ctx, int isOnline, List<LocalVideoEntity> mList) {
		this.mCtx = ctx;
		this.mIsOnline = isOnline;
		this.mInflater = LayoutInflater.from(mCtx);
		this.mList = mList;
	}

	@Deprecated
	public void updateIsOnline(int isOnline) {
		mIsOnline = isOnline;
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
		// The id is only the position, so ids shift when an entry is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LocalVideoEntity videoEntity = mList.get(position);
		VideosHolder holder;

		// A row view is inflated only when the list has none to recycle; the holder is kept in the
		// view's tag so the lookups run once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ada_videos, null);

			holder = new VideosHolder();
			holder.itemVideoLayout = convertView.findViewById(R.id.myVideo_videoLayout);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.adapter_videos_tv_title);
			holder.itemShare = (ImageButton) convertView.findViewById(R.id.adapter_videos_imb_share);
			holder.itemDelete = (ImageButton) convertView.findViewById(R.id.adapter_videos_imb_delete);
			holder.itemImgPlay = (ImageView) convertView.findViewById(R.id.myVideo_imgPlay);
			holder.itemImgthumbnail = (VideImageView) convertView.findViewById(R.id.myVideo_thumbnail);
			holder.itemVideoInfoLayout = convertView.findViewById(R.id.myVideoInfo_videoLayout);

			convertView.setTag(holder);
		} else {
			holder = (VideosHolder) convertView.getTag();
		}

		// Recycled views still carry the old row's data and listeners, so the title, thumbnail and
		// all three listeners are set again on every call to point at this position's entity.
		holder.itemTitle.setText(videoEntity.getTitle());
		// The bitmap is decoded synchronously on each bind; when the file cannot be decoded,
		// decodeFile returns null and the thumbnail shows no image.
		Bitmap bm = BitmapFactory.decodeFile(videoEntity.getPicpath());
		holder.itemImgthumbnail.setImageBitmap(bm);

		holder.itemVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.e(TAG, "holder.itemVideoLayout.setOnClickListener.....");

				Vitamio.isInitialized(mCtx);

				// Three outcomes: an empty path only shows a toast, a path whose file is missing
				// deletes the stale database record, and an existing file starts playback.
				if (StringUtil.isNotEmpty(videoEntity.getFilepath())) {
					if (new File(videoEntity.getFilepath()).exists()) {
						Countly.sharedInstance(mCtx).recordEvent("btn_playLocal");
						Intent intent = new Intent(mCtx, VideoPlayer.class);

						intent.putExtra("video_path", videoEntity.getFilepath());

						mCtx.startActivity(intent);
					} else {
						// Only the database record is deleted here; the entity stays in the list
						// and the adapter is not notified, so the row remains visible until the
						// list is rebuilt.
						DBOperatorInterface dbInterface = DBFactory.NewDbOperator(v.getContext());
						dbInterface.deleteVideoById(videoEntity.getId());
						dbInterface.close();
						Toast.makeText(mCtx, "此视频文件已不存在", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mCtx, "此视频文件不存在", Toast.LENGTH_SHORT).show();
				}
			}

		});
		holder.itemDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance(mCtx).recordEvent("btn_askDeleteLocal");
				// The dialog is stored in a field so the confirm and cancel listeners can dismiss
				// it; the field holds whichever dialog was opened most recently.
				dialog = DialogUtil.getTwoBtnDialog(mCtx, R.string.dialog_delete_videos, R.string.dialog_cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Countly.sharedInstance(mCtx).recordEvent("btn_deleteLocal");
								DBOperatorInterface dbInterface = DBFactory.NewDbOperator(mCtx);
								dbInterface.deleteVideoById(videoEntity.getId());
								dbInterface.close();
								// List.remove(Object) removes the first element equal to this
								// entity, and notifyDataSetChanged then redraws the rows.
								if(mList != null && !mList.isEmpty()){
									mList.remove(videoEntity);
								}
								notifyDataSetChanged();
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Countly.sharedInstance(mCtx).recordEvent("btn_cancelDeleteLocal");
								dialog.dismiss();
							}
						});
			}
		});
		holder.itemShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance(mCtx).recordEvent("btn_shareTo");
				// An uploaded flag of 1 means the video already has a URL to share; any other
				// value requires the local file, which is passed as an entity extra to the submit
				// screen.
				if (videoEntity.getUploaded() == 1) {
					Tools.videoShare(mCtx, videoEntity.getTitle(), videoEntity.getUrl(), 0);
					Countly.sharedInstance(mCtx).recordEvent("btn_shareToSNS");
				} else {
					if (videoEntity.getFilepath() != null && new File(videoEntity.getFilepath()).exists()) {
						Countly.sharedInstance(mCtx).recordEvent("btn_shareToUpload");
						Intent shareIntent = new Intent();
						shareIntent.setClass(mCtx, SubmitVideoActivity.class);
						shareIntent.putExtra("entity", videoEntity);
						shareIntent.putExtra("from", "myduanku");

						mCtx.startActivity(shareIntent);
					} else {
						// Same handling as a missing file in the play handler: the record is
						// removed from the database but not from the list.
						DBOperatorInterface dbInterface = DBFactory.NewDbOperator(v.getContext());
						dbInterface.deleteVideoById(videoEntity.getId());
						dbInterface.close();
						Toast.makeText(mCtx, "此视频文件已不存在", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}

	class VideosHolder {
		View itemVideoLayout;
		View itemVideoInfoLayout;
		TextView itemTitle;
		ImageButton itemShare, itemDelete;

		VideImageView itemImgthumbnail; // 视频缩略图
		ImageView itemImgPlay; // 视频播放按钮
	}

	private Dialog dialog;
}
