/*
 * Shows the result of binding a standalone lock and sends the user on from there. The intent extra
 * myPageTag picks the panel: 1 shows the success view and title, and any other value, including a
 * missing extra read as 0, shows the failure view. Each button calls stopServer before leaving.
 * Success also sets a flag asking the device list to refresh, and rebinding sets the bind flag and
 * opens the scan screen.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;

public class AloneLockResultActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llBindOK, llBindFail;
	private Button btnOK_lock, btnFail_lock, btnRebind_lock;
	private int pageTag;
	private TextView tvTitle;
	private ImageView ivBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alone_lock_result);
		addActivityList(this);
		// initView runs before initData because initData writes to tvTitle and the two panels.
		initView();
		initData();
		initEvent();
	}
	
	private void initData() {
		pageTag = getIntent().getIntExtra("myPageTag", 0);
		if(pageTag == 1){
			tvTitle.setText(R.string.bind_ok);
			showPage(View.VISIBLE, View.GONE);
		}else{
			tvTitle.setText(R.string.bind_fail);
			showPage(View.GONE, View.VISIBLE);
		}
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		// The title bar has no back icon on this screen.
		ivBack.setVisibility(View.GONE);
		llBindOK = (LinearLayout)findViewById(R.id.llBindOK);
		llBindFail = (LinearLayout)findViewById(R.id.llBindFail);
		btnOK_lock = (Button)findViewById(R.id.btnOK_lock);
		btnFail_lock = (Button)findViewById(R.id.btnFail_lock);
		btnRebind_lock = (Button)findViewById(R.id.btnRebind_lock);
	}
	
	private void initEvent() {
		btnOK_lock.setOnClickListener(this);
		btnFail_lock.setOnClickListener(this);
		btnRebind_lock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOK_lock:
				stopServer();
				//通知刷新设备列表
				Constants.ISREFRESHDEVFORBINDRESULT = true;
				finish();
				break;
			case R.id.btnFail_lock:
				stopServer();
				finish();
				break;
			case R.id.btnRebind_lock:
				// Rebinding needs a network; without one a toast is shown and the screen stays
				// open.
				if (NetworkStatusHelper.IsNetworkAvailable(this)) {
					stopServer();
					//发送标志
					Constants.DOALONELOCK_BIND = true;
					MyHelper.showActivity(AloneLockBindScanActivity.class, true);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				} else {
					MyHelper.ShowToast(AloneLockResultActivity.this,
							getString(R.string.check_network));
				}
				break;
		}
	}
	
	private void showPage(int okVisibility,int failVisibility) {
		llBindOK.setVisibility(okVisibility);
		llBindFail.setVisibility(failVisibility);
	}
}
