/*
 * Runs on the scan screen's thread and drives a request and reply loop with the decode thread.
 * Construction starts the decode thread, starts the preview and requests the first frame.
 * DecodeHandler replies for each frame: a failure requests the next frame, and a success hands the
 * Result to the activity and stops requesting until RESTART_PREVIEW arrives. quitSynchronously
 * stops the preview, then the decode thread.
 */
package com.altalix.zej2.myzxing.decode;

import android.os.Handler;
import android.os.Message;

import com.altalix.zej2.devActivity.MipcaActivityCapture;
import com.altalix.zej2.myzxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Map;

/*
 * 扫描界面的消息处理：启动预览与解码线程，处理解码成功/失败和重新预览
 */
public final class CaptureActivityHandler extends Handler {

	// 消息：重新预览（扫描界面发送）
	static final int RESTART_PREVIEW = 100;
	// 消息：解码成功，obj 为 Result（扫描界面也用它交出保存的结果）
	static final int DECODE_SUCCEEDED = 200;
	// 消息：解码失败
	static final int DECODE_FAILED = 300;
	// 解码线程的消息：解码一帧 / 退出
	static final int DECODE = 400;
	static final int QUIT = 500;

	/**
	 * PREVIEW while a frame is outstanding, SUCCESS at start or after a decode, and DONE after
	 * quitting.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MipcaActivityCapture activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	private State state;

	public CaptureActivityHandler(MipcaActivityCapture activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet,
				activity.getViewfinderView());
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode pass its check and request the first
		// frame.
		state = State.SUCCESS;

		// 开始预览和解码
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			state = State.SUCCESS;
			// The other two handleDecode arguments are always null and 1.0f here.
			activity.handleDecode((Result) message.obj, null, 1.0f);
			break;
		case DECODE_FAILED:
			// 解码失败就立即请求下一帧
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
			break;
		default:
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		// Order matters: stopping the preview first means no new frame reaches the decode thread
		// after QUIT is queued.
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
		quit.sendToTarget();
		try {
			// 最多等 0.5 秒，解码线程结束后才能关闭相机
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops any results that were queued during the wait, so handleDecode is not called after
		// quitting.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	public void restartPreviewAndDecode() {
		// Acts only from SUCCESS, so a restart while a frame is outstanding, or after DONE, does
		// nothing and two requests never overlap.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
			activity.drawViewfinder();
		}
	}

}
