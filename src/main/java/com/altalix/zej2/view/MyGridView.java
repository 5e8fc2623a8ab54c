package com.altalix.zej2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 放在可滚动容器里的GridView：按全部内容高度显示，不自己滚动；
 * 点到没有格子的空白处时通知监听者
 */
public class MyGridView extends GridView {
	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public interface OnTouchInvalidPositionListener {
		/**
		 * @param motionEvent 触摸动作(MotionEvent.ACTION_*)
		 * @return true 表示已处理
		 */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (mTouchInvalidPosListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked()) || handled;
		}
		return handled;
	}
}
