/*
 * build returns a new DefaultOpenCameraInterface, which CameraManager uses to open the camera.
 */
package com.altalix.zej2.myzxing.camera.open;

/*
 * 提供打开相机的实现
 */
public final class OpenCameraManager {

	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}

}
