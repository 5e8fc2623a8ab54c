/*
 * Shows download progress as a ring and a percentage text. Construction inflates the layout and
 * gives the ring a grey track, an orange progress colour, round ends and a stroke width computed
 * from 16. show resets both ring and text to zero before making the view visible, and
 * updateProgress moves them. showNornalContent repaints the ring green and showFailContent
 * repaints it grey.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleProgressBar;

import java.text.DecimalFormat;

public class UCUpgradeStep1 extends LinearLayout {
	CircleProgressBar cpbDownload;
	TextView tvProgress;

	public UCUpgradeStep1(Context context) {
		super(context);
		init(context);
	}

	public UCUpgradeStep1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UCUpgradeStep1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_upgrade_step1, this);
		
		cpbDownload = (CircleProgressBar) findViewById(R.id.cpbDownload);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		
		int circleWidth = UIHelper.dip2px(getContext(), 16);
		cpbDownload
				.initCircleProgressBar(Color.rgb(221, 224, 229), Color.rgb(
						231, 100, 33), Paint.Cap.ROUND, circleWidth);
		// The initial maximum of 100 lets show set progress 0 before the first updateProgress call
		// supplies the real total.
		cpbDownload.setMax(100);
	}

	public void show() {
		cpbDownload.setProgress(0);
		tvProgress.setText("0%");
		
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void showNornalContent(){
		cpbDownload.setCircleProgressColor(Color.rgb(84, 209, 134));
		cpbDownload.invalidate();
	}
	
	public void showFailContent(){
		cpbDownload.setCircleProgressColor(Color.rgb(187, 187, 187));
		cpbDownload.invalidate();
	}
	
	/**
	 * The ring maximum is reset to total on every call, so the ring and the text show the same
	 * ratio. With current 3 and total 8, d is 37.5 and the text reads 37.5%. Because the division
	 * is floating point, a total of 0 gives an infinite or NaN double instead of an exception.
	 */
	public void updateProgress(int current, int total) {
		cpbDownload.setMax(total);
		cpbDownload.setProgress(current);

		double d = current * 100.0 / total;

		// The pattern always prints one decimal place and at least one integer digit, so 5 becomes
		// 5.0% and 100 becomes 100.0%.
		DecimalFormat df = new DecimalFormat("######0.0");

		String s = df.format(d) + "%";

		tvProgress.setText(s);
	}
}
