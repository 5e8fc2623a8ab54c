/*
 * Cycles a list of ImageViews through a ViewPager. With three or more images the page count is
 * Integer.MAX_VALUE and page p shows mList.get(p % size), re-parented into the pager on each
 * instantiate. destroyItem is empty, so views stay attached until they are reused.
 */
package com.altalix.zej2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 图片轮播（devActivity/Test用），循环方式同MyAdImgVPAdapter
 */
public class MyAdImgPagerAdapter extends PagerAdapter {

	private List<ImageView> mList;

	public MyAdImgPagerAdapter(List<ImageView> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// Fewer than three images are each shown once with no wraparound, and an empty list gives
		// zero pages.
		if (mList.size() < 3) {
			return mList.size();
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with five images, page 7 shows index 2.
		ImageView imageView = mList.get(position % mList.size());
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
