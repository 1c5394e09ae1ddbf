/*
 * Runs the screen where a locally recorded video gets a description and a privacy setting, then is
 * uploaded and shared. The share button starts a chain of asynchronous steps, each launched from
 * the previous step's result in callBack: fetch a thumbnail directory, upload the thumbnail image,
 * request an upload server, prepare and upload the video file, then register the video's details,
 * after which a share flow opens. Fields carry state between these steps, and the volatile
 * isCanceled flag lets the cancel dialogs stop later steps from running. Local edits are written
 * back to the database when leaving and after a successful upload.
 */
package com.ku6.duanku.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.GetUploadServerEntity;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.net.ImageUpLoadAsyncTask;
import com.ku6.client.net.NetConfig.AddDuankuVideoInfo;
import com.ku6.client.net.NetConfig.GetUploadServer;
import com.ku6.client.net.NetConfig.GetVideoThumbPath;
import com.ku6.client.net.NetParams;
import com.ku6.client.net.UpLoadAsyncTask;
import com.ku6.client.tools.IUtil;
import com.ku6.client.tools.Ku6Log;
import com.ku6.client.ui.BasePage;
import com.ku6.client.ui.DuanKuUserPhoneLogin;
import com.ku6.duanku.R;
import com.ku6.duanku.encode.FastStart;
import com.ku6.duanku.ui.dialog.CustomProgressDialog;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.util.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import ly.count.android.api.Countly;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitVideoActivity extends BasePage {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the login screen's result
	 * from the share flow's result by these values.
	 */
	private final static int LOGIN_RESULT_CODE = 100;
	private final static int SHARE_RESULT_CODE = 101;

	private EditText descriptionEditText;
	private ToggleButton privateSwitchView;
	private ToggleButton savephotoSwitchview;

	/**
	 * Mirrors the private toggle as 1 or 0. saveLocalVideoInfo sets both values;
	 * requestUploadServer only ever sets it to 1. It is copied into the entity after the video
	 * info is added.
	 */
	private int isPrivate;

	private CustomProgressDialog progressDialog;

	private LocalVideoEntity videoEntity;
	private String description;
	/**
	 * Full URL of the uploaded thumbnail. It stays null or empty when no thumbnail was uploaded,
	 * and requestUploadServer and uploadFile then leave out the thumbnail parameters.
	 */
	private String thumbUrl;
	/**
	 * Directory prefix returned by the first request of the chain; requestVideoThumbUpload builds
	 * the thumbnail URL from it and skips the image upload when it is empty.
	 */
	private String videoThumbPath;
	/**
	 * Server response that names the upload target. The same object is changed by uploadFile,
	 * handed to the upload task, and reused by the retry dialog.
	 */
	private GetUploadServerEntity uploadServerEntity;
	private String videoUrl;

	/**
	 * Set only after the video info is added; a later tap on the share button then opens sharing
	 * instead of uploading again.
	 */
	private boolean isVideoFinished = false;

	private ImageUpLoadAsyncTask imgAsyncTask;
	private UpLoadAsyncTask upLoadAsyncTask;
	/**
	 * Checked by every step's callback so a step that completes after a cancel starts nothing
	 * further. Declared volatile, so a write is visible to whichever thread next reads it.
	 */
	private volatile boolean isCanceled;

	/**
	 * Intent extra naming the calling screen; "myduanku" hides the my-videos button and picks
	 * which success event is recorded.
	 */
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload_video_page);
		// The video to edit and upload; initView and every later step read it without a null
		// check, so callers must always pass this extra.
		videoEntity = (LocalVideoEntity) getIntent().getSerializableExtra(
				"entity");

		isVideoFinished = false;
		isCanceled = false;

		initHeader();
		initView();
	}

	private void initHeader() {
		TextView mTvTitle = (TextView) findViewById(R.id.header_middleText);
		mTvTitle.setText(R.string.submit_text);
		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		// Leaving through the header saves the current description and privacy first, so edits
		// survive even without an upload.
		mRlBackHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance(v.getContext()).recordEvent(
						"btn_upload_backtopreview");
				saveLocalVideoInfo();
				finish();
			}
		});
	}

	private void initView() {
		descriptionEditText = (EditText) findViewById(R.id.descedit);

		// An existing description is shown only when it is non-empty, so an empty value leaves the
		// field's default text in place.
		if (null != videoEntity.getDesc()
				&& !"".equals(videoEntity.getDesc())) {
			descriptionEditText.setText(videoEntity.getDesc());
		}


		privateSwitchView = (ToggleButton) findViewById(R.id.private_switchview);
		// Starts from the stored privacy flag; only a stored value of 1 turns the toggle on.
		privateSwitchView.setChecked(videoEntity.getIsPrivate() == 1);
		privateSwitchView.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Analytics are recorded only when the toggle is switched on, not when it
						// is switched off.
						if (isChecked) {
							Countly.sharedInstance(SubmitVideoActivity.this)
									.recordEvent("btn_details_private");
						}
					}
				});

		savephotoSwitchview = (ToggleButton) findViewById(R.id.sharephoto_switchview);
		savephotoSwitchview.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Countly.sharedInstance(SubmitVideoActivity.this)
									.recordEvent("btn_details_save");
						}
					}
				});

		Button shareButton = (Button) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
						"btn_details_upload");
				// An id of 0 skips the lookup. Otherwise the entity is re-read from the database
				// so an upload finished earlier, here or on another screen, is seen; a video
				// already marked uploaded with a URL goes straight to sharing.
				if (videoEntity.getId() != 0) {
					DBOperatorInterface dbInterface = DBFactory
							.NewDbOperator(v.getContext());
					LocalVideoEntity newEntity = dbInterface
							.getVideoEntity(videoEntity.getId());
					dbInterface.close();
					if (null != newEntity) {
						videoEntity = newEntity;
						if (newEntity.getUploaded() == 1
								&& newEntity.getUrl() != null
								&& !"".equals(newEntity.getUrl())) {
							Tools.videoShare(v.getContext(),
									newEntity.getTitle(), newEntity.getUrl(),
									SHARE_RESULT_CODE);
							return;
						}
					}
				}

				// checkInputContent returns true when the text is too long, so true means stop. It
				// also stores the text in description for the later requests.
				if (checkInputContent()) {
					return;
				}
				// Saving before the network check keeps the edits even when the upload cannot
				// start.
				saveLocalVideoInfo();
				if (!checkNetWork()) {
					setNetWork(false);
					return;
				}

				if (SharedPreference.isLogin(v.getContext())) {
					// After a finished upload in this session, tapping again shares the stored
					// videoUrl instead of uploading a second time.
					if (isVideoFinished) {
						Tools.videoShare(v.getContext(),
								videoEntity.getTitle(), videoUrl,
								SHARE_RESULT_CODE);
					} else {
						// Cleared so that a cancel from an earlier attempt does not block the
						// callbacks of this new chain.
						isCanceled = false;
						if (savephotoSwitchview.isChecked()) {
							saveToPhotoDir();
						}
						Countly.sharedInstance(SubmitVideoActivity.this)
								.recordEvent("btn_details_uploadb");
						getVideoThumbPath();
					}
				} else {
					Countly.sharedInstance(SubmitVideoActivity.this)
							.recordEvent("btn_details_uploada");
					Intent intent = new Intent();
					intent.setClass(v.getContext(), DuanKuUserPhoneLogin.class);
					// Without a login the chain is not started here; onActivityResult starts it
					// when the login screen returns with the user logged in.
					startActivityForResult(intent, LOGIN_RESULT_CODE);
				}
			}
		});

		Button myduankuButton = (Button) findViewById(R.id.myduankuButton);
		myduankuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveLocalVideoInfo();
				Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
						"btn_details_gotoVideo");
				Intent intent = new Intent();
				intent.setClass(v.getContext(), MyVideosActivity.class);
				startActivity(intent);
			}
		});
		// Checked after the button listeners are set; the button is only hidden, and its listener
		// stays attached.
		from = getIntent().getStringExtra("from");
		if (from != null) {
			if ("myduanku".equals(from)) {
				myduankuButton.setVisibility(View.GONE);
			}
		}
		initDialog();
		
		ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
		// The thumbnail is decoded from the stored picture path. If the file cannot be decoded,
		// decodeFile returns null and the image view shows nothing.
		thumbnail.setImageBitmap(BitmapFactory.decodeFile(videoEntity.getPicpath()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A showing progress dialog is closed before the back key is passed on, and the edits
			// are saved, as with the header's back button.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
					"btn_upload_backtopreview");
			saveLocalVideoInfo();
		}
		// The key still goes to the superclass, so back keeps its default behaviour after the
		// save.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The progress dialog's header views are looked up and set up once here; the same dialog is
	 * then reused by every upload attempt and handed to the upload task.
	 */
	private void initDialog() {
		progressDialog = new CustomProgressDialog(this);
		TextView mTvTitle = (TextView) progressDialog
				.findViewById(R.id.header_middleText);
		mTvTitle.setText(R.string.submit_text);
		TextView mTvRight = (TextView) progressDialog
				.findViewById(R.id.header_rightText);
		mTvRight.setText(R.string.cancel_video);

		RelativeLayout mRightHome = (RelativeLayout) progressDialog
				.findViewById(R.id.header_right_layout);
		// The right header button cancels at once, with no confirmation, unlike back and the left
		// header button.
		mRightHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelVideoShare();
			}
		});

		progressDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				if (progressDialog != null && progressDialog.isShowing()) {

					// Only the ACTION_DOWN of the back key is consumed and opens the cancel
					// confirmation; the matching ACTION_UP and other keys return false and go on
					// to default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						switch (event.getAction()) {
						case KeyEvent.ACTION_DOWN:
							flag = true;
							cancelTask();
							break;
						default:
							flag = false;
						}
					} else {
						flag = false;
					}
				}
				return flag;
			}
		});

		RelativeLayout mRlBackHome = (RelativeLayout) progressDialog
				.findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelTask();
			}
		});

	}

	private boolean checkInputContent() {
		boolean flag = false;
		description = descriptionEditText.getText().toString();
		// The length comes from Tools.getStringLength, so the limit of 280 is in that method's
		// units rather than in Java chars.
		if (Tools.getStringLength(description) > 280) {
			Toast.makeText(this, "描述最多280个字符，140个中文", Toast.LENGTH_SHORT).show();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LOGIN_RESULT_CODE:
			// The login screen's result code is ignored; whether the user is now logged in is read
			// again, and the chain starts only if so.
			if (SharedPreference.isLogin(SubmitVideoActivity.this)) {
				if (savephotoSwitchview.isChecked()) {
					saveToPhotoDir();
				}
				getVideoThumbPath();
			}
			break;
		// Any return from the share flow, whatever its result code, opens the video list with
		// isOnline set to 1.
		case SHARE_RESULT_CODE:
			Intent intent = new Intent();
			intent.putExtra("isOnline", 1);
			intent.setClass(SubmitVideoActivity.this, MyVideosActivity.class);
			startActivity(intent);
		}
	}

	private void getVideoThumbPath() {
		// If the dialog is already showing it is dismissed rather than shown again; otherwise it
		// is shown and its bar set to -1. The request is sent in both cases.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		} else {

			progressDialog.show();
			progressDialog.updateProgressBar(-1);
		}
		NetParams params = new NetParams();
		params.setActionId(GetVideoThumbPath.ACTIONID);
		params.setActionUrl("http://vi.src.ku6img.com:1975/donotdelete/p_stats.txt");
		// Sends the shared static parameter map that requestUploadServer also fills, so values
		// left from an earlier attempt go out with this request.
		params.setParam(GetUploadServer.param);
		requestNetData(params);
	}

	private void requestVideoThumbUpload() {
		Ku6Log.e("requestVideoThumbUpload",
				"requestVideoThumbUpload1111111111111111111" + videoThumbPath);
		// An empty thumbnail directory skips the image upload, and the chain goes straight to
		// requestUploadServer with thumbUrl unset.
		if (null != videoThumbPath && !"".equals(videoThumbPath)) {
			String extFileName = "";
			Ku6Log.e("requestVideoThumbUpload", "videoEntity.getPicpath()======"+videoEntity.getPicpath());
			if (!IUtil.isNullOrEmpty(videoEntity.getPicpath())) {
				// The extension is taken from the last dot of the picture path, so "/a/b.jpg"
				// gives ".jpg", and a path with no dot gives an empty extension.
				int loc = videoEntity.getPicpath().lastIndexOf(".");
				if (loc != -1) {
					extFileName = videoEntity.getPicpath().substring(loc);
				}
			}
			// Adding the current time to the path before hashing gives a new name on each attempt,
			// so a retry does not reuse the earlier upload's name.
			String md5Name = Tools.md5(
					videoEntity.getPicpath() + System.currentTimeMillis())
					.toLowerCase();
			final String urlString = "http://vi.src.ku6img.com:1975"
					+ videoThumbPath + "/duanku/" + Tools.getUploadDirDate()
					+ "/" + md5Name + extFileName;
			GetUploadServerEntity entity = new GetUploadServerEntity();
			entity.setFilePath(videoEntity.getPicpath());
			entity.setUploadFileUrl(urlString);
			Ku6Log.e("requestVideoThumbUpload",
					"ImageUpLoadAsyncTask111111111111111111");
			imgAsyncTask = new ImageUpLoadAsyncTask(this,
					new ImageUpLoadAsyncTask.CallBack() {

						@Override
						public void uploadSuccess() {
							// thumbUrl is set only on success; on failure the chain still goes on
							// to requestUploadServer, so the video is uploaded without a
							// thumbnail.
							if (!isCanceled) {
								thumbUrl = urlString;
								try {
									requestUploadServer();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void uploadFail() {
							if (!isCanceled) {
								thumbUploadFail();
								try {
									requestUploadServer();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					});
			// A new cached thread pool is made for each upload, so this task does not wait behind
			// other AsyncTasks on the default serial executor.
			imgAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(),
					entity);
		} else {
			try {
				requestUploadServer();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void requestUploadServer() throws UnsupportedEncodingException {
		Ku6Log.e("requestUploadServer", "1111111111111111");
		NetParams params = new NetParams();
		params.setActionId(GetUploadServer.ACTIONID);
		params.setActionUrl("http://utcc.ku6.com/ut.cc");

		// These are static maps shared by every request of this action; putting or removing every
		// optional key on each call keeps a value from an earlier attempt from leaking into this
		// one.
		GetUploadServer.param.put("category", "105000");
		GetUploadServer.param
				.put("uid", SharedPreference
						.getLoginUserInfo(SubmitVideoActivity.this).getUid());
		GetUploadServer.param.put("title", videoEntity.getTitle());
		GetUploadServer.param.put("desc", description);

		// The description is sent both as the description and as the tag.
		GetUploadServer.param.put("tag", description);

		// 添加缩略图上传逻辑
		if (null != thumbUrl && !"".equals(thumbUrl)) {
			GetUploadServer.param.put("thumbnailaddr", thumbUrl);
		} else {
			GetUploadServer.param.remove("thumbnailaddr");
		}
		// When the toggle is on, isPrivate becomes 1 and "vouch" is sent as "15"; when off, the
		// key is removed and isPrivate is left unchanged here.
		if (privateSwitchView.isChecked()) {
			this.isPrivate = 1;
			GetUploadServer.param.put("vouch", "15");
		} else {
			GetUploadServer.param.remove("vouch");
		}
		params.setParam(GetUploadServer.param);
		requestNetData(params);
	}

	/**
	 * Called from callBack with the server response, and again from the retry dialog with
	 * uploadServerEntity, which is the same object; the upload URL and file path are rebuilt each
	 * time.
	 */
	public void uploadFile(Object netData) {
		if (null != netData) {
			GetUploadServerEntity entity = (GetUploadServerEntity) netData;
			entity.setFilePath(videoEntity.getFilepath());
			// The two URLs differ only in the thumbnail flag, 1 with the encoded thumbnail address
			// or 0 without, and both carry the current size of the original file.
			if (null != thumbUrl && !"".equals(thumbUrl)) {
				entity.setUploadFileUrl(entity.getIP()
						+ "/mutilVideoUpload2.htm?sid="
						+ entity.getSid()
						+ "&uid="
						+ SharedPreference.getLoginUserInfo(
								SubmitVideoActivity.this).getUid()
						+ "&filesize="
						+ new File(videoEntity.getFilepath()).length()
						+ "&ext=.mp4&cfrom=duanku_android&startpos=0&blocksize=0&blockno=0&lastblock=0&thumbnailflag=1&thumbnailaddr="
						+ URLEncoder.encode(thumbUrl));
			} else {
				entity.setUploadFileUrl(entity.getIP()
						+ "/mutilVideoUpload2.htm?sid="
						+ entity.getSid()
						+ "&uid="
						+ SharedPreference.getLoginUserInfo(
								SubmitVideoActivity.this).getUid()
						+ "&filesize="
						+ new File(videoEntity.getFilepath()).length()
						+ "&ext=.mp4&cfrom=duanku_android&startpos=0&blocksize=0&blockno=0&lastblock=0&thumbnailflag=0");
			}
			// The prepared copy sits next to the original with "_fs" added, so "/sd/a.mp4" becomes
			// "/sd/a_fs.mp4"; an existing copy is reused without running the conversion again.
			String newFilePath = videoEntity.getFilepath().replace(".mp4",
					"_fs.mp4");
			if (!(new File(newFilePath).exists())) {
				FastStart fast = new FastStart();
				int res = fast.faststart(videoEntity.getFilepath(), newFilePath);
				// A result of -1 is recorded as a failure and the original file is uploaded; only
				// 0 switches to the new copy, and any other value also keeps the original.
				if (res == -1) {
					Countly.sharedInstance(SubmitVideoActivity.this)
							.recordEvent("event_upload_faststart_fail");
					Log.e("duanku", "fast.faststart fail");
				} else if (res == 0) {
					entity.setFilePath(newFilePath);
				}
			} else {
				entity.setFilePath(newFilePath);
			}
			upLoadAsyncTask = new UpLoadAsyncTask(this, true,
					new UpLoadAsyncTask.CallBack() {

						@Override
						public void uploadSuccess() {
							if (!isCanceled) {
								if (from != null && "myduanku".equals(from)) {
									Countly.sharedInstance(
											SubmitVideoActivity.this)
											.recordEvent("event_upload_success");
								} else {
									Countly.sharedInstance(
											SubmitVideoActivity.this)
											.recordEvent("event_details_success");
								}
								// The watch URL is built from the vid the upload server returned,
								// before the video info is added, so it is available for sharing
								// and saving.
								videoUrl = "http://v.ku6.com/show/"
										+ uploadServerEntity.getVid()
										+ ".html?rate=299";
								addDuankuVideoInfo();
							}
						}

						@Override
						public void uploadFail() {
							// A failed file upload closes the progress dialog and offers a retry
							// that calls uploadFile again with the same server entity.
							if(!isCanceled){
								if(null != progressDialog && progressDialog.isShowing()){
									progressDialog.dismiss();
								}
								uploadFileFail();
							}
						}
					}, progressDialog);
			// The task is given uploadServerEntity, which is the object whose URL and file path
			// were just set above.
			upLoadAsyncTask.executeOnExecutor(
					Executors.newCachedThreadPool(), uploadServerEntity);
		}
	}

	private void addDuankuVideoInfo() {
		// Sets the progress bar to -2 while the video details are registered.
		progressDialog.updateProgressBar(-2);
		NetParams params = new NetParams();
		params.setActionId(AddDuankuVideoInfo.ACTIONID);
		params.setActionUrl("http://mapi.ku6.com/dk/video/add");

		AddDuankuVideoInfo.param.put("uid",
				SharedPreference.getLoginUserInfo(SubmitVideoActivity.this)
						.getUid());
		AddDuankuVideoInfo.param.put("title", videoEntity.getTitle());
		AddDuankuVideoInfo.param.put("desc", description);
		AddDuankuVideoInfo.param.put("vtime",
				String.valueOf(videoEntity.getDuration()));
		AddDuankuVideoInfo.param.put("vid", uploadServerEntity.getVid());
		// thumbUrl may be null or empty here when the thumbnail was not uploaded; it is put in
		// unchanged, unlike the upload-server request, which removes the key.
		AddDuankuVideoInfo.param.put("pic", thumbUrl);
		AddDuankuVideoInfo.param.put("pri", privateSwitchView.isChecked() ? "1" : "0");
		String para = SharedPreferencesUtil.getStringSharedPreference(this,
				"activityid", "");
		// An empty stored activity id means none, and the key is removed from the shared map so an
		// id from an earlier request is not sent.
		if (!"".equals(para)) {
			AddDuankuVideoInfo.param.put("actid", para);
		} else {
			AddDuankuVideoInfo.param.remove("actid");
		}

		params.setParam(AddDuankuVideoInfo.param);
		requestNetData(params);
	}

	@Override
	public void callBack(int resultCode, int actionId, Object netData) {
		super.callBack(resultCode, actionId, netData);
		Ku6Log.e("netData", "netData == " + netData);
		// Each action id is one step of the upload chain, and each case starts the next step
		// unless the user cancelled.
		switch (actionId) {
		case GetVideoThumbPath.ACTIONID:
			if (!isCanceled) {
				// An empty response is recorded as a failure, but the chain goes on;
				// requestVideoThumbUpload then skips the image upload.
				if (null != netData && !"".equals(netData.toString())) {
					videoThumbPath = netData.toString();
				} else {
					getThumbPathFail();
				}
				Ku6Log.e("netData", "netData1111 == " + netData);
				requestVideoThumbUpload();
			}
			break;
		case GetUploadServer.ACTIONID:
			if (!isCanceled) {
				uploadServerEntity = (GetUploadServerEntity) netData;
				// A response without a server address ends the chain with a retry dialog instead
				// of starting the file upload.
				if (null != uploadServerEntity
						&& null != uploadServerEntity.getIP()
						&& !"".equals(uploadServerEntity.getIP())) {
					uploadFile(netData);
				} else {
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					requestUploadServerFail();
				}
			}
			break;
		case AddDuankuVideoInfo.ACTIONID:
			boolean addFailed = false;
			// Only a null response or an empty String counts as failed here. A body that is not
			// valid JSON, or has no "meta" object, raises a JSONException that is caught and
			// leaves addFailed false, so it counts as success.
			if (null == netData || "".equals(netData)) {
				addFailed = true;
				Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
						"event_addduankuvideoinfo_fail");
			} else {
				try {
					JSONObject json = new JSONObject(netData.toString());
					JSONObject meta = json.getJSONObject("meta");
					// A missing or null "err" counts as success; only a non-zero value marks a
					// failure.
					if (meta.has("err") && !meta.isNull("err")) {
						int err = meta.getInt("err");
						if (err != 0) {
							addFailed = true;
							Countly.sharedInstance(SubmitVideoActivity.this)
									.recordEvent("event_addduankuvideoinfo_fail");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (addFailed) {
				if (!isCanceled) {
					// A failed add offers the same retry as a failed file upload, so retrying
					// uploads the file again before repeating the add.
					progressDialog.dismiss();
					uploadFileFail();
				}
				break;
			}
			if (!isCanceled) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A stored activity id is used once: it is removed after a successful add and
				// recorded in the event name.
				String para = SharedPreferencesUtil
						.getStringSharedPreference(this, "activityid", "");
				if (!"".equals(para)) {
					SharedPreferencesUtil
							.removeKey(this, "activityid", null);
					Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
							"event_upload_avtivety_" + para);
				}
				isVideoFinished = true;
				Toast.makeText(this, "恭喜您上传成功,赶快分享给好友吧", Toast.LENGTH_LONG)
						.show();
				Tools.videoShare(this, videoEntity.getTitle(), videoUrl,
						SHARE_RESULT_CODE);
			}
			// The entity is updated and saved even if the user cancelled after the add request was
			// sent, so the local record still shows the upload as done.
			videoEntity.setUrl(videoUrl);
			videoEntity.setUploaded(1);
			videoEntity.setVid(uploadServerEntity.getVid());
			videoEntity.setIsPrivate(isPrivate);
			saveLocalVideoInfo();
			break;
		}

	}

	private void getThumbPathFail() {
		Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
				"event_upload_thumbpathfail");
	}

	private void thumbUploadFail() {
		Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
				"event_upload_thumbnail_fail");
	}

	private void requestUploadServerFail() {
		Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
				"event_upload_fail");
		Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
				"event_upload_videoinfo_fail");
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("分享提示");
		alert.setMessage("初始化失败,是否重试？");
		alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
						"event_upload_videoinfo_fail_retry");
				// Retry clears the cancel flag and starts again from requestUploadServer, keeping
				// the thumbnail result already stored in thumbUrl.
				isCanceled = false;
				try {
					if(!checkNetWork()){
						setNetWork(false);
					}else{
						requestUploadServer();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCanceled = true;
				dialog.dismiss();
			}
		});
		// The dialog is not shown while the activity is finishing, since showing it would need a
		// live window.
		if (null == this || isFinishing()) {
			return;
		}
		alert.show();
	}

	private void uploadFileFail() {
		Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
				"event_upload_fail");
		Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
				"event_upload_videofile_fail");
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("上传提示");
		alert.setMessage("上传失败,是否重试？");
		alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
						"event_upload_videofile_fail_retry",
						uploadServerEntity.getVid());
				isCanceled = false;
				if(!checkNetWork()){
					setNetWork(false);
				}else{
					// Retry reuses the server entity from the earlier response instead of asking
					// for a new upload server.
					uploadFile(uploadServerEntity);
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCanceled = true;
				dialog.dismiss();
			}
		});
		if (null == this || isFinishing()) {
			return;
		}
		alert.show();
	}

	private void cancelTask() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("温馨提示");
		alert.setMessage("取消分享?");
		// Confirming cancels the running tasks and closes the progress dialog; declining clears
		// the cancel flag and leaves the upload running.
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				cancelVideoShare();
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				isCanceled = false;
				dialog.dismiss();
			}
		});
		alert.show();
	}

	private void cancelVideoShare() {
		Countly.sharedInstance(SubmitVideoActivity.this).recordEvent(
				"btn_cancel_share");
		// The flag is set before the tasks are cancelled, so callbacks that still arrive from
		// either task start no further steps.
		isCanceled = true;
		if (null != imgAsyncTask) {
			// cancel(true) asks the tasks to stop and lets their worker threads be interrupted.
			imgAsyncTask.cancel(true);
		}
		if (null != upLoadAsyncTask) {
			upLoadAsyncTask.cancel(true);
		}
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void saveToPhotoDir() {
		// The initial capacity of 4 matches the four values put below.
		ContentValues values = new ContentValues(4);
		values.put(MediaStore.Video.Media.TITLE, this.videoEntity.getTitle());
		// DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
		values.put(MediaStore.Video.Media.DATE_ADDED,
				(int) (System.currentTimeMillis() / 1000));
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, videoEntity.getFilepath());
		ContentResolver resolver = getContentResolver();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		// The row points at the original video path, not the "_fs" copy made for upload.
		resolver.insert(uri, values);
		Uri pathUri = Uri.parse("file://" + this.videoEntity.getFilepath());
		// 注意，此处发送广播说明扫描 SD card file 更新相册
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pathUri));
	}

	/**
	 * Writes a fresh entity holding only the fields set here for the current id. As side effects
	 * it refreshes description and isPrivate from the screen, which later requests read.
	 */
	private void saveLocalVideoInfo() {
		DBOperatorInterface dbInterface = DBFactory.NewDbOperator(this);
		LocalVideoEntity entity = new LocalVideoEntity();
		entity.setId(this.videoEntity.getId());
		description = descriptionEditText.getText().toString();
		entity.setDesc(description);
		entity.setUploaded(videoEntity.getUploaded());
		this.isPrivate = privateSwitchView.isChecked() ? 1 : 0;
		entity.setIsPrivate(isPrivate);
		entity.setVid(videoEntity.getVid());
		entity.setUrl(videoEntity.getUrl());
		// The user id is read from the stored login info on every save, including saves made
		// before any login.
		entity.setUserid(SharedPreference.getLoginUserInfo(
				SubmitVideoActivity.this).getUid());
		dbInterface.updateVideo(entity);
		dbInterface.close();
	}

}
