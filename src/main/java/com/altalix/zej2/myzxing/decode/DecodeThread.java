/*
 * The constructor builds the decode hints once, from the base hints plus formats, character set
 * and point callback. run creates a Looper and a DecodeHandler on this thread. A latch makes
 * getHandler wait until run has created the handler.
 */
package com.altalix.zej2.myzxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.altalix.zej2.devActivity.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/*
 * 解码线程：带自己的 Looper，DecodeHandler 在其中解码预览帧
 */
final class DecodeThread extends Thread {

	private final MipcaActivityCapture activity;
	private final Map<DecodeHintType, Object> hints;
	/**
	 * Count 1, released once in run after the handler is assigned.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(MipcaActivityCapture activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, ResultPointCallback resultPointCallback) {
		this.activity = activity;
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		// 没有指定格式时只识别二维码
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			// A null or empty collection means QR codes only, not all formats.
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The decoder reports possible points to this callback while decoding.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	/**
	 * Blocks until run counts down, so calling it before start waits forever. If the wait is
	 * interrupted, the handler may still be null.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// prepare must come before the Handler is created, because a Handler binds to the current
		// thread's Looper.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}

}
