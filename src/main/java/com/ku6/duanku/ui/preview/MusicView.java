/*
 * Builds a music picker: init inflates a container and adds one item per musicItems row, each with
 * an icon, a title and a click handler, highlighting the row saved under "musicIndex". A click
 * does nothing while the PreviewActivity's isLoading flag is set. Otherwise it sets the flag,
 * resets every icon, highlights its own, and asks the activity for local music, network music or a
 * bundled raw track according to the row's fourth value. Callers reach the inflated tree through
 * getRootView rather than by drawing this View.
 */
package com.ku6.duanku.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.util.SharedPreferencesUtil;

/**
 * 音乐选择视图
 */
public class MusicView extends View {

    // 日志类名
    private final String TAG = MusicView.class.getSimpleName();

    // 配置音乐信息ID
    private int[][] musicItems = {
             {R.drawable.bendi, R.drawable.bendi_01, R.string.preview_music_cd00, -1}, //-1本地默认音乐
            {R.drawable.wangluo, R.drawable.wangluo_01, R.string.preview_netmusic_cd00, -2}, //-2网络默认音乐 
            {R.drawable.cd01, R.drawable.cd01_big, R.string.preview_music_cd01, R.raw.music_0},
            {R.drawable.cd03, R.drawable.cd03_big, R.string.preview_music_cd02, R.raw.music_2},
            {R.drawable.cd07, R.drawable.cd07_big, R.string.preview_music_cd03, R.raw.music_6},
            {R.drawable.cd08, R.drawable.cd08_big, R.string.preview_music_cd04, R.raw.music_7},
            {R.drawable.cd06, R.drawable.cd06_big, R.string.preview_music_cd05, R.raw.music_5},
            {R.drawable.cd10, R.drawable.cd10_big, R.string.preview_music_cd06, R.raw.music_9},
            {R.drawable.cd05, R.drawable.cd05_big, R.string.preview_music_cd07, R.raw.music_4},
            {R.drawable.cd12, R.drawable.cd12_big, R.string.preview_music_cd08, R.raw.music_11},
            {R.drawable.cd04, R.drawable.cd04_big, R.string.preview_music_cd09, R.raw.music_3},
            {R.drawable.cd11, R.drawable.cd11_big, R.string.preview_music_cd10, R.raw.music_10},
            {R.drawable.cd02, R.drawable.cd02_big, R.string.preview_music_cd11, R.raw.music_1},
            {R.drawable.cd09, R.drawable.cd09_big, R.string.preview_music_cd12, R.raw.music_8},
            {R.drawable.cd13, R.drawable.cd13_big, R.string.preview_music_cd13, R.raw.music_12} };
    
    /**
     * The context must be a PreviewActivity: each constructor casts it, and the click handlers
     * call back into it.
     */
    private PreviewActivity mPreviewActivity;

    // 上下文
    private Context mCtx;

    // 布局信息转换器（获取View对象资源）
    private LayoutInflater mInflater;

    private LinearLayout rootLayout;

    private View rootView;
    
    /**
     * Row saved as selected under "musicIndex", defaulting to 1, the network default row. It is
     * used only to pick the initial highlight.
     */
    private int memoryIndex = 0;

    public MusicView(Context context) {
        super(context);
        mCtx = context;
        mPreviewActivity = (PreviewActivity) context;
        init();
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        mPreviewActivity = (PreviewActivity) context;
        init();
    }

    public MusicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        mPreviewActivity = (PreviewActivity) context;
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(mCtx);
        // Inflated without a parent, so it is not attached to this View; getRootView returns it.
        rootView = mInflater.inflate(R.layout.inc_preview_linkage, null);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.preview_rootLayout);
        memoryIndex = SharedPreferencesUtil.getIntSharedPreference(mCtx, "musicIndex", 1);
        // Rows are added in array order, so child i of rootLayout matches musicItems[i], which the
        // highlight loops depend on.
        for (int i = 0; i < musicItems.length; i++) {
            addSubView(i);
        }
    }

    /**
     * 获取主界面布局
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    private void addSubView(final int index) {
        View view = mInflater.inflate(R.layout.inc_preview_music2, null);
        rootLayout.addView(view);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.preview_music_layout);
        ViewGroup.MarginLayoutParams marginsParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on the left and 5 on the other sides.
        marginsParams.setMargins(10, 5, 5, 5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginsParams);
        layout.setLayoutParams(layoutParams);
        final ImageButton img = (ImageButton) view.findViewById(R.id.preview_music_img);
        // Column 1 holds the highlighted icon and column 0 the normal one.
        if (index == memoryIndex) {
            img.setImageResource(musicItems[index][1]);
        } else {
            img.setImageResource(musicItems[index][0]);
        }
        TextView title = (TextView) view.findViewById(R.id.preview_music_titles);
        title.setText(musicItems[index][2]);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's isLoading flag blocks further clicks while a switch is under way.
                // This listener sets the flag, and nothing in this view clears it.
                synchronized (this) {
					// 是否已经在切换中，防止频繁点击
                	if (mPreviewActivity.isLoading) {
						return;
					} else {
						mPreviewActivity.isLoading = true;
					}
				}
                // 全部取消高亮，再高亮当前项
                cancelSelectedHighlight(index);
                // cancelSelectedHighlight resets every row, this one included, so the highlight is
                // set again here.
                img.setImageResource(musicItems[index][1]);

                // Column 3 chooses the action: -1 means local music, -2 means network music, and
                // any other value is a raw resource ID played by the activity along with the row
                // index.
                if (musicItems[index][3] == -1) {
                    // 本地音乐
                    mPreviewActivity.choiceLocalMusic(index);
                } else if (musicItems[index][3] == -2) {
                    // 网络音乐
                    mPreviewActivity.choiceNetMusic(index);
                } else {
                    mPreviewActivity.previewReplayMusicByResID(musicItems[index][3], index);
                }

            }
        });
    }

    /**
     * Resets every row except index to its normal icon.
     */
    private void recursionCancelHighlight(int index) {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (i != index) {
                ImageButton img = (ImageButton) rootLayout.getChildAt(i).findViewById(R.id.preview_music_img);
                img.setImageResource(musicItems[i][0]);
            }
        }
    }

    private void cancelSelectedHighlight(int index) {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            ImageButton img = (ImageButton) rootLayout.getChildAt(i).findViewById(R.id.preview_music_img);
            img.setImageResource(musicItems[i][0]);
        }
    }

}
