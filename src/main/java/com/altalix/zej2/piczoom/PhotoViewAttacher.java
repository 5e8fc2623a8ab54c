/*
 * Adds zoom and dragging to a PhotoView with two matrices: a base matrix that fits the drawable
 * centered in the view, and a supplementary matrix that holds the user's zoom and pan. Touch
 * events feed a scale detector and a gesture detector, which post-multiply the supplementary
 * matrix. Every change ends in apply, which pulls the image back to center or to the view edges
 * and sets base times supplementary on the view. update refits the base and clears the zoom. While
 * the image is zoomed, the parent may not intercept touches until the image reaches a side edge.
 */
package com.altalix.zej2.piczoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 PhotoView 加上缩放：双指缩放(1~3倍)、双击在1倍与2.5倍间切换、放大后拖动。
 * 新建的 Attacher 接管该 PhotoView，并回到原始大小。
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	/**
	 * Scales are the supplementary matrix's factor relative to the fitted size, so 1 shows the
	 * whole image fitted in the view.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.5f;
	private static final float MAX_SCALE = 3.0f;

	private final PhotoView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * This single rectangle is what getDisplayRect returns, and it is overwritten on each call.
	 */
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoViewAttacher(PhotoView imageView) {
		mImageView = imageView;
		imageView.mAttacher = this;
		imageView.setMatrixScaleType();
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Example: scale 2.8 with factor 1.2 gives 3.36, which is capped to 3.0,
						// so the matrix is scaled by 3.0/2.8 about the fingers' focus.
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						// The distances are the previous position minus the current one, so they
						// are negated to move the image with the finger.
						mSuppMatrix.postTranslate(-dx, -dy);
						apply();
						// 拖到左右边缘后交还给外层(ViewPager)翻页
						RectF rect = getDisplayRect();
						ViewParent parent = mImageView.getParent();
						// dx < 0 means the finger moved right. If the left edge is already at or
						// inside the view's left side, the image can go no further and the parent
						// may take over; the right edge works the same way.
						if (parent != null && rect != null
								&& ((dx < 0 && rect.left >= 0) || (dx > 0 && rect.right <= getViewWidth()))) {
							parent.requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// The 0.01 margin absorbs float rounding after an animated zoom, so a
						// scale that ends near 2.5 still counts as zoomed in and goes back to 1.
						float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
						zoomTo(target, e.getX(), e.getY());
						return true;
					}
				});
		update();
	}

	/**
	 * 只用到 FIT_CENTER，即 update 的显示方式
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// 放大时拦下外层的滑动，原始大小时让外层可翻页
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
		}
		// The scale detector runs first so that isInProgress is current when onScroll checks it.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	/**
	 * 按图片与视图大小重算初始位置(FIT_CENTER)，并清掉缩放
	 */
	void update() {
		Drawable d = mImageView.getDrawable();
		float vw = getViewWidth();
		float vh = getViewHeight();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			apply();
			return;
		}
		// Example: a 1000×500 drawable in a 500×500 view is scaled by 0.5 to 500×250 and moved
		// down 125 so it sits centered.
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		apply();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private int getViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		return mRect;
	}

	/**
	 * 图片比视图小时居中，比视图大时不留出空边，然后设到视图上
	 */
	private void apply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float vw = getViewWidth();
			float vh = getViewHeight();
			float dx = 0, dy = 0;
			// Example with view width 500: a 300-wide image at left 50 moves by 50 to be centered.
			// A 1000-wide image at left 20 moves by -20, and one whose right edge is at 480 moves
			// by 20.
			if (rect.width() <= vw) {
				dx = (vw - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < vw) {
				dx = vw - rect.right;
			}
			if (rect.height() <= vh) {
				dy = (vh - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < vh) {
				dy = vh - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private void zoomTo(final float targetScale, final float focusX, final float focusY) {
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		SDK16.postOnAnimation(mImageView, new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / 200f);
				float scale = startScale + (targetScale - startScale) * t;
				// Each frame scales by the ratio of the wanted scale to the current one. Going
				// from 1 toward 2.5, the wanted scale at 100 ms is 1.75, so with a current scale
				// of 1.6 the step is 1.09375.
				float delta = scale / getScale();
				mSuppMatrix.postScale(delta, delta, focusX, focusY);
				apply();
				if (t < 1f) {
					SDK16.postOnAnimation(mImageView, this);
				}
			}
		});
	}
}
