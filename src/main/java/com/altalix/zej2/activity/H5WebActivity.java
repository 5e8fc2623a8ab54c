/*
 * Loads either an ad page or the bundled agreement page into a WebView, choosing by the Fpage
 * extra. The ad branch uses the app name as its title and the ad_url extra as its address. Any
 * other Fpage, including none, shows the agreement. The back image closes the screen.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.util.MyHelper;

/**
 * 网页：服务协议和隐私政策，或首页广告链接
 */
public class H5WebActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView ivBack;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_web);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
	}

	private void initData() {
		String Fpage = getIntent().getStringExtra("Fpage");
		// Calling equals on the literal handles a null Fpage, which falls through to the agreement
		// branch.
		if ("HomeFragment_Ad".equals(Fpage)) {
			tvTitle.setText(R.string.app_name);
			String url = getIntent().getStringExtra("ad_url");
			// An absent or empty ad_url leaves the WebView blank under the app-name title.
			if (!MyHelper.isEmptyStr(url)) {
				webView.loadUrl(url);
			}
		} else {
			// 协议随应用提供
			tvTitle.setText(R.string.agreement_title);
			webView.loadUrl("file:///android_asset/agreement.html");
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
