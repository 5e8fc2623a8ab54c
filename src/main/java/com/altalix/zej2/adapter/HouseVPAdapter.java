/*
 * Pages a fixed array of prebuilt Views. Each page is added to the pager when instantiated and
 * removed by position when destroyed, and the View itself is the page key that isViewFromObject
 * checks.
 */
package com.altalix.zej2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定页面的ViewPager适配器，页面即传入的View数组
 */
public class HouseVPAdapter extends PagerAdapter {

	private View[] views;

	public HouseVPAdapter(View[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A View can have only one parent, so the array must not repeat a View or hold one already
		// attached elsewhere; otherwise addView throws.
		container.addView(views[position]);
		return views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views[position]);
	}
}
