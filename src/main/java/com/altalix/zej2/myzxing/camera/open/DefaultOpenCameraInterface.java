/*
 * Opens the device's default camera through Camera.open(), which returns the first back-facing
 * camera or null when there is none.
 */
package com.altalix.zej2.myzxing.camera.open;

import android.hardware.Camera;

/*
 * 打开默认的相机。
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

	// 返回一个相机实例
	public Camera open() {
		return Camera.open();
	}

}
