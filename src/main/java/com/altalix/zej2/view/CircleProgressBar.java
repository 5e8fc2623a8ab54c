package com.altalix.zej2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：底色圆环上从12点钟方向顺时针画出进度弧
 */
public class CircleProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mBgColor = Color.LTGRAY;
	private int mProgressColor = Color.GREEN;
	private int mMax = 100;
	private int mProgress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 8);
	}

	/**
	 * @param bgColor       底色圆环颜色
	 * @param progressColor 进度弧颜色
	 * @param cap           进度弧两端的样式
	 * @param strokeWidth   圆环宽度(px)
	 */
	public void initCircleProgressBar(int bgColor, int progressColor, Paint.Cap cap, int strokeWidth) {
		mBgColor = bgColor;
		mProgressColor = progressColor;
		mPaint.setStrokeCap(cap);
		mPaint.setStrokeWidth(strokeWidth);
		postInvalidate();
	}

	public void setCircleProgressColor(int color) {
		mProgressColor = color;
	}

	public void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		mOval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		mPaint.setColor(mBgColor);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		if (mMax > 0 && mProgress > 0) {
			mPaint.setColor(mProgressColor);
			canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
		}
	}
}
