/*
 * Pages a list of Views for image browsing; the list can be replaced through setListViews. Because
 * getItemPosition always returns POSITION_NONE, notifyDataSetChanged destroys and re-instantiates
 * every page, so a swapped or shorter list shows correctly after notifying.
 */
package com.altalix.zej2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 图片浏览的ViewPager适配器，页面即listViews
 */
public class MyPageAdapter extends PagerAdapter {

	private ArrayList<View> listViews;

	public MyPageAdapter(ArrayList<View> listViews) {
		this.listViews = listViews;
	}

	/**
	 * Call notifyDataSetChanged afterwards; the pager does not see the new list until then.
	 */
	public void setListViews(ArrayList<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return listViews == null ? 0 : listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		// Detaching first lets a View that still sits in another parent be added here without
		// addView throwing.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the object passed in rather than looking it up by position, which stays correct
		// after the list has changed.
		container.removeView((View) object);
	}

	/**
	 * 删除图片后notifyDataSetChanged要重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
