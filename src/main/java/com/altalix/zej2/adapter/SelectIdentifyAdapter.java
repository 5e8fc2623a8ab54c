/*
 * Inherits every behaviour of SelectBuildAdapter, showing each string of the given list as one
 * text row.
 */
package com.altalix.zej2.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 身份选择列表，与SelectBuildAdapter相同的单行文字列表
 */
public class SelectIdentifyAdapter extends SelectBuildAdapter {

	public SelectIdentifyAdapter(Context context, ArrayList<String> list) {
		super(context, list);
	}
}
