/*
 * Cycles an ImageView array in a ViewPager and reports taps on the shown image through the public
 * imgAction callback, passing the image's array index. Each instantiate detaches the view from any
 * parent, adds it to the container and sets a fresh click listener; destroyItem leaves views in
 * place.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import android.widget.ImageView;

import com.altalix.zej2.interfaces.MyAction;

/**
 * 首页广告轮播。页数"无限"，第position页显示mImageViews[position % 长度]，
 * 点击时imgAction.OnAction(图片下标)。
 */
public class MyAdImgVPAdapter extends PagerAdapter {

	private ImageView[] mImageViews;

	/**
	 * Optional: while it is null, taps are ignored. It can be set after construction, because
	 * listeners read it at tap time.
	 */
	public MyAction imgAction;

	public MyAdImgVPAdapter(Context context, ImageView[] mImageViews) {
		this.mImageViews = mImageViews;
	}

	@Override
	public int getCount() {
		// 同一个ImageView不能同时放在两页上：少于3张时左右相邻页会重复，只按实际张数显示
		if (mImageViews.length < 3) {
			return mImageViews.length;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 4 images, page 9 gives index 1, and tapping that page calls
		// OnAction(1).
		final int index = position % mImageViews.length;
		ImageView imageView = mImageViews[index];
		// 循环复用：先从原来的位置取下
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		// The listener is replaced on every instantiate, and the index it captures always equals
		// the view's slot in the array.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imgAction != null) {
					imgAction.OnAction(index);
				}
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不移除：页面会被instantiateItem复用
	}
}
