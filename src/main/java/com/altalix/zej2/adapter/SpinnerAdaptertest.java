package com.altalix.zej2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉框的文字适配器（MainActivity只声明了字段，未使用）
 */
public class SpinnerAdaptertest extends ArrayAdapter<String> {

	public SpinnerAdaptertest(Context context, List<String> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
