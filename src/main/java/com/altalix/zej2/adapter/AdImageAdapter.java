/*
 * Shows each image URL through the parent grid adapter using the item_adimage layout and a thumbDp
 * of 0, so images are not resized or cropped.
 */
package com.altalix.zej2.adapter;

import android.content.Context;

import com.altalix.zej2.R;

import java.util.ArrayList;

/**
 * 公告详情的图片列表，每行一张整宽图片
 */
public class AdImageAdapter extends ImageShowGdieViewAdapter {

	public AdImageAdapter(Context context, ArrayList<String> list) {
		super(context, list, R.layout.item_adimage, 0);
	}
}
