/*
 * Runs on the decode thread's Looper. A DECODE message carries the frame bytes in obj and the
 * width and height in arg1 and arg2. CameraManager turns the frame into a luminance source, which
 * is binarized and read by MultiFormatReader with the hints from DecodeThread. The reply to the
 * activity's handler is DECODE_SUCCEEDED with the Result, or DECODE_FAILED. QUIT stops the Looper.
 */
package com.altalix.zej2.myzxing.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.altalix.zej2.devActivity.MipcaActivityCapture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/*
 * 在解码线程中解码一帧预览数据，把结果发回 CaptureActivityHandler
 */
final class DecodeHandler extends Handler {

	private final MipcaActivityCapture activity;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Once it is false after QUIT, any message still queued is ignored.
	 */
	private boolean running = true;

	DecodeHandler(MipcaActivityCapture activity, Map<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
		case CaptureActivityHandler.DECODE:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case CaptureActivityHandler.QUIT:
			running = false;
			// Quitting the Looper returns from Looper.loop in DecodeThread.run, which ends the
			// thread.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decodeWithState reuses the hints set once in the constructor instead of setting them
			// on every frame.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 本帧没有二维码
		} finally {
			// The reset runs whether or not the read threw, so no state carries over to the next
			// frame.
			multiFormatReader.reset();
		}

		Handler handler = activity.getHandler();
		// With no activity handler, no reply is sent, so no further frame is requested.
		if (handler != null) {
			if (rawResult != null) {
				Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult).sendToTarget();
			} else {
				Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
			}
		}
	}

}
