/*
 * Shows a guide screen with HTML-formatted instructions for adding a device, then leads to the
 * scanning screen. onCreate registers the activity through addActivityList, and initView finds the
 * views and fills their text before initEvent attaches this activity as their click listener. Back
 * closes the screen, and Next opens MipcaActivityCapture and closes this one.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;

public class Bind2BoxTip1Activity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvBind2Box;
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind2_box_tip1);
		addActivityList(this);

		initView();
		initEvent();

	}

	private void initView() {

		this.ivBack = (ImageView) this.findViewById(R.id.ivBack);
		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		this.tvTitle.setText(R.string.title_guide);
		this.tvBind2Box = (TextView) this.findViewById(R.id.tvBins2Box);
		this.tvBind2Box.setText(Html.fromHtml(getString(R.string.add_device_txt2)));
		this.btnNext = (Button) this.findViewById(R.id.btnNext);

	}

	private void initEvent() {
		this.ivBack.setOnClickListener(this);
		this.btnNext.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnNext:
			// Next reuses the inherited intent and sends MipcaActivityCapture page tag 2 under
			// "myPageTag". It then finishes, so pressing back from the scanner does not return to
			// this tip.
			this.intent.setClass(this, MipcaActivityCapture.class);
			this.intent.putExtra("myPageTag", 2);
			startActivity(this.intent);
			finish();
			break;
		}

	}

}
