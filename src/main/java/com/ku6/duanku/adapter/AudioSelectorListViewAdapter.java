/*
 * Lists audio tracks from a private copy of the given list. Each row shows the title and "artist -
 * album", plus an add control that passes the row position to
 * AudioSelectorActivity.setActivityResult. Rows reuse their views through AudioSelectorHolder
 * tags.
 */
package com.ku6.duanku.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.AudioSelectorBean;
import com.ku6.duanku.ui.AudioSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioSelectorListViewAdapter extends BaseAdapter {
	   private AudioSelectorActivity mContext;
	   private LayoutInflater mInflater;
	   private List<AudioSelectorBean> mList;
	   
	   public AudioSelectorListViewAdapter(AudioSelectorActivity context, List<AudioSelectorBean> list) {
		  super();
		  mInflater = LayoutInflater.from(context);
		  mContext = context;
		  // The copy means later changes to the caller's list do not alter the rows; a null list
		  // throws here.
		  mList = new ArrayList<AudioSelectorBean>(list);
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

	   public View getView(final int position, View convertView, ViewGroup parent) {
		  AudioSelectorHolder holder;
		  if (convertView == null) {
			 
			 convertView = mInflater.inflate(R.layout.ada_audio_selector_listview_item, null);
			 holder = new AudioSelectorHolder();
			 holder.title = (TextView) convertView.findViewById(R.id.audio_title);
			 holder.artist = (TextView) convertView.findViewById(R.id.audio_artist);
			 holder.icon_add = (LinearLayout) convertView.findViewById(R.id.audio_icon_add);
			 convertView.setTag(holder);
		  } else {
			 // Get the holder back for fast access to the item views.
			 holder = (AudioSelectorHolder) convertView.getTag();
		  }
		 
		  holder.title.setText(mList.get(position).getTitle());
		  // For example, artist "A" and album "B" give "A - B".
		  holder.artist.setText(mList.get(position).getArtist() + " - " + mList.get(position).getAlbum());
		  
		  // A new listener is set on every bind, so a recycled row reports its current position
		  // rather than the one it was inflated for.
		  holder.icon_add.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			   mContext.setActivityResult(position);
			}
		});
		 

		  return convertView;
	   }

	   /**
	    * Holds the row views found at inflation, attached as the row's tag.
	    */
	   class AudioSelectorHolder {
		  TextView title;
		  TextView artist;
		  LinearLayout icon_add;
	   }
	}
