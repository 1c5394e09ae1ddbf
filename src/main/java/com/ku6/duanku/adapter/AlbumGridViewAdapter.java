/*
 * Backs a grid of album images in which tapping toggles selection. A Vector<Boolean> holds each
 * position's flag, and a static list of UserSelectImage records the chosen images, capped by the
 * activity's mMaxImage. getView takes each micro thumbnail from the activity's shared BitmapCaches
 * map or MediaStore, stores it back in the cache, and shows overlay views for selected positions.
 * changeState flips one position, adds or removes the matching record, then tells the activity and
 * redraws. The selection list is static, so it is shared by every instance and lasts until
 * releaseSelectedImage empties it.
 */
package com.ku6.duanku.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.DBImageBean;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.ui.album.AlbumGridViewActivity;
import com.ku6.duanku.util.BitmapUtilities;
import com.ku6.duanku.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AlbumGridViewAdapter extends BaseAdapter {

	public static final String TAG = AlbumGridViewAdapter.class.getSimpleName();
	
	public static class MyGridViewHolder {
		public ImageView imageviewItem;
		public ImageView imageviewItemForbackground;
		public ImageView imageviewselector;
	}

	private AlbumGridViewActivity mContext = null;
	private LayoutInflater mLayoutInflater = null;

	private List<DBImageBean> mList = null;

	/**
	 * One flag per position in mList; getView and changeState index it directly, so its length
	 * must match the list.
	 */
	private Vector<Boolean> mImageSelected = null;

	/**
	 * Static, so selections made through one adapter are visible to any other instance.
	 */
	private static ArrayList<UserSelectImage> mSelectedImageList = new ArrayList<UserSelectImage>();

	public AlbumGridViewAdapter(AlbumGridViewActivity context,
			List<DBImageBean> list) {
		mImageSelected = new Vector<Boolean>();
		mContext = context;
		mList = list;

		// The vector was just created, so this always fills it with one false per item; a null
		// list throws here.
		if (mImageSelected.size() == 0) {
			for (int i = 0; i < mList.size(); i++) {
				mImageSelected.add(false);
			}
		}

		mLayoutInflater = LayoutInflater.from(context);
	}

	public Vector<Boolean> getmImageSelected() {
		return mImageSelected;
	}

	/**
	 * A replacement vector must have at least as many elements as mList, or elementAt throws while
	 * binding.
	 */
	public void setmImageSelected(Vector<Boolean> mImageSelected) {
		this.mImageSelected = mImageSelected;
	}

	/**
	 * Until a new vector is set, any later getView or changeState call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void releaseImageSelectedVector() {
		mImageSelected.removeAllElements();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyGridViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.ada_gridview_item,
					null);
			viewHolder.imageviewItem = (ImageView) convertView
					.findViewById(R.id.imageview_thumbnail);
			viewHolder.imageviewItemForbackground = (ImageView) convertView
					.findViewById(R.id.imageview_thumbnail_forebackground);

			viewHolder.imageviewselector = (ImageView) convertView
					.findViewById(R.id.imageview_thumbnail_selector);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}

		DBImageBean dbImageBean = mList.get(position);

		Bitmap bitmap = getBitmapByPath(dbImageBean);
		
		// Stores the thumbnail under its path whenever it differs from the cached one, so later
		// binds hit the cache; a null result is stored too.
		if (bitmap != AlbumGridViewActivity.BitmapCaches.get(dbImageBean
				.getPath())) {
			AlbumGridViewActivity.BitmapCaches.put(dbImageBean.getPath(), bitmap);
		}

		
		// Both branches set the visibility of both overlays, so a recycled cell never keeps the
		// previous item's selection state.
		if (mImageSelected.elementAt(position).booleanValue()) {

			viewHolder.imageviewItem.setImageBitmap(bitmap);
			viewHolder.imageviewItemForbackground.setVisibility(View.VISIBLE);
			viewHolder.imageviewselector.setVisibility(View.VISIBLE);

		} else {

			viewHolder.imageviewItem.setImageBitmap(bitmap);
			viewHolder.imageviewItemForbackground.setVisibility(View.GONE);
			viewHolder.imageviewselector.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void changeState(int position) {
		DBImageBean dbImageBean = mList.get(position);

		if (mImageSelected.elementAt(position).booleanValue()) {
			mImageSelected.setElementAt(false, position);
			deleteSelectedImageByPath(dbImageBean.getPath());
		}

		else {
			if (mImageSelected.elementAt(position).booleanValue()) {
				return;
			}

			// For example, with mMaxImage 9 and nine images already chosen, tapping an unselected
			// cell returns here without notifying the activity or redrawing.
			if (getSelectedImageNumber() >= mContext.mMaxImage) {
				return;
			}

			mImageSelected.setElementAt(true, position);

			// Read only the image bounds to get its dimensions
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dbImageBean.getPath(), options);
			// The decoded width and height become the recorded size, and the record also carries
			// the image id.
			UserSelectImage sib = new UserSelectImage(dbImageBean.getPath(),
					options.outWidth, options.outHeight);
			sib.setId(dbImageBean.getId());
			addSelectedImage(sib);
		}

		// Runs after the selection list is updated, so the activity sees the new count.
		mContext.changeColor();
		notifyDataSetChanged();
	}

	/**
	 * Checks the shared cache first and only falls back to a MediaStore micro thumbnail keyed by
	 * the image id; getView does the caching.
	 */
	private Bitmap getBitmapByPath(DBImageBean dbImageBean) {
		Bitmap bitmap = AlbumGridViewActivity.BitmapCaches.get(dbImageBean
				.getPath());
		if (null == bitmap) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					mContext.getContentResolver(), dbImageBean.getId().intValue(),
					MediaStore.Images.Thumbnails.MICRO_KIND, options);
		}
		
		return bitmap;
	}

	/**
	 * Decodes a 200x200-sampled bitmap off the UI thread and caches it by path. The weak reference
	 * lets a discarded ImageView be collected while the task runs.
	 */
	private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> {

		private String pathUrl = null;
		private int position = -1;
		private final WeakReference<ImageView> imageViewReference;

		public AsyncLoadImageTask(ImageView imageview) {
			imageViewReference = new WeakReference<ImageView>(imageview);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {

			position = params[0];
			pathUrl = mList.get(position).getPath();

			Bitmap bitmap = getBitmapFromUrl(pathUrl);

			LogUtil.w(TAG, "doInBackground getBitmapFromUrl:" + pathUrl);

			// Runs on the background thread while writing to the shared cache map.
			if (bitmap != AlbumGridViewActivity.BitmapCaches.get(mList.get(
					position).getPath())) {
				AlbumGridViewActivity.BitmapCaches.put(mList.get(position)
						.getPath(), bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap resultBitmap) {

			// A cancelled task's bitmap is discarded, so it never reaches the view.
			if (isCancelled()) {
				resultBitmap = null;
			}

			if ((imageViewReference != null) && resultBitmap != null) {
				final ImageView imageview = imageViewReference.get();
				final AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageview);

				// Applies the result only if the view's drawable still points to this task, so a
				// recycled view never shows an outdated image.
				if ((this == loadImageTask) && imageview != null) {
					if (mImageSelected.elementAt(position).booleanValue()) {
						imageview.setImageBitmap(resultBitmap);
						// Selected items get a green background, and unselected ones a white one.
						imageview.setBackgroundColor(Color.rgb(78, 200, 99));
					} else {
						imageview.setBackgroundColor(Color.WHITE);
						imageview.setImageBitmap(resultBitmap);
					}
				}
			}
		}
	}

	/**
	 * Transparent placeholder that links a view to its loading task through a weak reference,
	 * which lets getAsyncLoadImageTask find the task from the view.
	 */
	public static class LoadedDrawable extends ColorDrawable {
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

		public LoadedDrawable(AsyncLoadImageTask loadImageTask) {
			super(Color.TRANSPARENT);
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(
					loadImageTask);
		}

		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}
	}

	private Bitmap getBitmapFromUrl(String pathUrl) {
		Bitmap bitmap = AlbumGridViewActivity.BitmapCaches.get(pathUrl);

		if (null == bitmap) {
			bitmap = BitmapUtilities.decodeSampledBitmapFromFile(pathUrl, 200,
					200);
		}

		return bitmap;
	}

	/**
	 * Returns true when no task is attached or the attached task's path differs, in which case
	 * that task is cancelled. Returns false when the same path is already loading.
	 */
	private boolean cancelPotentialLoad(String url, ImageView imageview) {
		final AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageview);

		if (loadImageTask != null) {
			final String bitmapUrl = loadImageTask.pathUrl;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				loadImageTask.cancel(true);
			} else {
				return false;
			}
		}

		return true;
	}

	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageview) {
		if (imageview != null) {
			final Drawable drawable = imageview.getDrawable();

			if (drawable instanceof LoadedDrawable) {
				final LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoadImageTask();
			}
		}

		return null;
	}

	public ArrayList<UserSelectImage> getMselectedimagelist() {
		return mSelectedImageList;
	}

	public int getSelectedImageNumber() {
		return mSelectedImageList.size();
	}

	public void releaseSelectedImage() {
		// Removing the list's own elements from itself empties it.
		mSelectedImageList.removeAll(mSelectedImageList);
	}

	public void addSelectedImage(UserSelectImage userSelectImage) {
		mSelectedImageList.add(userSelectImage);
	}

	public void deleteSelectedImageByPath(String path) {
		Iterator<UserSelectImage> it = mSelectedImageList.iterator();
		while (it.hasNext()) {
			UserSelectImage userSelectImage = it.next();
			if (userSelectImage.getPath().equals(path)) {
				// The break right after remove keeps the iterator from advancing over a modified
				// list, which would throw ConcurrentModificationException.
				mSelectedImageList.remove(userSelectImage);
				break;
			}
		}
	}

	public void updateSelectedImage(UserSelectImage selectedImageBean) {
		for (UserSelectImage userSelectImage : mSelectedImageList) {
			if (userSelectImage.getPath().equals(selectedImageBean.getPath())) {
				break;
			}
		}
	}

	public void showSelectedImage() {
		// Logs each chosen image's path and recorded size.
		for (UserSelectImage userSelectImage : mSelectedImageList) {
			LogUtil.e(TAG, "Path:" + userSelectImage.getPath()
					+ "; width:" + userSelectImage.getWidth() + "; heigth:"
					+ userSelectImage.getHeight());
		}
	}
}
