package com.altalix.zej2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.altalix.zej2.models.MyFamily1listModel;

/**
 * 行为SlideView的列表：把触摸事件转给按下的那一行，使其可左滑出删除区。
 * 只有数据里记下了slideView的行(MyFamily1listModel.slideView)才能滑动。
 */
public class ListViewCompat extends ListView {
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFocusedItemView = null;
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				Object item = getItemAtPosition(position);
				if (item instanceof MyFamily1listModel) {
					mFocusedItemView = ((MyFamily1listModel) item).slideView;
				}
			}
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
