package com.altalix.zej2.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页签页面的ViewPager（可滑动，也可由页签切换）
 */
public class HomeViewPager extends ViewPager {

	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
