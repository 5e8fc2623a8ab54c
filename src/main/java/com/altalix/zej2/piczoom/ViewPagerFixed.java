/*
 * Catches IllegalArgumentException from the pager's touch handling in both entry points, prints it
 * and returns false. A failed intercept leaves the gesture with the child, and a failed touch
 * marks the event as unhandled.
 */
package com.altalix.zej2.piczoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的ViewPager：多指缩放时ViewPager偶发 IllegalArgumentException(pointerIndex out of range)，在此吞掉
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
