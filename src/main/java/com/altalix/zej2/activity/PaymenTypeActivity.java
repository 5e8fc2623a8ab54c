/*
 * Pays a bill passed in the intent as a PaymentlistModel, with WeChat as the only payment method.
 * Confirm fetches signed payment parameters for the bill's spiid in a background thread. The
 * handler turns a success into a PayReq that msgApi sends to the WeChat app. The outcome comes
 * back as a broadcast, which sets payReuslt and closes the screen 1500 ms later with RESULT_OK.
 * Leaving by back also reports RESULT_OK once a payment has succeeded.
 */
package com.altalix.zej2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.PaymentlistModel;
import com.altalix.zej2.models.WechatPayModel;
import com.altalix.zej2.models.WechatPaylistModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;

/**
 * 功能：缴费 微信
 */
public class PaymenTypeActivity extends BaseActivity implements
		OnClickListener {

	private ImageView ivwechat_check;
	private TextView tvTitle;
	private ImageView ivBack;
	private Button btnConfirm;
	private PaymentlistModel paymentlistModel;
	private TextView tvAmount;
	private TextView tvInfo;
	private WechatPaylistModel wechatPaylistModel;
	/**
	 * Set only by the broadcast receiver when resultCode is 1; decides whether leaving the screen
	 * reports RESULT_OK.
	 */
	private boolean payReuslt;
	/**
	 * 0 means no method is chosen and 1 the WeChat method; initData preselects 1 when a bill was
	 * passed.
	 */
	private int payType = 0;
	/**
	 * One request object, built in onCreate and refilled by genPayReq before each send.
	 */
	PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymen_type);
		CurrentBaseActivity = this;
		addActivityList(this);
		req = new PayReq();
		initView();
		initData();
		iniEvent();
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerBor();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.payment);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		ivwechat_check = (ImageView) findViewById(R.id.ivwechat_check);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
	}

	private void initData() {
		paymentlistModel = (PaymentlistModel) getIntent()
				.getSerializableExtra("PaymentlistModel");
		if (paymentlistModel != null) {
			tvAmount.setText(getString(R.string.dw_yuan)
					+ paymentlistModel.shouldPayMoney);
			String DateTime = paymentlistModel.shouldPayTime;
			// The payment_title string contains a {DateTime} placeholder, which is replaced with
			// the bill's shouldPayTime.
			String payTitleTips = getString(R.string.payment_title).replace(
					"{DateTime}", DateTime);
			tvInfo.setText(payTitleTips);
			btnConfirm.setText(getString(R.string.payment_confirm) + " "
					+ paymentlistModel.shouldPayMoney);
			payType = 1;
			ivwechat_check.setImageResource(R.drawable.check_true);
		}
	}

	private void iniEvent() {
		ivBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		ivwechat_check.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键事件
			if (payReuslt)
				setResult(RESULT_OK);
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			if (payType == 0) {
				MyHelper.ShowToast(PaymenTypeActivity.this,
						getString(R.string.payment_select));
			} else if (payType == 1) {
				getDataFromServer(paymentlistModel.spiid);
			}
			break;
		case R.id.ivBack:
			if (payReuslt)
				setResult(RESULT_OK);
			finish();
			break;
		case R.id.ivwechat_check:
			ivwechat_check.setImageResource(R.drawable.check_true);
			payType = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * genPayReq must run before sendReq so that req carries this order's prepay id, nonce,
	 * timestamp and signature.
	 */
	private void sendPayReq(WechatPaylistModel wechatPaylistModel) {
		genPayReq(wechatPaylistModel);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	private void genPayReq(WechatPaylistModel wechatPaylistModel) {
		// With a null model, req keeps whatever fields it held before.
		if (wechatPaylistModel != null) {
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			req.prepayId = wechatPaylistModel.prepayid;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = wechatPaylistModel.noncestr;
			req.timeStamp = wechatPaylistModel.timestamp;
			req.sign = wechatPaylistModel.sign;
		}
	}

	// 注册广播接收者
	public void registerBor() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.altalix.elvt.WECHATPAY_RESULT");
		registerReceiver(mBroReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroReceiver);
	}

	private BroadcastReceiver mBroReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only resultCode 1 has an effect; any other value leaves the screen open, and a
			// missing extra reads as 0.
			if (intent.getAction().equals("com.altalix.elvt.WECHATPAY_RESULT")) {

				int resultCode = intent.getIntExtra("resultCode", 0);
				if (resultCode == 1) {
					payReuslt = true;
					// Posted on handler, so setResult and finish run on the main thread 1500 ms
					// after the broadcast.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							PaymenTypeActivity.this.setResult(RESULT_OK);
							finish();

						}
					}, 1500);
				}
			}
		}
	};

	private void getDataFromServer(final int spiid) {
		loadingDialog.show();
		new Thread() {
			public void run() {
				// Runs off the main thread; its results reach the UI only through handler
				// messages.
				String result = getServerData.getWechatPayData(ucode, spiid);
				LogHelper.i("getWechatPayData", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<WechatPayModel>() {
					}.getRawType();
					WechatPayModel data = gson.fromJson(result, type);
					int resultCode = data.data.result_code;
					if (resultCode == 14) {// 获取数据成功
						Message msg = new Message();
						msg.what = 14;
						// Code 14 carries result_data to case 14, and code 15 carries the server's
						// message text to case 15. An empty reply also posts 15 but with no
						// object, so that case shows its fallback toast text.
						msg.obj = data.data.result_data;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {
						Message msg = new Message();
						msg.what = 15;
						msg.obj = data.data.result_msg;
						handler.sendMessage(msg);
					} else if (resultCode == 9) {// token过期
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(15);
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 网络请求失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,
						getString(R.string.operate_fail));
				break;
			case 14:// 获取数据成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// msg.obj is the result_data object from the parsed reply, cast to
				// WechatPaylistModel.
				wechatPaylistModel = (WechatPaylistModel) msg.obj;
				sendPayReq(wechatPaylistModel);
				break;
			case 15:// 获取数据失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String result_msg = (String) msg.obj;
				if (!MyHelper.isEmptyStr(result_msg)) {
					MyHelper.ShowToast(CurrentBaseActivity, result_msg);
				} else {
					MyHelper.ShowToast(CurrentBaseActivity, "签名错误");
				}
				break;
			case 9:// token过期
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,
						getString(R.string.token_relogin));
				loginOut();
				break;
			default:
				break;
			}
		};
	};

}
