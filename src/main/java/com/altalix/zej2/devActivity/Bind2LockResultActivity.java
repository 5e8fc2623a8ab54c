/*
 * Shows whether a lock bind succeeded or failed, chosen by the int under "myPageTag" in the
 * launching intent. initView must run before initData, since initData toggles the llBindLockOK and
 * llBindLockFail panels and sets the title on the views initView finds. The back arrow is hidden.
 * btnOK_lock raises Constants.ISREFRESHDEVFORBINDRESULT before finishing, while btnFail_lock only
 * finishes.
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
import com.altalix.zej2.util.Constants;

public class Bind2LockResultActivity extends BaseActivity implements
		View.OnClickListener {
	
	private int bindResult;

	private ImageView ivBack;
	private TextView tvTitle;
	private LinearLayout llBindLockOK;
	private LinearLayout llBindLockFail;
	private Button btnOK_lock;
	private Button btnFail_lock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind2_lock_result);
		addActivityList(this);

		initView();
		initData();
		initEvent();

	}

	private void initData() {
		// A missing extra defaults to BINDRESULT_OK, so the success panel shows. A value equal to
		// neither constant leaves both panels as the layout defines them and the title unset.
		this.bindResult = this.getIntent().getIntExtra("myPageTag", Constants.BINDRESULT_OK);
		if (this.bindResult == Constants.BINDRESULT_OK) {
			this.llBindLockOK.setVisibility(View.VISIBLE);
			this.llBindLockFail.setVisibility(View.GONE);
			this.tvTitle.setText(R.string.bind_ok);
		} else if (this.bindResult == Constants.BINDRESULT_FAIL) {
			this.llBindLockOK.setVisibility(View.GONE);
			this.llBindLockFail.setVisibility(View.VISIBLE);
			this.tvTitle.setText(R.string.bind_fail);
		}
	}

	private void initView() {

		this.ivBack = (ImageView) this.findViewById(R.id.ivBack);
		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		this.ivBack.setVisibility(View.GONE);
		this.llBindLockOK = (LinearLayout) this.findViewById(R.id.llBindLockOK);
		this.llBindLockFail = (LinearLayout) this.findViewById(R.id.llBindLockFail);
		this.btnOK_lock = (Button) this.findViewById(R.id.btnOK_lock);
		this.btnFail_lock = (Button) this.findViewById(R.id.btnFail_lock);

	}

	private void initEvent() {
		this.ivBack.setOnClickListener(this);
		this.btnOK_lock.setOnClickListener(this);
		this.btnFail_lock.setOnClickListener(this);
		this.llBindLockFail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFail_lock:
			finish();
			break;
		case R.id.btnOK_lock:
			// The static flag is set before finish, so it is already true by the time the screen
			// below this one resumes.
			Constants.ISREFRESHDEVFORBINDRESULT = true;
			finish();
			break;
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}

	}

}
