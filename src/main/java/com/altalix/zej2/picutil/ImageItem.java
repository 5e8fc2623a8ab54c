/*
 * Data holder for one image to pick or upload: its file path, an optional bitmap, its upload state
 * and progress, and the server URL stored after upload. state and progressValue are public and
 * also have setters, so either route writes the same field.
 */
package com.altalix.zej2.picutil;

import android.graphics.Bitmap;

/**
 * 一张待上传/已上传的图片
 */
public class ImageItem {
	/**
	 * 上传状态：0 上传前，1 上传中，2 已上传，3 上传失败
	 */
	public int state;
	/**
	 * 上传进度 0~1
	 */
	public float progressValue;
	private String imagePath;
	private Bitmap bitmap;
	private String fileurl;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 上传成功后服务器返回的图片地址
	 */
	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setProgressValue(float progressValue) {
		this.progressValue = progressValue;
	}
}
