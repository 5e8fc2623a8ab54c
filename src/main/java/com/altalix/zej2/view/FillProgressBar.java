package com.altalix.zej2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片上传进度遮罩：半透明遮罩盖住未完成的部分，进度 0~1，到 1 时遮罩消失
 */
public class FillProgressBar extends View {
	private final Paint mPaint = new Paint();
	private float mProgress;

	public FillProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x99000000);
	}

	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight() * (1 - mProgress), mPaint);
	}
}
