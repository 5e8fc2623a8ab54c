/*
 * Receives the outcome of a WeChat payment through the SDK and turns it into a broadcast or a
 * dialog. onCreate and onNewIntent both pass the current intent to the IWXAPI, which calls back
 * onResp. A success broadcasts 1 and closes the activity. An error opens a one-button dialog, and
 * a cancel opens a two-button dialog whose right button broadcasts -1 and closes. onNewIntent
 * relies on api having been set in onCreate.
 */
package com.altalix.zej2.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.dialog.Btn1BackDialog;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.util.LogHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	private Btn2BackDialog cancelDialog;
	private Btn1BackDialog errorDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent means later getIntent calls see this payment result, not the
		// launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogHelper.i("onResp", resp.errCode + "");
		// 5: response type of a WeChat pay request
		if (resp.getType() == 5) {
			// Only 0, -1 and -2 are handled; any other code is ignored and the activity stays
			// open.
			switch (resp.errCode) {
			case 0:
				sendMyBroadcast("com.altalix.elvt.WECHATPAY_RESULT", 1);
				finish();
				break;
			case -1:
				// This path sends no result broadcast, and its only button merely dismisses the
				// dialog.
				payErrorDialog();
				break;
			case -2:
				payCancelDialog();
				break;
			default:
				break;
			}
		}
	}

	private void payCancelDialog() {
		// Each cancel creates a fresh dialog and overwrites the field, so the listeners below
		// dismiss the latest one.
		cancelDialog = new Btn2BackDialog(this);
		cancelDialog.setDialogContent(getString(R.string.pay_cancel_content),
				getString(R.string.cancel), getString(R.string.confirm));
		cancelDialog.leftBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelDialog.dismiss();
			}
		});
		cancelDialog.rightBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendMyBroadcast("com.altalix.elvt.WECHATPAY_RESULT", -1);
				cancelDialog.dismiss();
				finish();
			}
		});
	}

	private void payErrorDialog() {
		errorDialog = new Btn1BackDialog(this);
		errorDialog.setDialogContent(getString(R.string.pay_error_content),
				getString(R.string.confirm));
		errorDialog.leftBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				errorDialog.dismiss();
			}
		});
	}
}
