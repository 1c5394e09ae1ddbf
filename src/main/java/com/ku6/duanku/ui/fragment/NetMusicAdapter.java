/*
 * Lists network songs with their name, singer and a download button, and shows each song's
 * download state from the DownloadManager. Each bind looks up the song's id in the manager, sets
 * the button icon from the entry's status and the bar from its byte counts, and wires the button
 * to the listener set through setOnClickListener. Rows show the manager's state only as of their
 * last bind, so callers must refresh the adapter to show new progress.
 */
package com.ku6.duanku.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ku6.client.entity.MusicInfoEntity;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;

import downloadlibrary.DownloadManager;
import downloadlibrary.entities.DownloadEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络音乐
 */
public class NetMusicAdapter extends BaseAdapter {
    DownloadManager mDownloadManager = null;
    /**
     * Shared by all rows, so this only holds the value from the most recently bound row.
     */
    private int progress = 0;
    /**
     * Filled directly by callers; the adapter uses this same list, so changes show after
     * notifyDataSetChanged.
     */
    public List<MusicInfoEntity> data = new ArrayList<MusicInfoEntity>();
    private final Context mcontext;
    private DownloadEntry mDownloadEntry;

    public NetMusicAdapter(Context mcontext) {
        Ku6Log.e("data", "data==" + data.size());
        this.mcontext = mcontext;
        // Download state for each row is looked up through this manager on every bind.
        mDownloadManager = DownloadManager.getInstance(mcontext);
    }

    /**
     * Only empties the list; the view updates after notifyDataSetChanged.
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
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are list positions, so they change whenever the list does.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;


        // A view is inflated only when none is recycled; the holder caches the four child views in
        // the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.rv_item_addmusic_searchresult, parent, false);
            holder.tv_authorname = (TextView) convertView.findViewById(R.id.tv_authorname);
            holder.tv_download_status = (Button) convertView.findViewById(R.id.tv_download_status);
            holder.tv_musicname = (TextView) convertView.findViewById(R.id.tv_musicname);
            holder.pbDownloading = (ProgressBar) convertView.findViewById(R.id.pb_downloading);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (data != null) {
            DownloadEntry mDownloadEntry;
            // The existence check takes the id as a String, while the query takes the id itself.
            if (mDownloadManager.containsDownloadEntry("" + data.get(position).getId())) {
                // Queried only when the manager reports an entry, so a missing id leaves null
                // here.
                mDownloadEntry = mDownloadManager.queryDownloadEntry(data.get(position).getId());
            } else
                mDownloadEntry = null;


            Ku6Log.e("", "downtest_mDownloadEntry==" + mDownloadEntry);
            // No entry shows the plain download icon.
            if (mDownloadEntry == null) {
                holder.tv_download_status.setBackgroundResource(R.mipmap.icon_download);
            } else {
                holder.tv_download_status.setBackgroundResource(getDownloadStatusImage(mDownloadEntry.getStatus()));

            }
            // A zero totalLength would make the percentage below divide by zero, so it is treated
            // like having no entry.
            if (mDownloadEntry == null||mDownloadEntry.totalLength == 0) {
                progress = 0;
                holder.pbDownloading.setVisibility(View.GONE);

                // Reset explicitly, because a recycled row may still hold the previous song's
                // progress.
                holder.pbDownloading.setProgress(0);

            } else {
                Ku6Log.e("", "mDownloadEntry.totalLength==" + mDownloadEntry.totalLength);
                // 100L makes the multiplication long before dividing. For example, 3,000,000 of
                // 12,000,000 bytes gives 25.
                progress = (int) (mDownloadEntry.currentLength * 100L / mDownloadEntry.totalLength);
                holder.pbDownloading.setVisibility(View.VISIBLE);
                // A finished download hides the bar even though its progress is still set.
                if (progress >= 100) {
                    holder.pbDownloading.setVisibility(View.GONE);
                }
                holder.pbDownloading.setProgress(progress);

            }
            Ku6Log.e("", "downtest_position==" + position);
            // Name and singer are set on every bind, because recycled rows carry the old text.
            holder.tv_musicname.setText(data.get(position).getName());
            holder.tv_authorname.setText(data.get(position).getSinger());
            Ku6Log.e("", "downtest_" + progress);

            // The click handler captures the entry as it was at bind time. It sends "download" for
            // an existing entry, or "newdownload" with the MusicInfoEntity.
            final DownloadEntry entry = mDownloadEntry;
            // Replaced on every bind, so a recycled button acts for its current row.
            holder.tv_download_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (entry != null) {
                        Ku6Log.e("", "onclik_download");
                        // setOnClickListener must have been called before any tap, because the
                        // listener is used here without a null check.
                        mOnClickListener.onClick(v, "download", entry);
                    } else {
                        Ku6Log.e("", "onclik_newdownload");
                        Ku6Log.e("", "position" + position);
                        // The song is read from data at tap time, using the position captured at
                        // bind time.
                        mOnClickListener.onClick(v, "newdownload", data.get(position));
                    }

                }
            });


        }

        return convertView;
    }


    /**
     * waiting, pause, error and cancel show the download icon, downloading shows pause, and
     * complete shows the check. An unknown status returns 0.
     */
    private int getDownloadStatusImage(DownloadEntry.DownloadStatus status) {
        int statusId = R.mipmap.icon_download;
        if (status == DownloadEntry.DownloadStatus.waiting) {
            statusId = R.mipmap.icon_download;
        } else if (status == DownloadEntry.DownloadStatus.downloading) {
            statusId = R.mipmap.icon_pause;
        } else if ((status == DownloadEntry.DownloadStatus.pause) || (status == DownloadEntry.DownloadStatus.error)) {
            statusId = R.mipmap.icon_download;
        } else if (status == DownloadEntry.DownloadStatus.cancel) {
            statusId = R.mipmap.icon_download;
        } else if (status == DownloadEntry.DownloadStatus.complete) {
            statusId = R.drawable.icon_check;
        } else {
            // The caller passes this straight to setBackgroundResource, where 0 removes the
            // background.
            statusId = 0;
        }
        return statusId;
    }

    /**
     * Receives button taps as a view, an action string, and either a DownloadEntry or a
     * MusicInfoEntity.
     */
    private UploadOnClickListener mOnClickListener;

    public void setOnClickListener(UploadOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Built once per inflated row and kept in its tag, so findViewById runs only on inflation.
     */
    static class ViewHolder {

        TextView tv_musicname; //歌曲名称
        TextView tv_authorname;

        Button tv_download_status;
        ProgressBar pbDownloading;

    }


}
