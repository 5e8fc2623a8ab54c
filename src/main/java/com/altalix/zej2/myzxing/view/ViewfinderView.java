/*
 * Draws over the camera preview using CameraManager's framing rect and redraws itself every 20 ms
 * while the rect exists. Each onDraw dims the area outside the rect, draws the corners, moves the
 * line and plots decoder points. foundPossibleResultPoint is called from the decode thread, so the
 * point lists are swapped under a lock on this view. Points from one frame are drawn bright, then
 * faint on the next frame.
 */
package com.altalix.zej2.myzxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.altalix.zej2.myzxing.camera.CameraManager;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.ArrayList;
import java.util.List;

/*
 * 扫描框：遮住框外区域，画四角、上下移动的扫描线和解码时找到的可能的点
 */
public final class ViewfinderView extends View implements ResultPointCallback {

	private static final long ANIMATION_DELAY = 20L;
	/**
	 * Colors are ARGB; the mask uses alpha 0x60.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = 0xFF178A6E;
	/**
	 * This color has zero alpha; the constructor adds alpha pixel by pixel.
	 */
	private static final int LASER_COLOR = 0x00178A6E;
	private static final int POINT_COLOR = 0xC0FFBD21;
	/**
	 * Per-frame cap on collected points; beyond it, the oldest is dropped.
	 */
	private static final int MAX_RESULT_POINTS = 20;
	/**
	 * The line bitmap is 128 pixels wide and 1 high; setBounds stretches it across the frame.
	 */
	private static final int LINE_WIDTH = 128;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private CameraManager cameraManager;
	private BitmapDrawable lineDrawable;
	/**
	 * -1 is outside any frame, so the first draw starts the line at the frame top.
	 */
	private int lineTop = -1;
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);
	/**
	 * Points from the previous frame, or null if that frame found none.
	 */
	private List<ResultPoint> lastPossibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// 扫描线：两端透明、中间最亮
		int[] colors = new int[LINE_WIDTH];
		for (int i = 0; i < LINE_WIDTH; i++) {
			// Examples: i=0 gives alpha 0, i=64 gives 255, and i=127 gives 255-126*255/128 = 4.
			int alpha = 255 - Math.abs(2 * i - LINE_WIDTH) * 255 / LINE_WIDTH;
			// The alpha is ORed into the top byte, which is free because the base color's alpha is
			// 0.
			colors[i] = (alpha << 24) | LASER_COLOR;
		}
		lineDrawable = new BitmapDrawable(context.getResources(),
				Bitmap.createBitmap(colors, LINE_WIDTH, 1, Bitmap.Config.ARGB_8888));
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		// Before openDriver the rect is null, nothing is drawn and no redraw is scheduled. A later
		// drawViewfinder call restarts the animation.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 框外半透明遮罩
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The side and bottom strips start one pixel past frame.right and frame.bottom, leaving
		// that edge undimmed.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// 四个角
		int cornerLength = (int) (20 * density);
		int cornerWidth = (int) (4 * density);
		paint.setColor(CORNER_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// 扫描线从上往下循环移动
		int lineHeight = (int) (3 * density);
		// At density 3 the line is 9 px high and moves 6 px per frame. For a frame from 622 to
		// 1297, it runs 622, 628, and so on, and jumps back to 622 once the previous position is
		// past 1288.
		if (lineTop < frame.top || lineTop > frame.bottom - lineHeight) {
			lineTop = frame.top;
		} else {
			lineTop += (int) (2 * density);
		}
		if (lineDrawable != null) {
			// Inset by the corner width so the line stays between the vertical corner bars.
			lineDrawable.setBounds(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + lineHeight);
			lineDrawable.draw(canvas);
		}

		// 可能的点：由预览帧坐标换算到本视图
		Point resolution = cameraManager.getCameraResolution();
		List<ResultPoint> currentPossible;
		List<ResultPoint> currentLast;
		// Taking the list and replacing it with a new one lets this draw use the old list without
		// copying, while the decode thread keeps adding to the new one.
		synchronized (this) {
			currentPossible = possibleResultPoints;
			currentLast = lastPossibleResultPoints;
			lastPossibleResultPoints = possibleResultPoints.isEmpty() ? null : possibleResultPoints;
			possibleResultPoints = new ArrayList<ResultPoint>(5);
		}
		if (resolution != null) {
			paint.setColor(POINT_COLOR);
			// The radius is 3*density for current points and 1.5*density for last frame's points.
			drawPoints(canvas, currentPossible, resolution, width, height, 6.0f * density / 2);
			if (currentLast != null) {
				// This lowers the alpha only for the faint batch; the next setColor restores full
				// alpha.
				paint.setAlpha(0x50);
				drawPoints(canvas, currentLast, resolution, width, height, 3.0f * density / 2);
			}
		}

		// Schedules the next frame about 20 ms later, roughly 50 redraws a second.
		postInvalidateDelayed(ANIMATION_DELAY);
	}

	private void drawPoints(Canvas canvas, List<ResultPoint> points, Point resolution, int width, int height, float radius) {
		// 竖屏时预览帧旋转了 90 度
		boolean rotated = resolution.x > resolution.y && width < height;
		for (ResultPoint point : points) {
			float x;
			float y;
			if (rotated) {
				x = (resolution.y - point.getY()) * width / resolution.y;
				y = point.getX() * height / resolution.x;
			} else {
				x = point.getX() * width / resolution.x;
				y = point.getY() * height / resolution.y;
			}
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	public void drawViewfinder() {
		invalidate();
	}

	/**
	 * 释放扫描线图片
	 */
	public void recycleLineDrawable() {
		// Once the bitmap is recycled the drawable is nulled, so onDraw skips the line from then
		// on.
		if (lineDrawable != null) {
			lineDrawable.getBitmap().recycle();
			lineDrawable = null;
		}
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
			// The 21st point pushes the size to 21, so the oldest point at index 0 is removed.
			if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
				possibleResultPoints.remove(0);
			}
		}
	}

}
