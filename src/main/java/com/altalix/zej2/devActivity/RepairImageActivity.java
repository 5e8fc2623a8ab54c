/*
 * Loads the image at Constants.REPAIR_IMAGE_URL into the single ImageView with Picasso, and
 * finishes when that view is tapped. initView looks up the view before initEvent attaches the
 * listener.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;
import com.squareup.picasso.Picasso;

/**
 * 报修宣传图全屏显示，点击关闭
 */
public class RepairImageActivity extends BaseActivity {
	private ImageView ivImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_image);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
	}

	private void initView() {
		ivImage = (ImageView) findViewById(R.id.ivImage);
		// When MyHelper.isEmptyStr reports the URL as empty, no load starts and the view keeps its
		// layout content. A tap still closes the screen.
		if (!MyHelper.isEmptyStr(Constants.REPAIR_IMAGE_URL)) {
			Picasso.with(this).load(Constants.REPAIR_IMAGE_URL).into(ivImage);
		}
	}

	private void initEvent() {
		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
