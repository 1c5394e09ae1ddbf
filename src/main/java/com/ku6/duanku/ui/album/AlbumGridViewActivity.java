/*
 * Photo picker screen: it loads a list of image records passed in the starting intent on a
 * background task, drops entries whose files no longer exist, and shows the rest in a grid where
 * taps toggle selection and a counter text follows the adapter's count. The "from" extra decides
 * where the finish button leads. From the home screen, a non-empty selection goes to
 * PreviewActivity as a serializable extra. From the adjust screen, the selection goes back to
 * AdjustActivity through its static processListMomentItem. The static BitmapCaches map is pruned
 * as the grid scrolls, so bitmaps far from the screen are recycled. Leaving through back or either
 * header button calls release(), which runs the adapter's release methods and empties mList.
 */
package com.ku6.duanku.ui.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.adapter.AlbumGridViewAdapter;
import com.ku6.duanku.bean.DBImageBean;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.ui.CountlyActivity;
import com.ku6.duanku.ui.adjust.AdjustActivity;
import com.ku6.duanku.ui.preview.PreviewActivity;
import com.ku6.duanku.util.Constants;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SDCardUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.util.WidgetUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

public class AlbumGridViewActivity extends CountlyActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	private static final String TAG = AlbumGridViewActivity.class
			.getSimpleName();

	private GridView gridview_test = null;
	private AlbumGridViewAdapter adapter = null;
	private TextView headerRightText = null;
	private LayoutInflater mInflater = null;
	private List<DBImageBean> mList = null;
	/**
	 * Static, so shared by every instance; entries are looked up and removed by DBImageBean path,
	 * and recycleBitmapCaches recycles each bitmap it takes out.
	 */
	public static Map<String, Bitmap> BitmapCaches = new HashMap<String, Bitmap>();

	private TextView textview_show_prompt;
	private TextView textview_show_max;
	/**
	 * Read from the "maximages" extra and 0 when absent; in the code here it only feeds the limit
	 * label.
	 */
	public int mMaxImage;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gridview_main);

		mInflater = LayoutInflater.from(this);
		setHeader();
		// Must be read before findViews(), which writes it into the label text.
		mMaxImage = getIntent().getIntExtra("maximages", 0);
		findViews();

		LoadAlbumTask my_task = new LoadAlbumTask();
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
		// this load run alongside other async tasks; older versions use execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(Void[]) null);
		} else {
			my_task.execute((Void[]) null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}

	@SuppressWarnings("unchecked")
	private List<DBImageBean> getParcelableArrayList(Intent intent, String key) {
		LogUtil.i(TAG, "getParcelableArrayList");
		List<DBImageBean> imageList = new ArrayList<DBImageBean>();
		Bundle bundle = intent.getExtras();
		bundle.setClassLoader(AlbumGridViewActivity.class.getClassLoader());
		imageList.addAll((List<DBImageBean>) bundle.getSerializable(key));
		LogUtil.i(TAG, "imageList.size = " + imageList.size());
		return imageList;
	}

	private void setHeader() {
		TextView headerLeftText = (TextView) findViewById(R.id.header_leftText);
		headerLeftText.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.btn_back));
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.header_left_layout);
		rl.setOnClickListener(this);

		TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
		headerMiddleText.setText(R.string.album_name);
		headerMiddleText.setTextColor(Color.parseColor(this
				.getString(R.color.grey)));

		headerRightText = (TextView) findViewById(R.id.header_rightText);
		headerRightText.setText(R.string.album_choice_finish);
		headerRightText.setTextColor(this.getResources().getColor(
				R.color.album_finish_gray));
		RelativeLayout rlRight = (RelativeLayout) findViewById(R.id.header_right_layout);
		rlRight.setOnClickListener(this);
	}

	/**
	 * Grays the finish text when nothing is selected and turns it green otherwise; it reads
	 * adapter, so it can only run after setAdapter.
	 */
	public void changeColor() {
		if (adapter.getSelectedImageNumber() == 0) {
			headerRightText.setTextColor(this.getResources().getColor(
					R.color.album_finish_gray));
		} else {
			headerRightText.setTextColor(this.getResources().getColor(
					R.color.green));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen, and only when launched from the home or
		// adjust screen; other origins do nothing here, and the event is never reported as
		// handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (this.getIntent().getIntExtra("from", 0) == Constants.FROM_HOMEACT_SIGN) {
				finish();
				release();
			} else if (this.getIntent().getIntExtra("from", 0) == Constants.FROM_ADJUST_GRIDVIEW_SIGN) {
				finish();
				release();
			} else {
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_layout:
			if (this.getIntent().getIntExtra("from", 0) == Constants.FROM_HOMEACT_SIGN) {
				finish();
				release();
			} else if (getIntent().getIntExtra("from", 0) == Constants.FROM_ADJUST_GRIDVIEW_SIGN) {
				finish();
				release();
			} else {
			}
			break;

		case R.id.header_right_layout:
			// Free space is checked first; a result of exactly 0 stops with a toast, and any
			// positive value goes on.
			long t = SDCardUtil.getAvailableSDCard();
			Ku6Log.e("", "t===============" + t);
			if (t == 0) {
				Toast.makeText(AlbumGridViewActivity.this, "存储空间不足",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (this.getIntent().getIntExtra("from", 0) == Constants.FROM_HOMEACT_SIGN) {
				// From the home screen at least one image is required; with none, a toast is shown
				// and the screen stays open.
				if (adapter.getSelectedImageNumber() == 0) {
					Toast.makeText(
							AlbumGridViewActivity.this,
							AlbumGridViewActivity.this
									.getString(R.string.adjust_del_image_info),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, PreviewActivity.class);
					// Copied into a new list before release() runs the adapter's release methods,
					// so the bundle holds its own list.
					List<UserSelectImage> selectedImages = new ArrayList<UserSelectImage>(
							adapter.getMselectedimagelist());
                    Countly.sharedInstance(this).recordEvent("btn_photoCount", selectedImages.size());
                    // Width >= height counts as horizontal, so the two event counts below add up
                    // to the selection size; each event is recorded only when its count is
                    // positive.
                    int horizontalPhotoCount = getHorizontalPhotoGraphCount(selectedImages);
                    LogUtil.i(TAG, "select image count:" + selectedImages.size() + "; 横照片:" + horizontalPhotoCount + "; 竖照片:" +  (selectedImages.size() - horizontalPhotoCount));
                    if (horizontalPhotoCount > 0) {
                        Countly.sharedInstance(this).recordEvent("btn_photoOrientationUp", horizontalPhotoCount);
                    }
                    if (selectedImages.size() - horizontalPhotoCount > 0) {
                        Countly.sharedInstance(this).recordEvent("btn_photoOrientationLeft", (selectedImages.size() - horizontalPhotoCount));
                    }

					Bundle bundle = new Bundle();
					// The list goes under the key TAG, and the same string is also sent as the
					// "tag" extra.
					bundle.putSerializable(TAG, (Serializable) selectedImages);
					intent.putExtras(bundle);
					intent.putExtra("tag", TAG);
					// A new slideshow: the project of an earlier one (still there once a video was
					// generated) gives way to these photos.
					try {
						MMProjectUtil.getInstance(this).clear();
					} catch (Exception e) {
						SharedPreferencesUtil.clearPreviewData(this);
					}
					// finish() and release() run before startActivity; the intent already carries
					// its own copy of the selection.
					finish();
					release();
					startActivity(intent);
				}
			} else if (getIntent().getIntExtra("from", 0) == Constants.FROM_ADJUST_GRIDVIEW_SIGN) {
				Intent intent = new Intent(this, AdjustActivity.class);
				// Defaults to 0 when the extra is missing. AdjustActivity gets the selection
				// through processListMomentItem rather than through the intent, and that call is
				// made before release().
				int mListViewItemPosition = getIntent().getIntExtra(
						"mListViewItemPosition", 0);

				AdjustActivity.processListMomentItem(mListViewItemPosition,
						adapter.getMselectedimagelist());

				finish();
				release();
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Counts images whose width is at least their height, so squares count as horizontal. Example:
	 * 400x300, 300x300 and 300x400 give 2.
	 */
	private int getHorizontalPhotoGraphCount(List<UserSelectImage> imageArray) {
		int count = 0;
		Iterator<UserSelectImage> iter = imageArray.iterator();
		while (iter.hasNext()) {
			UserSelectImage tmpImage = iter.next();
			if (tmpImage.getWidth() >= tmpImage.getHeight()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * The adapter's two release calls run first, then mList is emptied; adapter must already
	 * exist.
	 */
	private void release() {
		adapter.releaseImageSelectedVector();
		adapter.releaseSelectedImage();
		removeList();
	}

	private void findViews() {
		textview_show_prompt = (TextView) findViewById(R.id.textview_show_prompt);
		textview_show_max = (TextView) findViewById(R.id.textview_show_max);
		textview_show_max.setText("最多" + "" + mMaxImage + "张");
		gridview_test = (GridView) findViewById(R.id.gridview_test);
	}

	private void setAdapter() {
		adapter = new AlbumGridViewAdapter(this, mList);
		gridview_test.setAdapter(adapter);
		gridview_test.setOnScrollListener(this);
		// Each tap toggles that position in the adapter, then the counter text is rebuilt from the
		// adapter's new selected count.
		gridview_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				adapter.changeState(position);
				textview_show_prompt.setText("已选择"
						+ adapter.getSelectedImageNumber() + "张");
			}
		});
	}

	// 回收数据源中 [fromPosition, toPosition) 范围内图片的Bitmap资源
	private void recycleBitmapCaches(int fromPosition, int toPosition) {
		// For each position in the range, the bitmap cached under that image's path is removed
		// from the map and recycled unless it already is. Positions index mList, so toPosition
		// must not exceed its size.
		if (BitmapCaches.size() != 0) {
			Bitmap delBitmap = null;
			for (int del = fromPosition; del < toPosition; del++) {
				delBitmap = BitmapCaches.get(mList.get(del).getPath());
				if (delBitmap != null) {
					BitmapCaches.remove(mList.get(del).getPath());
					if (!delBitmap.isRecycled()) {
						// 回收
						delBitmap.recycle();
					}
				}
			}
		}
	}

	// 清除List集合中的数据
	private void removeList() {
		// Removing the list from itself empties it in place, like clear().
		mList.removeAll(mList);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only lists longer than three screens are pruned, leaving a band of three screens on each
		// side. Example: visibleItemCount 12, totalItemCount 100, firstVisibleItem 48. Since 48 >
		// 36, positions 0 to 11 are recycled. Since 100 - 48 - 12 = 40 > 36, positions 96 to 99
		// are recycled.
		if (totalItemCount > visibleItemCount * 3) {

			// 相对于当前屏幕之前的图片全部回收
			if (firstVisibleItem > visibleItemCount * 3) {
				recycleBitmapCaches(0, firstVisibleItem - visibleItemCount * 3);
			}
			// 相对于当前屏幕之后较远的图片全部回收
			if (totalItemCount - firstVisibleItem - visibleItemCount > visibleItemCount * 3) {
				// The band after the screen ends at firstVisibleItem + 4 screens: the visible
				// screen plus three more.
				recycleBitmapCaches(firstVisibleItem + visibleItemCount * 4,
						totalItemCount);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads and filters mList off the UI thread while a progress dialog is up, then builds the
	 * adapter on the UI thread.
	 */
	class LoadAlbumTask extends AsyncTask<Void, Void, Void> {

		Dialog mProgressDialog;

		public LoadAlbumTask() {
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = WidgetUtil.customProgressDialog(
					AlbumGridViewActivity.this, mInflater, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Intent intent = getIntent();
			mList = getParcelableArrayList(intent, "itemlist"); // 得到intent附带的数据

			// 去除不存在图片数据列表
			int n = mList.size();
			// Walks by index while removing: after a removal, i and n both drop, so the element
			// that slid into slot i is checked next and the loop stops at the new size. Example:
			// [a, b missing, c] removes b at i=1, then checks c at i=1.
			for (int i = 0; i < n; i++) {
				String path = mList.get(i).getPath();
				File f = new File(path);
				if (!f.exists()) {
					mList.remove(i);
					i--; 
					n--;
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter, grid listeners and selection exist only after this runs; onClick,
			// changeColor and release all use adapter.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			setAdapter();
		}
	}
}
