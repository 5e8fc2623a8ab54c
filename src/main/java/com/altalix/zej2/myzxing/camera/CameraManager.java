/*
 * Owns the one Camera the scan screen uses. openDriver must run first: it opens the camera,
 * measures the screen, and picks a preview size and focus mode. startPreview then starts frames
 * and the focus loop. Decoding pulls frames one at a time: requestPreviewFrame arms a one-shot
 * callback that posts one frame to the given handler, so every frame has to be requested again.
 * stopPreview and closeDriver undo these steps in reverse. The calls that change camera state are
 * synchronized on this object.
 */
package com.altalix.zej2.myzxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.altalix.zej2.myzxing.camera.open.OpenCameraManager;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/*
 * 相机管理：打开/关闭相机、设置预览参数、扫描框、闪光灯，并把预览帧交给解码线程
 */
public final class CameraManager implements Camera.AutoFocusCallback {

	/**
	 * The framing square's side is clamped to 240 through 1200 pixels.
	 */
	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MAX_FRAME_WIDTH = 1200;
	/**
	 * Preview sizes under 153,600 pixels or over 2,073,600 pixels are skipped.
	 */
	private static final int MIN_PREVIEW_PIXELS = 480 * 320;
	private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;
	/**
	 * The largest allowed gap between a preview size's long/short side ratio and the screen's
	 * ratio.
	 */
	private static final double MAX_ASPECT_DISTORTION = 0.15;
	/**
	 * Delay between the end of one autofocus and the start of the next.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	/**
	 * True between startPreview and stopPreview or closeDriver. The focus loop and frame requests
	 * only act while it is set.
	 */
	private boolean previewing;
	/**
	 * Set only when FOCUS_MODE_AUTO was chosen. The continuous modes focus on their own, so the
	 * loop does nothing for them.
	 */
	private boolean autoFocus;
	/**
	 * Target of the next pending frame; null means no frame is wanted.
	 */
	private Handler previewHandler;
	private int previewMessage;
	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so focus
	 * retries run on that thread.
	 */
	private final Handler focusHandler = new Handler();

