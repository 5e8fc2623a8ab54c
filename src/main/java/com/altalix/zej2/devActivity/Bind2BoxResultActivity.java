/*
 * Shows the outcome of binding a box, chosen by the int extra myPageTag, and routes the user on
 * through four buttons. The success layout offers leaving or going to the box list, and both first
 * set the static Constants.ISREFRESHDEVFORBINDRESULT flag. The failure layout offers leaving or
 * scanning again.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;

/**
 * 绑盒子结果显示
 * 
 */
public class Bind2BoxResultActivity extends BaseActivity implements
		OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private LinearLayout llBindBoxOK, llBindBoxFail;
	private int bindResult;
	private Button btnNotBinds_box, btnBindLock_box, btnNotBindf_box,
			btnBindAgain_box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind2_box_result);
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		// The default is BINDRESULT_OK, so an intent without the extra shows success; a value
		// matching neither constant leaves both layouts and the title as laid out.
		bindResult =
				getIntent().getIntExtra("myPageTag",
						Constants.BINDRESULT_OK);
		if (bindResult == Constants.BINDRESULT_OK) {
			llBindBoxOK.setVisibility(View.VISIBLE);
			llBindBoxFail.setVisibility(View.GONE);
			tvTitle.setText(R.string.bind_ok);
		} else if (bindResult == Constants.BINDRESULT_FAIL) {
			llBindBoxOK.setVisibility(View.GONE);
			llBindBoxFail.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.bind_fail);
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The back icon is hidden, so this screen is left through its buttons or the system back
		// key.
		ivBack.setVisibility(View.GONE);

		llBindBoxOK = (LinearLayout) findViewById(R.id.llBindBoxOK);
		llBindBoxFail = (LinearLayout) findViewById(R.id.llBindBoxFail);

		btnNotBinds_box = (Button) findViewById(R.id.btnNotBinds_box);
		btnBindLock_box = (Button) findViewById(R.id.btnBindLock_box);
		btnNotBindf_box = (Button) findViewById(R.id.btnNotBindf_box);
		btnBindAgain_box = (Button) findViewById(R.id.btnBindAgain_box);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnNotBinds_box.setOnClickListener(this);
		btnBindLock_box.setOnClickListener(this);
		btnNotBindf_box.setOnClickListener(this);
		btnBindAgain_box.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnNotBinds_box:
			// The flag is static, so it stays set after this activity finishes.
			Constants.ISREFRESHDEVFORBINDRESULT = true;
			finish();
			break;
		case R.id.btnBindLock_box:
			Constants.ISREFRESHDEVFORBINDRESULT = true;
			// The box list is started before finish, so this result screen is removed once the
			// list is on top.
			MyHelper.showActivity(Bind2BoxListActivity.class, true);
			finish();
			break;
		case R.id.btnNotBindf_box:
			finish();
			break;
		case R.id.btnBindAgain_box:
			// myPageTag 2 tells the capture screen it is a repeat scan, and finish keeps this
			// result screen from staying underneath it.
			intent.setClass(Bind2BoxResultActivity.this,
					MipcaActivityCapture.class);
			intent.putExtra("myPageTag", 2);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
