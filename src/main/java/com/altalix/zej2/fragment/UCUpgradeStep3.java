/*
 * Shows the final upgrade result through a success panel and a failure panel; showSuccess and
 * showFail each make exactly one of them visible. The view is itself the listener for three
 * buttons. Both back buttons run upgradeBackAction and the retry button runs
 * upgradeFailRetryAction; a null action makes the tap do nothing. show and hide change only this
 * view's own visibility, not which panel is shown.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;

public class UCUpgradeStep3 extends LinearLayout implements View.OnClickListener {
	LinearLayout viewSuccess;
	LinearLayout viewFail;

	private Button btnOKBack;
	private Button btnFailBack;
	private Button btnFailRetry;

	public MyAction upgradeBackAction;
	public MyAction upgradeFailRetryAction;

	public UCUpgradeStep3(Context context) {
		super(context);
		init(context);
	}

	public UCUpgradeStep3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UCUpgradeStep3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_upgrade_step3, this);

		viewSuccess = (LinearLayout) findViewById(R.id.viewSuccess);
		viewFail = (LinearLayout) findViewById(R.id.viewFail);

		btnOKBack = (Button) findViewById(R.id.btnOKBack);
		btnFailBack = (Button) findViewById(R.id.btnFailBack);
		btnFailRetry = (Button) findViewById(R.id.btnFailRetry);

		// Registering this view as the listener sends all three buttons through the single onClick
		// below, which tells them apart by view id.
		btnOKBack.setOnClickListener(this);
		btnFailBack.setOnClickListener(this);
		btnFailRetry.setOnClickListener(this);
	}

	public void showSuccess() {
		viewSuccess.setVisibility(View.VISIBLE);
		viewFail.setVisibility(View.GONE);
	}

	public void showFail() {
		viewSuccess.setVisibility(View.GONE);
		viewFail.setVisibility(View.VISIBLE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The two back ids fall through to the same branch, so the success screen and the failure
		// screen share one back action.
		case R.id.btnOKBack:
		case R.id.btnFailBack:
			if (upgradeBackAction != null) {
				upgradeBackAction.OnAction();
			}
			break;
		case R.id.btnFailRetry:
			if (upgradeFailRetryAction != null) {
				upgradeFailRetryAction.OnAction();
			}
			break;
		}
	}
}
