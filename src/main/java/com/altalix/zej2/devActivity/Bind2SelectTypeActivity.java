/*
 * Offers two binding paths and closes itself once one is picked. Tapping llAloneBind sends a
 * broadcast through BaseActivity, then opens MipcaActivityCapture with "myPageTag" set to -1.
 * Tapping llNetBind opens Bind2BoxListActivity through MyHelper. The back image only finishes.
 * initView has to run before initEvent, because the listeners attach to the views that initView
 * looks up.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.util.MyHelper;

public class Bind2SelectTypeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView ivBack;

	private LinearLayout llAloneBind,llNetBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_lock_type);
		addActivityList(this);
		initView();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.locktype_bind_title);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		
		llAloneBind = (LinearLayout) findViewById(R.id.llAloneBind);
		llNetBind = (LinearLayout) findViewById(R.id.llNetBind);

	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		llAloneBind.setOnClickListener(this);
		llNetBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llAloneBind:
			// The broadcast is sent before the scan screen starts. The action string and the 0
			// argument are passed to BaseActivity's broadcastUpdate exactly as written.
			broadcastUpdate("com.altalix.elvt.BLE_DOALONELOCK",0);
	    	// Uses the intent field inherited from BaseActivity rather than a new Intent.
	    	intent.setClass(Bind2SelectTypeActivity.this, MipcaActivityCapture.class);
	    	intent.putExtra("myPageTag", -1);
			startActivity(intent);
			// Finishing after startActivity means Back from the scan screen skips this chooser.
			finish();
			break;
		case R.id.llNetBind:
			MyHelper.showActivity(Bind2BoxListActivity.class, true);
			finish();
			break;
		}
	}

}