	// 预览帧回调：把一帧 NV21 数据连同预览尺寸发给解码线程，每次请求只发一帧
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera theCamera) {
			// The fields are copied once because this callback is not synchronized. Nulling
			// previewHandler drops any later frames until requestPreviewFrame is called again.
			Point resolution = cameraResolution;
			Handler thePreviewHandler = previewHandler;
			if (resolution != null && thePreviewHandler != null) {
				thePreviewHandler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	/**
	 * Each run starts one autofocus, and onAutoFocus posts this task again after 2000 ms. Checking
	 * the flags at run time ends the loop once preview stops or the camera is gone.
	 */
	private final Runnable focusTask = new Runnable() {
		@Override
		public void run() {
			if (camera != null && previewing && autoFocus) {
				try {
					camera.autoFocus(CameraManager.this);
				} catch (RuntimeException re) {
					// 对焦失败不影响扫描
				}
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开相机并设置预览参数
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			// When no camera could be opened, open() returns null and the caller gets an
			// IOException with no message.
			theCamera = new OpenCameraManager().build().open();
			if (theCamera == null) {
				throw new IOException();
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenResolution = new Point();
		// getSize depends on orientation; for example, it reports 1080x1920 in portrait.
		manager.getDefaultDisplay().getSize(screenResolution);

		Camera.Parameters parameters = theCamera.getParameters();
		// findBestPreviewSize reads screenResolution, so the screen size must be set first.
		cameraResolution = findBestPreviewSize(parameters);
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		// The first supported mode wins, in the order continuous picture, continuous video, auto.
		// If none is supported, the camera keeps its default focus mode.
		String focusMode = findSettableValue(parameters.getSupportedFocusModes(),
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
				Camera.Parameters.FOCUS_MODE_AUTO);
		if (focusMode != null) {
			parameters.setFocusMode(focusMode);
		}
		// For example, if continuous picture is chosen, autoFocus is false and focusTask never
		// calls camera.autoFocus.
		autoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode);
		theCamera.setParameters(parameters);
		// 竖屏时预览旋转90度
		if (screenResolution.x < screenResolution.y) {
			theCamera.setDisplayOrientation(90);
		}
		// 以相机实际接受的预览尺寸为准
		Camera.Size afterSize = theCamera.getParameters().getPreviewSize();
		if (afterSize != null) {
			cameraResolution = new Point(afterSize.width, afterSize.height);
		}
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			// Pending focus retries are removed before release, so none of them touches a released
			// camera.
			focusHandler.removeCallbacks(focusTask);
			camera.release();
			camera = null;
			previewing = false;
			// The framing rect is recomputed on the next getFramingRect after a reopen. The screen
			// and camera resolutions stay until openDriver sets them again.
			framingRect = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			// Runs the first focus attempt right away on the caller's thread, which starts the
			// loop.
			focusTask.run();
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			focusHandler.removeCallbacks(focusTask);
			camera.stopPreview();
			// Clearing the handler means a one-shot callback that is still pending sends nothing.
			previewHandler = null;
			previewing = false;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera theCamera) {
		// The next attempt is scheduled whether or not focusing succeeded.
		focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
	}

	/**
	 * 请求一帧预览，回调后发送 message 给 handler，arg1/arg2 为预览宽高，obj 为数据
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		// A request made while not previewing is dropped, so the requester gets no message at all.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	// 开灯
	public void openF() {
		setTorch(true);
	}

	// 关灯
	public void stopF() {
		setTorch(false);
	}

	public synchronized void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			// Torch is preferred over flash-on. If the wanted mode is unsupported, or the list is
			// null, the parameters stay unchanged.
			String flashMode = on ? findSettableValue(modes, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON)
					: findSettableValue(modes, Camera.Parameters.FLASH_MODE_OFF);
			if (flashMode != null) {
				parameters.setFlashMode(flashMode);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * 屏幕中间的正方形扫描框（屏幕坐标）；相机未打开时为 null
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			// For example, on a 1080x1920 screen the side is 1080*5/8 = 675, which lies inside
			// 240..1200. The offsets are 202 and 622, giving a rect of (202, 622, 877, 1297). The
			// rect is cached until closeDriver clears it.
			int size = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			if (size < MIN_FRAME_WIDTH) {
				size = MIN_FRAME_WIDTH;
			} else if (size > MAX_FRAME_WIDTH) {
				size = MAX_FRAME_WIDTH;
			}
			int leftOffset = (screenResolution.x - size) / 2;
			int topOffset = (screenResolution.y - size) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + size, topOffset + size);
		}
		return framingRect;
	}

	/**
	 * 预览帧尺寸（相机方向，通常宽大于高）
	 */
	public Point getCameraResolution() {
		return cameraResolution;
	}

	/**
	 * 整帧预览数据作为解码源（二维码与方向无关，不必旋转）
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Uses the whole frame with no crop, and false means it is not mirrored horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	// 选择与屏幕比例接近的最大预览尺寸，没有合适的就用相机默认尺寸
	private Point findBestPreviewSize(Camera.Parameters parameters) {
		// Ratios use long side over short side, so a portrait screen matches landscape preview
		// sizes. For example, a 1080x1920 screen gives 1.778. Then 640x480 (ratio 1.333) is
		// skipped, while 1280x720 and 1920x1080 both pass. 1920x1080 wins because it has more
		// pixels, and at exactly the maximum it is kept because the test uses >.
		double screenRatio = (double) Math.max(screenResolution.x, screenResolution.y)
				/ Math.min(screenResolution.x, screenResolution.y);
		Camera.Size best = null;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				int pixels = size.width * size.height;
				if (pixels < MIN_PREVIEW_PIXELS || pixels > MAX_PREVIEW_PIXELS) {
					continue;
				}
				double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
				if (Math.abs(ratio - screenRatio) > MAX_ASPECT_DISTORTION) {
					continue;
				}
				if (best == null || pixels > best.width * best.height) {
					best = size;
				}
			}
		}
		if (best == null) {
			// If no size qualifies, the camera's current preview size is used.
			best = parameters.getPreviewSize();
		}
		return new Point(best.width, best.height);
	}

	/**
	 * Returns the first desired value, in argument order, that appears in the supported list. A
	 * null list or no match gives null.
	 */
	private static String findSettableValue(List<String> supportedValues, String... desiredValues) {
		if (supportedValues != null) {
			for (String desiredValue : desiredValues) {
				if (supportedValues.contains(desiredValue)) {
					return desiredValue;
				}
			}
		}
		return null;
	}

}
