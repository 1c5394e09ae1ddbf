/*
 * Builds the list of theme cards for the preview screen. Each row of themeItems is inflated into a
 * card inside rootLayout, and the card matching the saved "themeIndex" preference starts with its
 * large image. The view draws nothing itself; callers get the inflated tree through getRootView. A
 * tap is ignored while the hosting PreviewActivity reports isLoading. Otherwise the tap raises
 * that flag, shows the activity's layerMask, swaps the highlight and passes the theme's JSON file
 * name, music resource and row position to choiceTheme.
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

public class ThemeView extends View {
	private final String TAG = ThemeView.class.getSimpleName();

	private static final int INDEX_111 = 111;//随机
	private static final int INDEX_112 = 112;//家庭
	private static final int INDEX_113 = 113;//旅行
	private static final int INDEX_114 = 114;//聚会
	private static final int INDEX_115 = 115;//爱情
	private static final int INDEX_116 = 116;//朋友
	private static final int INDEX_117 = 117;//宝宝
	private static final int INDEX_118 = 118;//节日
	private static final int INDEX_119 = 119;//婚礼
	private static final int INDEX_120 = 120;//春天


	private Context mCtx;
	private PreviewActivity mPreviewActivity;
	private LayoutInflater mInflater;
	private View rootView;
	private LinearLayout rootLayout;

	/**
	 * One row per card, in display order: [0] normal image, [1] highlighted image, [2] title text,
	 * [3] theme id passed to getThemeFileName, [4] raw music resource. A row's position equals its
	 * card's child position in rootLayout, and both the highlight reset and the saved index depend
	 * on that.
	 */
	private int[][] themeItems = {
			{R.drawable.theme_0, R.drawable.theme_0_big, R.string.preview_theme_default, INDEX_111, R.raw.music_0},//无主题
			{R.drawable.theme_9, R.drawable.theme_9_big, R.string.preview_theme_spring, INDEX_120, R.raw.music_9},//春天
			{R.drawable.theme_8, R.drawable.theme_8_big, R.string.preview_theme_wedding, INDEX_119, R.raw.music_11},//婚礼
			{R.drawable.theme_7, R.drawable.theme_7_big, R.string.preview_theme_festival, INDEX_118, R.raw.music_12},//节日
			{R.drawable.theme_6, R.drawable.theme_6_big, R.string.preview_theme_travel, INDEX_113, R.raw.music_6},//旅行
			{R.drawable.theme_1, R.drawable.theme_1_big, R.string.preview_theme_bady, INDEX_117, R.raw.music_1},//宝宝
			{R.drawable.theme_5, R.drawable.theme_5_big, R.string.preview_theme_party, INDEX_114, R.raw.music_5},//聚会
			{R.drawable.theme_4, R.drawable.theme_4_big, R.string.preview_theme_love, INDEX_115, R.raw.music_4},//爱情
			{R.drawable.theme_3, R.drawable.theme_3_big, R.string.preview_theme_friends, INDEX_116, R.raw.music_3},//朋友
			{R.drawable.theme_2, R.drawable.theme_2_big, R.string.preview_theme_family, INDEX_112, R.raw.music_2},//家庭
	};

	/**
	 * Row position (not theme id) of the card that starts highlighted. It is read once in init
	 * from the "themeIndex" preference and is 0 if absent, so the first row is highlighted by
	 * default. A stored value outside 0 to 9 highlights no card.
	 */
	private int memoryIndex = 0;

	public ThemeView(Context context) {
		super(context);
		mCtx = context;
		// The cast requires the context to be a PreviewActivity; any other context throws
		// ClassCastException during construction.
		mPreviewActivity = (PreviewActivity) context;
		init();
	}

	public ThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		mPreviewActivity = (PreviewActivity) context;
		init();
	}

	public ThemeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
		mPreviewActivity = (PreviewActivity) context;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mCtx);
		rootView = mInflater.inflate(R.layout.inc_preview_linkage, null);
		rootLayout = (LinearLayout) rootView.findViewById(R.id.preview_rootLayout);
		// Read before the loop so that addSubView can compare each row position against it.
		memoryIndex = SharedPreferencesUtil.getIntSharedPreference(mCtx, "themeIndex", 0);
		for (int i = 0; i < themeItems.length; i++) {
			addSubView(i);
		}
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Inflates one card for the given row and appends it to rootLayout, so child position matches
	 * row position. It then sets the card's image and title and wires its click.
	 */
	private void addSubView(final int index) {
		View view = mInflater.inflate(R.layout.inc_preview_theme2, null);
		rootLayout.addView(view);

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.preview_theme_layout);
		ViewGroup.MarginLayoutParams marginsParams = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels: 10 on the left, 5 on the other sides.
		marginsParams.setMargins(10, 5, 5, 5);
		layout.setLayoutParams(new LinearLayout.LayoutParams(marginsParams));

		final ImageButton img = (ImageButton) view.findViewById(R.id.preview_theme_img);
		if (index == memoryIndex) {
			img.setImageResource(themeItems[index][1]);
		} else {
			img.setImageResource(themeItems[index][0]);
		}
		TextView title = (TextView) view.findViewById(R.id.preview_theme_titles);
		title.setText(themeItems[index][2]);

		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check and set happen together: a tap while isLoading is true returns at once.
				// Otherwise the flag is raised before any other work, so further taps are dropped.
				synchronized (this) {
					if (mPreviewActivity.isLoading) return;
					else mPreviewActivity.isLoading = true;
				}
				mPreviewActivity.layerMask.setVisibility(View.VISIBLE);
				// Resets every card to its normal image, including this one; the next line then
				// raises only the tapped card, so one card ends up highlighted.
				cancelSelectedHighlight(index);

				img.setImageResource(themeItems[index][1]);
				// Example: tapping row 1 passes "spring.json" (id 120), the music_9 resource and
				// position 1.
				mPreviewActivity.choiceTheme(getThemeFileName(themeItems[index][3]), themeItems[index][4], index);
			}
		});
	}

	private void recursionCancelHighlight(int index) {
		for (int i = 0; i < rootLayout.getChildCount(); i++) {
			if (i != index) {
				ImageButton img = (ImageButton) rootLayout.getChildAt(i).findViewById(R.id.preview_theme_img);
				img.setImageResource(themeItems[i][0]);
			}
		}
	}

	/**
	 * Resets every child whatever index is passed. Each child i from 0 to getChildCount()-1 gets
	 * themeItems[i][0], so this relies on child i having been built from row i.
	 */
	private void cancelSelectedHighlight(int index) {
		for (int i = 0; i < rootLayout.getChildCount(); i++) {
			ImageButton img = (ImageButton) rootLayout.getChildAt(i).findViewById(R.id.preview_theme_img);
			img.setImageResource(themeItems[i][0]);
		}
	}

	/**
	 * Maps a theme id from column 3 (111 to 120) to its JSON file name; any other value falls to
	 * default and returns null.
	 */
	private String getThemeFileName(int index) {
		String name = null;
		switch (index) {
		case INDEX_111:
			name = "random.json";
			break;
		case INDEX_112:
			name = "family.json";
			break;
		case INDEX_113:
			name = "travel.json";
			break;
		case INDEX_114:
			name = "party.json";
			break;
		case INDEX_115:
			name = "love.json";
			break;
		case INDEX_116:
			name = "friends.json";
			break;
		case INDEX_117:
			name = "baby.json";
			break;
		case INDEX_118:
			name = "festival.json";
			break;
		case INDEX_119:
			name = "wedding.json";
			break;
		case INDEX_120:
			name = "spring.json";
			break;
		default:
			break;
		}
		return name;
	}
}
