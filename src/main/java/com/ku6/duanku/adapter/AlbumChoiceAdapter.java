/*
 * Shows one row per album path, with the folder's last path segment, its image count, a micro
 * thumbnail and a shared arrow icon. The constructor copies the paths and fetches one thumbnail
 * per index, using the image id the owning activity reports for that same index. The activity's
 * id, path and size lookups must therefore line up by position with the path list. getView reuses
 * row views through AlbumChoiceHolder tags and reads the thumbnail list at the same position as
 * the path list.
 */
package com.ku6.duanku.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.ui.album.AlbumChoiceActivity;
import com.ku6.duanku.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumChoiceAdapter extends BaseAdapter {
	private AlbumChoiceActivity mContext;
	private LayoutInflater mInflater;
	private List<String> mList; // path
	private List<Bitmap> mBitmapList;

	private Bitmap mIconSelect;

	public AlbumChoiceAdapter(AlbumChoiceActivity cxt, List<String> list) {
		this.mInflater = LayoutInflater.from(cxt);
		this.mContext = cxt;
		mList = new ArrayList<String>();
		mBitmapList = new ArrayList<Bitmap>();
		// Builds mList and mBitmapList together, so index i in one matches index i in the other;
		// getView relies on this pairing.
		filterList(list);
		// Decoded once and shared by every row, rather than decoded again on each bind.
		mIconSelect = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.two_setting_btn_arrow);
	}

	/**
	 * A null list adds nothing, so the adapter reports zero rows.
	 */
	private void filterList(List<String> list) {

		if (null != list) {

			if (mList.size() > 0) {
				mList.clear();
			}

			for (int i = 0; i < list.size(); i++) {
				mList.add(list.get(i));
				Ku6Log.e("albumchoiceadapter",
						" mContext.getAlbumReceImageId(i)= "
								+ mContext.getAlbumReceImageId(i)
								+ "mContext.getAlbumReceImagePath(i)=="
								+ mContext.getAlbumReceImagePath(i));
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Any null thumbnail is stored as is, and that row then shows no image.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						mContext.getContentResolver(), mContext
								.getAlbumReceImageId(i).intValue(), MediaStore.Images.Thumbnails.MICRO_KIND,
						options);
				Ku6Log.e("albumchoiceadapter", " mContext.bitmap= " + bitmap);
				mBitmapList.add(bitmap);
			}
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		AlbumChoiceHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.ada_album_list_item, null);
			holder = new AlbumChoiceHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.icon_select = (ImageView) convertView
					.findViewById(R.id.icon_select);

			convertView.setTag(holder);

		}

		else {
			holder = (AlbumChoiceHolder) convertView.getTag();
		}

		String path = mList.get(position);
		String albumName = getAlbumName(path);

		// For example, path "/sdcard/DCIM/Camera" with an album size of 12 gives "Camera(12)".
		String text = albumName + "(" + mContext.getAlbumSize(position) + ")";

		holder.text.setText(text);
		holder.icon.setImageBitmap(mBitmapList.get(position));
		holder.icon_select.setImageBitmap(mIconSelect);

		return convertView;
	}

	/**
	 * Returns null for paths StringUtil rejects; a path with no separator gives lastIndexOf -1, so
	 * substring(0) returns the whole string.
	 */
	private String getAlbumName(String imagePath) {
		String albumName = null;
		if (StringUtil.isNotNull(imagePath)) {
			albumName = imagePath.substring(imagePath
					.lastIndexOf(File.separator) + 1);
		}
		return albumName;
	}

}
