package com.altalix.zej2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 星级评分条：一排5颗星，点击/滑动到第n颗星即评n分。
 */
public class RatingBarView extends LinearLayout {
	private static final int STAR_COUNT = 5;
	private OnRatingListener mOnRatingListener;
	private int mStarCount;

	public interface OnRatingListener {
		void onRating(Object bindObject, int ratingScore);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int size = (int) (getResources().getDisplayMetrics().density * 28);
		for (int i = 0; i < STAR_COUNT; i++) {
			ImageView star = new ImageView(context);
			star.setImageResource(android.R.drawable.btn_star_big_off);
			addView(star, new LayoutParams(size, size));
		}
	}

	public void setOnRatingListener(OnRatingListener onRatingListener) {
		mOnRatingListener = onRatingListener;
	}

	/**
	 * 显示n颗亮星
	 * @param starCount 星数(0~5)
	 * @param animation 亮星是否渐显
	 */
	public void setStar(int starCount, boolean animation) {
		mStarCount = Math.max(0, Math.min(STAR_COUNT, starCount));
		for (int i = 0; i < STAR_COUNT; i++) {
			ImageView star = (ImageView) getChildAt(i);
			star.setImageResource(i < mStarCount ? android.R.drawable.btn_star_big_on
					: android.R.drawable.btn_star_big_off);
			if (animation && i < mStarCount) {
				AlphaAnimation alpha = new AlphaAnimation(0.2f, 1f);
				alpha.setDuration(300);
				star.startAnimation(alpha);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			int score = 0;
			for (int i = 0; i < STAR_COUNT; i++) {
				if (event.getX() >= getChildAt(i).getLeft()) {
					score = i + 1;
				}
			}
			if (score != mStarCount) {
				setStar(score, false);
			}
			if (action == MotionEvent.ACTION_UP && mOnRatingListener != null) {
				mOnRatingListener.onRating(getTag(), mStarCount);
			}
		}
		return true;
	}
}
