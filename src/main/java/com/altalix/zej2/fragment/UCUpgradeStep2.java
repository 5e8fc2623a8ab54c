/*
 * Shows the progress of sending the upgrade as a ring and a percentage text, set up the same way
 * as the download step. show resets both to zero and makes the view visible. updateProgress moves
 * them and, once the percentage reaches 100, puts the install hint into a second text. The two
 * colour methods repaint the ring green or grey.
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

public class UCUpgradeStep2 extends LinearLayout {
	CircleProgressBar cpbSend;
	TextView tvProgressSend;
	TextView tvInstallHint;

	public UCUpgradeStep2(Context context) {
		super(context);
		init(context);
	}

	public UCUpgradeStep2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UCUpgradeStep2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_upgrade_step2, this);

		cpbSend = (CircleProgressBar) findViewById(R.id.cpbSend);
		tvProgressSend = (TextView) findViewById(R.id.tvProgressSend);
		tvInstallHint = (TextView) findViewById(R.id.tvInstallHint);

		int circleWidth = UIHelper.dip2px(getContext(), 16);
		cpbSend.initCircleProgressBar(Color.rgb(221, 224, 229), Color.rgb(231,
				100, 33), Paint.Cap.ROUND, circleWidth);
		cpbSend.setMax(100);
	}

	public void show() {
		cpbSend.setProgress(0);
		tvProgressSend.setText("0%");

		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void showNornalContent(){
		cpbSend.setCircleProgressColor(Color.rgb(84, 209, 134));
		cpbSend.invalidate();
	}
	
	public void showFailContent(){
		cpbSend.setCircleProgressColor(Color.rgb(187, 187, 187));
		cpbSend.invalidate();
	}

	public void updateProgress(int current, int total) {
		cpbSend.setMax(total);
		cpbSend.setProgress(current);

		double d = current * 100.0 / total;

		DecimalFormat df = new DecimalFormat("######0.0");
		// Only the displayed percentage is capped at 100. For example, 110 of 100 shows 100.0%,
		// while the ring still receives the raw current value.
		if (d > 100) {
			d = 100;
		}
		String s = df.format(d) + "%";

		tvProgressSend.setText(s);
		
		// The hint is set only when the capped value reaches 100. show does not clear it, so after
		// a reset to 0% it still holds the install hint.
		if(d>=100){
			tvInstallHint.setText(R.string.file_install_hint);
		}
	}
}
