/*
 * Shows an about screen with a title and the installed app's version name, which is read from the
 * package manager. The back image closes the screen. initView must run before initData, because
 * initData writes into the version label that initView looks up.
 */
package com.altalix.zej2.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	private TextView tvTitle, tvVersion;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.about_us);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
	}

	private void initData() {
		try {
			// Looks up this app's own package. If the lookup fails, the catch only prints the
			// trace and the version label keeps its layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText(getString(R.string.version_txt) + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
