/*
 * Result screen shown after a rental submission. The back image and the finish button share one
 * onClick, and both simply close the screen.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;

/**
 * 租售信息提交结果
 */
public class RentalResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageView ivBack;
	private Button btnFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_result);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.rental);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		btnFinish = (Button) findViewById(R.id.btnFinish);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The view id is not checked, so any view registered with this listener closes the screen.
		finish();
	}
}
