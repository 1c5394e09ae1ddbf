// Stands in for the design library's TabLayout (com.android.support:design, which does not load here
// without its R classes and an AppCompat theme): one tab per page title; a tab selects its page and
// the selected tab follows the ViewPager.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the design library's TabLayout, tabs here are plain TextViews with no indicator line;
 * selectTab only flips each tab's selected state.
 */
public class TabLayout extends HorizontalScrollView {
    public static final int MODE_FIXED = 1;
    private final LinearLayout mTabStrip;
    private int mMode;
    private ViewPager mViewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** MODE_FIXED shares the width out equally between the tabs; otherwise they scroll. */
    public void setTabMode(int mode) {
        // The library's setTabMode also re-lays out tabs already shown; here mMode only affects
        // tabs built by a later setTabsFromPagerAdapter.
        mMode = mode;
        setFillViewport(mode == MODE_FIXED);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        setTabsFromPagerAdapter(viewPager.getAdapter());
    }

    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        mTabStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                selectTab(position);
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, mMode == MODE_FIXED
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectTab(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }
}
