/*
 * Static selection list and counter, shared by every screen that touches them.
 */
package com.altalix.zej2.picutil;

import java.util.ArrayList;

/**
 * 当前选中的图片（各发帖/报修页面共用）
 */
public class Bimp {
	/**
	 * 图片表格已显示到的数目
	 */
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
