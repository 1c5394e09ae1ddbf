/*
 * Downloads the file described by a DownLoadEntity into ConstValue.DUANKU_DIR in the background,
 * with a progress notification. onPreExecute picks titles from the entity's update type and posts
 * the first notification. doInBackground streams the body to disk and publishes the running byte
 * count. onProgressUpdate refreshes the notification at most once a second. onPostExecute swaps in
 * a completion notification whose tap opens the file with the install MIME type, then fires the
 * callback. The update type is used as the notification id at every stage, so each stage replaces
 * the same notification.
 */
package com.ku6.client.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.data.DB;
import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.entity.DownLoadEntity;
import com.ku6.duanku.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadAsyncTask extends
		AsyncTask<DownLoadEntity, Long, Integer> {
	private long downLoadedBytes;
	private int totalSize;
	private static final int STATE_SUCCESS = 0;
	private static final int STATE_INTERRUPT = -1;
	private CallBack mCallBack;
	private Handler mHandler = new Handler();
	private Context mContext;
	private DownLoadEntity downLoadEntity;
	NotificationManager notificationManager;
	/**
	 * -1 means no progress has been shown yet, so the first update always goes through.
	 */
	long lastNotifyTime = -1;// 记时用于通知更新
	Notification mNotification;// 下载通知
	String notificationTitle = null;
	String downloadTitle = null;

	public DownLoadAsyncTask(Context context, DownLoadEntity downLoadEntity,
			CallBack callBack) {
		super();
		this.mCallBack = callBack;
		this.mContext = context;
		this.downLoadEntity = downLoadEntity;
	}

	@Override
	protected void onPreExecute() {
		// Any other update type leaves both titles null.
		switch (downLoadEntity.getUpdateType()) {
		case DownLoadEntity.DOWNLOAD_KU6VIDEO:
			notificationTitle = "正在下载星影视频";
			downloadTitle = "星影";
			break;
		case DownLoadEntity.DOWNLOAD_CHANNELV:
			notificationTitle = "正在下载channelV";
			downloadTitle = "ChannelV";
			break;
		case DownLoadEntity.DOWNLOAD_MICROFILM:
			notificationTitle = "正在下载星影微电影";
			downloadTitle = "星影微电影";
			break;
		case DownLoadEntity.DOWNLOAD_DUANKU:
			notificationTitle = "正在下载快影";
			downloadTitle = "快影";
			break;
		default:
			break;
		}

		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(
				android.R.drawable.stat_sys_download_done, notificationTitle,
				System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.sdw_recommend_notification);
		mNotification.contentView.setTextViewText(R.id.rc_title, downloadTitle);
		mNotification.contentView.setTextViewText(R.id.rc_progress_text,
				"0%");
		mNotification.contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(), 0);
		notificationManager.notify(downLoadEntity.getUpdateType(),
				mNotification);
		Toast.makeText(mContext, downloadTitle + "已经加入队列等待下载", Toast.LENGTH_LONG).show();
	}

	@Override
	protected Integer doInBackground(DownLoadEntity... params) {
		int state = STATE_SUCCESS;
		URL url = null;
		HttpURLConnection httpConnection = null;
		File file = null;
		try {
			url = new URL(downLoadEntity.getDownloadurl());
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection
					.setRequestProperty("User-Agent",
							ConstValue.USERAGENT);
			File duankuDir = new File(ConstValue.DUANKU_DIR);
			// mkdir creates only the last directory level, so the parent of DUANKU_DIR must
			// already exist.
			if (!duankuDir.exists()) {
				duankuDir.mkdir();
			}
			file = new File(ConstValue.DUANKU_DIR
					+ downLoadEntity.getDownloadFileName());
			InputStream is = httpConnection.getInputStream();
			OutputStream os = new FileOutputStream(file);
			// Used as both the progress bar maximum and the percent denominator in
			// onProgressUpdate.
			totalSize = httpConnection.getContentLength();
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = is.read(buffer)) != -1) {
				downLoadedBytes += bufferLength;
				os.write(buffer, 0, bufferLength);
				// Every chunk is published; onProgressUpdate does the throttling.
				publishProgress(downLoadedBytes);
				try {
					// Pausing 5 ms for each chunk of up to 1024 bytes caps the rate at about 200
					// KB per second, before any network or disk time.
					Thread.sleep(5L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			os.flush();
			is.close();
			os.close();
		} catch (Exception e) {
			// Any exception takes this path, including a failed connection. The partial file is
			// deleted, the progress notification is cancelled, and the download's database row is
			// removed by URL.
			if (file != null) {
				if (file.exists()) {
					file.delete();
				}
			}
			// doInBackground runs off the main thread, so the cancel and the Toast are posted to
			// the Handler. The Handler was bound to the thread that constructed the task.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notificationManager.cancel(downLoadEntity.getUpdateType());
					Toast.makeText(mContext, downloadTitle + "下载失败,SDcard空间不足",
							Toast.LENGTH_LONG).show();
				}
			});
			DBOperatorInterface dbOperator = DBFactory.NewDbOperator(mContext);
			dbOperator.deleteDownloadByUrl(
					DB.DOWNLOAD_TABLE,
					downLoadEntity.getDownloadurl());
			dbOperator.close();
			e.printStackTrace();
			state = STATE_INTERRUPT;
		}
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
		return state;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// Example: updates arriving 0, 400 and 1100 ms after the first shown one display only the
		// first and the last, because 400 is under the 1000 ms gap.
		if (lastNotifyTime == -1
				|| System.currentTimeMillis() - lastNotifyTime >= 1000L) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNotification.contentView.setProgressBar(R.id.rc_progress_bar,
							totalSize, (int) downLoadedBytes, false);
					mNotification.contentView.setTextViewText(R.id.rc_progress_text,
							(downLoadedBytes * 100 / totalSize) + "%");
					notificationManager.notify(downLoadEntity.getUpdateType(),
							mNotification);
				}
			});
			// The timestamp is taken when the refresh is posted, not when it runs.
			lastNotifyTime = System.currentTimeMillis();
		}

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// A failed download gets no completion notification and no callback; the failure path has
		// already cancelled the progress notification.
		if (result != STATE_INTERRUPT) {
			// this pending intent will open after notification click
			Notification localNotification = new Notification();
			localNotification.icon = android.R.drawable.stat_sys_download_done;// 通知提示信息图标
			localNotification.defaults = Notification.DEFAULT_SOUND;
			localNotification.flags = 16777216;
			// apkName is the part of the download URL after its last File.separator; for example,
			// ".../app.apk" gives "app.apk". The tap opens DUANKU_DIR plus that name, while the
			// file was saved under getDownloadFileName. The two must match for the tap to find the
			// file.
			final String apkName = downLoadEntity.getDownloadurl()
					.substring(
							downLoadEntity.getDownloadurl().lastIndexOf(
									File.separator) + 1);

			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setDataAndType(
					Uri.fromFile(new File(ConstValue.DUANKU_DIR + apkName)),
					ConstValue.INSTALL_APK_MIME_TYPE);
			PendingIntent localPendingIntent = PendingIntent.getActivity(
					mContext, 0, localIntent, 0);
			// recoverBuilder starts from the icon, default sound and flags set above, then adds
			// the title, the text and the install intent.
			localNotification = Notification.Builder.recoverBuilder(mContext, localNotification).setContentTitle(downloadTitle)
					.setContentText("下载完成，点击安装").setContentIntent(localPendingIntent).build();
			notificationManager.notify(downLoadEntity.getUpdateType(),
					localNotification);
			// The callback runs on the main thread, and only after a successful download.
			mCallBack.callback();
			super.onPostExecute(result);
		}
	}

	public interface CallBack {
		public void callback();
	}
}
