/*
 * Backs a list of download entries from which one track is picked. Each row shows the entry's name
 * and author, plus a check button that is marked when the entry's url equals the selected url held
 * in the application object. Tapping the button passes the entry to the registered
 * UploadOnClickListener and then stores the entry's url as the new selection. Long-pressing the
 * row passes its position and entry. Callers fill the public data list themselves and must
 * register a listener with setOnClickListener before any row is tapped or long-pressed.
 */
package com.ku6.duanku.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.common.MyApplication;

import downloadlibrary.DownloadManager;
import downloadlibrary.entities.DownloadEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的音乐
 */
public class MyMusicAdapter extends BaseAdapter {
    DownloadManager mDownloadManager = null;
    private int progress = 0;
    /**
     * Public so that callers can add entries directly. This adapter never replaces this list
     * object; it only reads it and clears it.
     */
    public List<DownloadEntry> data = new ArrayList<DownloadEntry>();
    private final Context mcontext;
    MyApplication application;


    public MyMusicAdapter(Context mcontext) {
        Ku6Log.e("data", "data==" + data.size());
        this.mcontext = mcontext;
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the caller must trigger the
     * refresh.
     */
    public void clear() {
        data.clear();
    }

    @Override
    public int getCount() {
        Ku6Log.e("dd", "getcount==" + data.size());
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they change whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;


        // View-holder pattern: the row is inflated and its views looked up only once, then cached
        // in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.rv_item_addmusic_result, parent, false);
            holder.tv_authorname = (TextView) convertView.findViewById(R.id.tv_authorname);
            holder.tv_download_status = (Button) convertView.findViewById(R.id.tv_download_status);
            holder.tv_musicname = (TextView) convertView.findViewById(R.id.tv_musicname);
            holder.pbDownloading = (ProgressBar) convertView.findViewById(R.id.pb_downloading);
            holder.listitem = (LinearLayout) convertView.findViewById(R.id.list_item);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (data != null) {

            holder.tv_musicname.setText(data.get(position).getName());
            holder.tv_authorname.setText(data.get(position).getAuthorname());
            Ku6Log.e("", "downtest_" + progress);

            // Stored in a field because the click listeners created below read and update the
            // selection through it.
            application = (MyApplication) mcontext.getApplicationContext();
            Ku6Log.e("application", "application=====" + application.getSelecturl());
            // The row is checked when the selected url equals this entry's
            // url. Both branches set a background, so a recycled row never keeps the previous
            // row's icon.
            if (application.getSelecturl().equals(data.get(position).url)) {
                holder.tv_download_status.setBackgroundResource(R.drawable.icon_check);
            } else {
                holder.tv_download_status.setBackgroundResource(R.drawable.icon_check_0);
            }
            // A new listener is set on every bind, so a recycled row reports its current position
            // and not the one it was first inflated for.
            holder.tv_download_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener runs before the selection changes, so getSelecturl inside the
                    // callback still returns the previous url. Row icons only change on the next
                    // getView.
                    mOnClickListener.onClick(v, "", data.get(position));
                    application.setSelecturl(data.get(position).url);

                }
            });
            holder.listitem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnClickListener.onItemLongClick(v, position, data.get(position));
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });


        }

        return convertView;
    }


    /**
     * Maps flag 0 to the unchecked icon and flag 1 to the checked icon; any other value gives 0,
     * which means no resource.
     */
    private int getDownloadStatusImage(int flag) {

        if (flag == 0) {

            return R.drawable.icon_check_0;
        } else if (flag == 1) {
            return R.drawable.icon_check;
        }
        return 0;
    }

    /**
     * A single listener shared by all rows.
     */
    private UploadOnClickListener mOnClickListener;

    public void setOnClickListener(UploadOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    static class ViewHolder {

        LinearLayout listitem;
        TextView tv_musicname; //歌曲名称
        TextView tv_authorname;

        Button tv_download_status;
        ProgressBar pbDownloading;

    }


}
