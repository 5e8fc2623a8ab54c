/*
 * ImageView whose image matrix is managed by the PhotoViewAttacher built in its constructor, which
 * registers itself in mAttacher. A new drawable, a new resource or a changed frame calls the
 * attacher's update, which refits the image and drops any zoom.
 */
package com.altalix.zej2.piczoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大、放大后拖动的ImageView，缩放由 PhotoViewAttacher 完成
 */
public class PhotoView extends ImageView {
	PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new PhotoViewAttacher(this);
	}

	/**
	 * 显示方式由 PhotoViewAttacher 决定，ImageView本身固定用MATRIX
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		// Calls pass through to ImageView only until an attacher registers; after that they are
		// dropped.
		if (mAttacher == null) {
			super.setScaleType(scaleType);
		}
	}

	/**
	 * Calls super directly because the override above would drop this call, since the attacher
	 * sets mAttacher before calling it.
	 */
	void setMatrixScaleType() {
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed && mAttacher != null) {
			mAttacher.update();
		}
		return changed;
	}
}
