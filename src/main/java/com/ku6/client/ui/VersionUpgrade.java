/*
 * Asks the server whether a newer app version exists, prompts the user and downloads and installs
 * the new package. requestVersion sends the installed versionName through the hosting BasePage's
 * network request, and updateVersion takes a reply object, casts it to VersionEntity and shows a
 * dialog only for upgrade levels that need one. The dialog's download button calls downLoadApk. It
 * stores a download record to block duplicates, runs DownLoadAsyncTask, and on completion deletes
 * the record and opens the installer. The Context given to the constructor must be a BasePage,
 * because several paths cast it to one.
 */
package com.ku6.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.data.DB;
import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.entity.DownLoadEntity;
import com.ku6.client.entity.VersionEntity;
import com.ku6.client.net.DownLoadAsyncTask;
import com.ku6.client.net.NetConfig;
import com.ku6.client.net.NetParams;

import java.io.File;

/**
 * 版本更新实现类
 */
public class VersionUpgrade {

	/**
	 * 显示版本更新提示
	 * */
	private boolean isShowUpgradeAlert;
	/**
	 * Used for the dialogs, the database and starting activities, and cast to BasePage for network
	 * requests, finish and isFinishing.
	 */
	private Context context;
	
	/* 实例化 */
	public VersionUpgrade(Context context){
		this.context = context;
	}
	
	/**请求/android/indexnew的版本接口数据
	 * 
	 * @throws PackageManager.NameNotFoundException 
	 */
	public void requestVersion() throws PackageManager.NameNotFoundException {
		NetParams np = new NetParams();
		np.setActionId(NetConfig.UpdateVersionColumn.ACTIONID);
		np.setActionUrl("http://my.videoportal.example/android/indexnew");
		// The version is written into the shared static param map of
		// NetConfig.UpdateVersionColumn, so each call overwrites the "version" entry that any
		// other user of that map also sees.
		NetConfig.UpdateVersionColumn.param.put("version",
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		np.setParam(NetConfig.UpdateVersionColumn.param);
		((BasePage) context).requestNetData(np);
	}
	
	/**
	 * 更新版本 公共方法
	 * */
	public void updateVersion(Object message) {
		// A reply that is not a VersionEntity throws ClassCastException here, while a null reply
		// leaves the method without showing anything.
		final VersionEntity versionEntity = (VersionEntity) message;
		if (null != versionEntity) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("更新提示");
			final int upgradeLevel = versionEntity.getUpgradeLevel();
			TextView log = new TextView(context);
			// The changelog view sits in the dialog body, so its links are made clickable through
			// Linkify and LinkMovementMethod.
			log.setEnabled(false);
			log.setTextColor(Color.WHITE);
			log.setPadding(10, 10, 10, 10);
			// -1 与 0 表示无需更新，2 表示强制更新
			if (upgradeLevel != VersionEntity.UPGRADELEVEL_NONE && upgradeLevel != VersionEntity.UPGRADELEVEL_NORMAL) {
				log.setText(versionEntity.getLog());
				Linkify.addLinks(log, Linkify.WEB_URLS);
				log.setMovementMethod(LinkMovementMethod.getInstance());
				alert.setView(log);
				alert.setPositiveButton("下载安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadApk(versionEntity);
					}
				});
				alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For a critical upgrade, cancelling closes the whole page, so the app
						// cannot be used without upgrading, and other levels just close the
						// dialog.
						if (upgradeLevel == VersionEntity.UPGRADELEVEL_CRITICAL) {
							((BasePage)context).finish();
						} else {
							dialog.dismiss();
						}
					}
				});
				// The back key cancels the dialog rather than pressing a button, so critical
				// upgrades also need this listener to finish the page.
				if (upgradeLevel == VersionEntity.UPGRADELEVEL_CRITICAL){
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						((BasePage)context).finish();
					}
					});
				}
				// Showing a dialog for an activity that is already finishing would attach it to a
				// window that is going away.
				if (!((BasePage)context).isFinishing()) {// 界面已关闭时不显示对话框
					alert.show();
				}
			}
		}
	}

	/**
	 * 下载安装包 公共方法
	 * */
	public void downLoadApk(final VersionEntity versionEntity) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			noSDcardAlert();
		} else {
			final DownLoadEntity downLoadEntity = new DownLoadEntity();
			downLoadEntity.setUpdateType(DownLoadEntity.DOWNLOAD_DUANKU);
			downLoadEntity.setDownloadurl(versionEntity.getDownloadurl());
			// The file name is the text after the last separator, so "…/dl/app.apk" gives
			// "app.apk". A URL with no separator gives lastIndexOf -1, so the whole URL becomes
			// the name.
			final String generateFileName = versionEntity.getDownloadurl().substring(
					(versionEntity.getDownloadurl().lastIndexOf(File.separator) + 1));
			downLoadEntity.setDownloadFileName(generateFileName);
			DBOperatorInterface db = DBFactory.NewDbOperator(context);
			// The stored record, keyed by URL, marks a download as in progress, and a second tap
			// while it exists only shows a toast.
			final boolean isExist = db.isExistDownLoad(downLoadEntity.getDownloadurl());
			if (isExist) {
				Toast.makeText(context, "已经加入队列等待下载", Toast.LENGTH_LONG).show();
				db.close();
			} else {
				// The record is saved before the task starts, so a repeated tap during the
				// download finds it.
				db.saveDownLoad(downLoadEntity);
				db.close();
				new DownLoadAsyncTask(context, downLoadEntity, new DownLoadAsyncTask.CallBack() {
					@Override
					public void callback() {
						// On completion the record is removed so a later upgrade can queue the
						// same URL again. The installer intent then points at the file under
						// ConstValue.DUANKU_DIR with the name worked out above.
						DBOperatorInterface db = DBFactory.NewDbOperator(context);
						db.deleteDownloadByUrl(DB.DOWNLOAD_TABLE, downLoadEntity.getDownloadurl());
						db.close();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(ConstValue.DUANKU_DIR + generateFileName)),
								ConstValue.INSTALL_APK_MIME_TYPE);
						context.startActivity(intent);
					}
				}).execute(downLoadEntity);
			}
		}
	}

	/**
	 * 无sdcard提示框
	 * */
	public void noSDcardAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("更新提示");
		alert.setMessage("您的SD卡没有安装，请安装后重试，或者可以去示例视频主站直接下载并通过豌豆荚,91助手等工具安装");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	public boolean isShowUpgradeAlert() {
		return isShowUpgradeAlert;
	}

	public void setShowUpgradeAlert(boolean isShowUpgradeAlert) {
		this.isShowUpgradeAlert = isShowUpgradeAlert;
	}
	
}
