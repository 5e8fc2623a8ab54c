/*
 * Contract for obtaining an open Camera instance, letting callers swap how the camera is chosen.
 */
package com.altalix.zej2.myzxing.camera.open;

import android.hardware.Camera;

/*
 * 相机接口：打开一个相机
 */
public interface OpenCameraInterface {

	public Camera open();
}
