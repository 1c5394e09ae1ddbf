/*
 * Grid adapter for the images of one moment, that is one row of AdjustActivity's list. The
 * constructor takes that row's map, keeps its "imageArray" list and loads a MediaStore micro
 * thumbnail for each entry with a path into a static cache keyed by path. An entry with a null
 * path is the "add" slot. Clicking it opens AlbumChoiceActivity with the row position and how many
 * more images may be chosen. Delete removes one image or the whole row, depending on counts
 * reported by AdjustActivity.
 */
package com.ku6.duanku.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.ui.adjust.AdjustActivity;
import com.ku6.duanku.ui.album.AlbumChoiceActivity;
import com.ku6.duanku.util.Constants;
import com.ku6.duanku.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

/**
 * 调序GridView适配器
 */
@SuppressWarnings("unused")
public class AdjustGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private AdjustActivity mContext;
	
	private List<UserSelectImage> imageArray;
	
	private HashMap<String, Object> mList;
	
	private int mListViewItemPosition; // ListView item下标
	
	/**
	 * Static, so it is shared by every grid adapter and lives until recycleBitmap clears it. Each
	 * construction overwrites entries for the same path.
	 */
	private static  Map<String, Bitmap> mAdjustGridViewBitmapCaches = new HashMap<String, Bitmap>(); // 缩略图缓存，按图片路径索引
	
	public AdjustGridViewAdapter(AdjustActivity cxt, int position, List<HashMap<String, Object>> listMap) {
		this.mInflater = LayoutInflater.from(cxt);
		this.mContext = cxt;
		this.mListViewItemPosition = position;
		mList = listMap.get(position);
		// This is the same list object held in the activity's row map, so remove and add below
		// change AdjustActivity's data directly.
		imageArray = (List<UserSelectImage>)mList.get("imageArray");
		for (int i = 0; i < imageArray.size(); i++) {
			if (imageArray.get(i).getPath() != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The thumbnail is looked up by the image's MediaStore id, not by its path.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
						imageArray.get(i).getId().intValue(), 
			            MediaStore.Images.Thumbnails.MICRO_KIND,    // 微型缩略图
			            options);   
				mAdjustGridViewBitmapCaches.put(imageArray.get(i).getPath(), bitmap);
			}
		}
	}
	
	/**
	 * 退出时回收图片
	 * */
	public static void recycleBitmap() {
		// Recycles every cached bitmap that is not null and not yet recycled, then empties the
		// cache. It must run only once no view still draws these bitmaps, since drawing a recycled
		// Bitmap throws.
		if (mAdjustGridViewBitmapCaches.size() != 0) {
			for (String key : mAdjustGridViewBitmapCaches.keySet()) {
				Bitmap delBitmap = mAdjustGridViewBitmapCaches.get(key);
				if (delBitmap != null && !delBitmap.isRecycled()) {
					delBitmap.recycle();
				}
			}
			mAdjustGridViewBitmapCaches.clear();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AdjustGridViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ada_adjust_gridview_item, null);
			holder = new AdjustGridViewHolder();
			holder.del = (ImageView) convertView.findViewById(R.id.adjust_gridview_item_del);
			holder.add = (ImageView) convertView.findViewById(R.id.adjust_gridview_item_add);
			convertView.setTag(holder);
		} else {
			holder = (AdjustGridViewHolder) convertView.getTag();
		}
		// 设置holder
		if (!StringUtil.isNotNull(imageArray.get(position).getPath())) {
			holder.add.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_add02));
			if (mContext.getListMomentValidCountItem(mListViewItemPosition) >= 1) {
				holder.del.setVisibility(View.GONE);
			} else {
				holder.del.setVisibility(View.VISIBLE);
			}
		} else {
			// A path missing from the cache yields null, which leaves the cell without an image.
			holder.add.setImageBitmap(mAdjustGridViewBitmapCaches.get(imageArray.get(position).getPath()));
			holder.del.setVisibility(View.VISIBLE);
		}
		// 设置Listener
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isNotNull(imageArray.get(position).getPath())) { // 只有没图片才可点击
					
					Countly.sharedInstance(mContext).recordEvent("btn_order_add",1);
					
					// GridView中添加按钮的监听
					// 该项最多还可选择的图片数
					int canChooseImage = mContext.getItemMaxCountCanChooseImage(mListViewItemPosition);
					// A remaining capacity of 0 means the row is full, so only a toast is shown.
					if ( canChooseImage == 0 ) {
						Toast.makeText(mContext,mContext.getString(R.string.adjust_add_image_info),Toast.LENGTH_SHORT).show();
					} else {
						// 跳转到相册选择图片
						Intent intent = new Intent(mContext, AlbumChoiceActivity.class);
				    	intent.putExtra("from", Constants.FROM_ADJUST_GRIDVIEW_SIGN);
				    	intent.putExtra("mListViewItemPosition", mListViewItemPosition);
				    	intent.putExtra("maximages", canChooseImage);
				    	// 关掉当前Activity
				    	mContext.finish();
				    	mContext.startActivity(intent);
					}
				}
			}
		});
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Countly.sharedInstance(mContext).recordEvent("btn_order_delete",1);
				// GridView中删除按钮的监听
				if (StringUtil.isNotNull(imageArray.get(position).getPath())) {
					// 如果有图存在
					if (mContext.getListMomentValidCount() > 1) {
						// ListView中有超过1个item项存在（动态）
						if (mContext.getListMomentValidCountItem(mListViewItemPosition) == 1) {
							// 那么就删除某个动态（移除该项）（只剩下最后一个元素，并且有图，删除后，该动态里图片个数变为0，删除即是删除该项）
							mContext.removeListViewItem(mListViewItemPosition);
						} else {
							// 否则直接移除该图
							imageArray.remove(position);
							// If the activity reports 5 valid images after the removal, a
							// null-path placeholder is appended so the grid shows an add cell
							// again.
							if (mContext.getListMomentValidCountItem(mListViewItemPosition) == 5) {
								UserSelectImage user = new UserSelectImage(null);
								imageArray.add(user);
							}
							// A removal shifts later images down, so the grid is redrawn to rebind
							// positions captured by the click listeners.
							notifyDataSetChanged();
						}
					} else { 
						// ListView中只有1个item项存在（最少保留一个）
						if (mContext.getListMomentValidCountItem(mListViewItemPosition) == 1) {
							// 如果该动态中只剩下最后一个元素，并且有图，那么不允许删除
							Toast.makeText(mContext,mContext.getString(R.string.adjust_del_image_info),Toast.LENGTH_SHORT).show();
						} else {							
							// 否则直接删除(移除此项)
							mContext.removeListViewItem(mListViewItemPosition);
						}
					}
				} else {
					// 如果没有图存在
					if (mContext.getListMomentValidCountItem(mListViewItemPosition) == 0) {
						// 如果该动态中未添加1张图时,此时删除按钮才能被点击,删除即是删除此项
						mContext.removeListViewItem(mListViewItemPosition);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// The count includes the placeholder entry when one is present.
		return imageArray.size();
	}

	@Override
	public Object getItem(int position) {
		return imageArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
