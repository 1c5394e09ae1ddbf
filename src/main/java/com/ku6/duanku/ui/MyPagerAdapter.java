/*
 * Supplies the two music tabs, building a new fragment for each position, with its title taken
 * from TITLES.
 */
package com.ku6.duanku.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ku6.duanku.ui.fragment.AddMusicMyMusicFragment;
import com.ku6.duanku.ui.fragment.AddMusicRankFragment;

/**
 * 网络音乐的两页：热门（0）和我的音乐（1）
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = { "热门音乐", "我的音乐" };

	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 gives the my-music page.
		if (position == 0) {
			return AddMusicRankFragment.newInstance();
		}
		return AddMusicMyMusicFragment.newInstance();
	}

	@Override
	public int getCount() {
		// The page count comes from TITLES, so adding a page needs both a title and a case in
		// getItem.
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
