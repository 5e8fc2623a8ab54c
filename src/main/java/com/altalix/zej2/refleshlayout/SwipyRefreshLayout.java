/*
 * Pull-to-refresh container that lays out its first child to fill the padded area and watches
 * vertical drags. A drag starts once the finger passes the touch slop while the child cannot
 * scroll further in that direction; the child then follows at half the finger distance and an arc
 * grows with the pull. Releasing past the trigger distance enters the refreshing state, which
 * spins the arc and stops intercepting or handling touches until setRefreshing(false).
 */
package com.altalix.zej2.refleshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上下拉刷新布局，只包一个子控件。子控件已在顶部时下拉、已在底部时上拉，
 * 拉过一定距离松手即回调 onRefresh(TOP / BOTTOM)，刷新中显示转圈。
 */
public class SwipyRefreshLayout extends ViewGroup {
	private static final float DRAG_RATE = 0.5f;

	private View mTarget;
	private OnRefreshListener mListener;
	/**
	 * Fixed when a drag starts; it also picks the edge where the arc is drawn, including while
	 * refreshing.
	 */
	private SwipyRefreshLayoutDirection mDragDirection = SwipyRefreshLayoutDirection.TOP;
	private boolean mRefreshing;
	private boolean mDragging;
	private float mDownY;
	/**
	 * Positive when pulling down from the top, negative when pulling up from the bottom.
	 */
	private float mPull;
	private final int mTouchSlop;
	private final float mTriggerDistance;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public interface OnRefreshListener {
		void onRefresh(SwipyRefreshLayoutDirection direction);
	}

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2 this is a 128 px pull, which is about 256 px of finger travel past the
		// slop.
		mTriggerDistance = 64 * density;
		mRadius = 12 * density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * density);
		mPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Setting true only shows the spinner at the last drag's edge; setting false also clears the
	 * pull so the arc goes away.
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (!refreshing) {
			mPull = 0;
		}
		invalidate();
	}

	private View getTarget() {
		if (mTarget == null && getChildCount() > 0) {
			mTarget = getChildAt(0);
		}
		return mTarget;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		if (getTarget() != null) {
			mTarget.measure(MeasureSpec.makeMeasureSpec(
							getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(
							getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getTarget() != null) {
			mTarget.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
					b - t - getPaddingBottom());
		}
	}

	/**
	 * 手指移动超过阈值、且子控件已到顶(下拉)或到底(上拉)时开始拖动
	 */
	private void startDragIfNeeded(float y) {
		float dy = y - mDownY;
		if (mDragging || Math.abs(dy) <= mTouchSlop) {
			return;
		}
		// canScrollVertically(-1) returning false means the child is at its top. For example, with
		// a slop of 16, a finger 20 px below the down point starts a TOP drag.
		if (dy > 0 && !mTarget.canScrollVertically(-1)) {
			mDragDirection = SwipyRefreshLayoutDirection.TOP;
			mDragging = true;
		} else if (dy < 0 && !mTarget.canScrollVertically(1)) {
			mDragDirection = SwipyRefreshLayoutDirection.BOTTOM;
			mDragging = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || getTarget() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down point is recorded here and also in onTouchEvent, because a DOWN that no
			// child handles goes straight to onTouchEvent.
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfNeeded(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || getTarget() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfNeeded(ev.getY());
			if (mDragging) {
				float dy = ev.getY() - mDownY;
				// With a slop of 16: a TOP drag with dy 200 gives (200-16)*0.5 = 92, and moving
				// back above the start clamps to 0. A BOTTOM drag with dy -100 gives -42.
				mPull = mDragDirection == SwipyRefreshLayoutDirection.TOP
						? Math.max(0, dy - mTouchSlop) * DRAG_RATE
						: Math.min(0, dy + mTouchSlop) * DRAG_RATE;
				mTarget.setTranslationY(mPull);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A CANCEL, or a pull short of the trigger distance, never starts a refresh.
			boolean refresh = mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(mPull) >= mTriggerDistance;
			mDragging = false;
			// The child slides back in either case; mPull stays set while refreshing and is
			// cleared otherwise.
			mTarget.animate().translationY(0).setDuration(200).start();
			if (refresh) {
				mRefreshing = true;
				invalidate();
				if (mListener != null) {
					mListener.onRefresh(mDragDirection);
				}
			} else {
				mPull = 0;
				invalidate();
			}
			return true;
		}
		return true;
	}

	/**
	 * 拖动时按拉出的距离画出一段圆弧，刷新中画转动的圆弧
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mRefreshing && mPull == 0) {
			return;
		}
		boolean top = mDragDirection == SwipyRefreshLayoutDirection.TOP;
		float cy = top ? mTriggerDistance / 2 : getHeight() - mTriggerDistance / 2;
		float cx = getWidth() / 2f;
		mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
		if (mRefreshing) {
			// The start angle turns once per second, and the delayed redraw keeps it turning while
			// refreshing.
			float start = (SystemClock.uptimeMillis() % 1000) * 360 / 1000f;
			canvas.drawArc(mOval, start, 270, false, mPaint);
			postInvalidateDelayed(16);
		} else {
			// The sweep starts at 12 o'clock: half the trigger distance draws 180 degrees, and the
			// full distance or more draws a whole circle.
			canvas.drawArc(mOval, -90, 360 * Math.min(1f, Math.abs(mPull) / mTriggerDistance), false, mPaint);
		}
	}
}
