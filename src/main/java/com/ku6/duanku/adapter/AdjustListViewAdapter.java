/*
 * List adapter where each row is one moment map holding "imageArray" and "subtitleArray". Each row
 * gets a nested GridView driven by a new AdjustGridViewAdapter over the same list, plus a subtitle
 * EditText. Edits are limited by their GBK byte length and sent back through
 * AdjustActivity.addSubtitleByPosition. removeItem and addBlankItem change the shared list and
 * refresh the view. Rows are inflated fresh on every getView, so each redraw also rebuilds the
 * grid adapter and reloads its thumbnails.
 */
package com.ku6.duanku.adapter;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.ui.adjust.AdjustActivity;
import com.ku6.duanku.util.Constants;
import com.ku6.duanku.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 调序ListView适配器
 */
@SuppressWarnings("unused")
public class AdjustListViewAdapter extends BaseAdapter {
	private static final String TAG = AdjustListViewAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private AdjustActivity mContext;
	private List<HashMap<String, Object>> mListMoments;
	
	/**
	 * Set to the touched row's position on every touch-up in a subtitle field.
	 */
	int index = 0; // 焦点EditText的位置
	
	public AdjustListViewAdapter(AdjustActivity cxt, List<HashMap<String, Object>> list) {
		this.mInflater = LayoutInflater.from(cxt);
		this.mContext = cxt;
		this.mListMoments = list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new row whose holder and listeners are
		// bound to this position.
		final View view = mInflater.inflate(R.layout.ada_adjust_listview_item, null);
		
		// 初始化单项ListView
		final AdjustListViewHolder holder = new AdjustListViewHolder();
		holder.gridView = (GridView) view.findViewById(R.id.adjust_listview_gridview);
		holder.editText = (EditText) view.findViewById(R.id.adjust_listview_item_edit);
		holder.mIconClear = mContext.getResources().getDrawable(R.drawable.subject_delete);
		view.setTag(holder);
		
		holder.editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean showClear = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					index = position;
					int curX = (int) event.getX();
					// 点击右侧清除图标时清空文字
					if (curX > v.getWidth() - 40 && !TextUtils.isEmpty(holder.editText.getText())) {
						holder.editText.setText("");
						int cacheInputType = holder.editText.getInputType(); // backup the input type
						holder.editText.setInputType(InputType.TYPE_NULL); // disable soft input
						holder.editText.onTouchEvent(event); // call native handler
						holder.editText.setInputType(cacheInputType); // restore input type
						holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						showClear = true;
					}
					break;
				}
				// Returns true only when the clear tap was handled, so ordinary touches still
				// reach the EditText.
				return showClear;
			}
		});
		
		// 初始化GridView项目
		HashMap<String, Object> map = mListMoments.get(position);
		List<UserSelectImage> imageArray = (List<UserSelectImage>) map.get("imageArray");
		if (imageArray.size() < Constants.MAX_ITEM_CAN_CHOOSE_IMAGE) {
			// If the row has fewer images than the maximum and its last entry has a path, a null
			// placeholder is appended for the add cell. Once the last entry is null, later redraws
			// append nothing. The list must not be empty, or get(-1) throws.
			if (imageArray.get(imageArray.size() - 1).getPath() != null) {
				UserSelectImage usi = new UserSelectImage(null);
				imageArray.add(usi);
			}
		}
		// 将imageArray传入AdjustGridViewAdapter(构造函数带参)
		final AdjustGridViewAdapter adjustGridViewAdapter = new AdjustGridViewAdapter(mContext, position, mListMoments);
		holder.gridView.setAdapter(adjustGridViewAdapter);
		
		// 初始化EditText
		List<String> subtitleArray = (List<String>) map.get("subtitleArray");
		// Only the first subtitle is used, and a null or empty one shows the hint instead.
		if (StringUtil.isNotNull(subtitleArray)) {
			for (String str : subtitleArray) {
				// 只取第一个字幕
				if (StringUtil.isNotNull(str)) {
					holder.editText.setText(str);
				} else {
					holder.editText.setHint(mContext.getResources().getString(R.string.adjust_listview_edittext));
				}
				break;
			}
		}
		
		// EditText字数限制
		holder.editText.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
			
				@Override
				public void afterTextChanged(Editable s) {
					if ("".equals(holder.editText.getText().toString())) {
						holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					} else {
						holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, holder.mIconClear, null);
							int nMaxLength = 0;
							boolean nOverMaxLength = false;
							int nSelStart = holder.editText.getSelectionStart();
							int nSelEnd = holder.editText.getSelectionEnd();
							try {
								// Length is counted in GBK bytes, so a Chinese character counts 2
								// and an ASCII character 1 against MAX_BYTE_CAN_INPUT_SUBTITLE.
								nMaxLength = s.toString().getBytes("GBK").length; // 计算字符集长度
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (nMaxLength > Constants.MAX_BYTE_CAN_INPUT_SUBTITLE.intValue()) {
								nOverMaxLength = true;
							}
							if (nOverMaxLength) {
								Toast.makeText(mContext, mContext.getString(R.string.adjust_subtitle_image_info),
										Toast.LENGTH_SHORT).show();
								// Removes the character just before the cursor, usually the one
								// just typed. The deletion changes the text again, so this watcher
								// runs again on the shorter text.
								s.delete(nSelStart - 1, nSelEnd);
								holder.editText.setTextKeepState(s);
							}
						}
						// Every change, including clearing to an empty string, is sent to the
						// activity for this row.
						mContext.addSubtitleByPosition(position, s.toString());
					}
			
			});
		return view;
	}
	
	@Override
	public int getCount() {
		return mListMoments.size();
	}

	@Override
	public Object getItem(int position) {
		return mListMoments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 移除某个项并刷新列表
	 * */
	public void removeItem(int position) {
		// The position must be in range. Later rows move up one, and the refresh rebinds their
		// listeners to the new positions.
		mListMoments.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * 在顶部插入一个空项目 addBlankItem
	 * */
	public void addBlankItem() {
		// The new moment has one null-path placeholder image and one null subtitle, so its grid
		// shows only an add cell and its field shows the hint.
		HashMap<String, Object> addMap = new HashMap<String, Object>();
		
		// 添加imageArray放置空图片
		List<UserSelectImage> imageArray = new ArrayList<UserSelectImage>();
		UserSelectImage user = new UserSelectImage(null);
		imageArray.add(user);
		addMap.put("imageArray", imageArray);
		
		// 添加字幕subtitleArray放置空字幕
		List<String> subtitleArray = new ArrayList<String>();
		subtitleArray.add(null);
		addMap.put("subtitleArray", subtitleArray);
		
		// Inserting at index 0 shifts every existing row's position up by one.
		mListMoments.add(0, addMap);
		this.notifyDataSetChanged();
	}
	
}
