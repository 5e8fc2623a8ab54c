// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), not available here.
// No WeChat app is here to pay: a payment request is answered as not paid (cancelled by the
// user), delivered the way WeChat does, by starting the app's wxapi.WXPayEntryActivity with the
// response in its Intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiImpl implements IWXAPI {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	/** errCode of the answer to a payment; only tests change it. */
	static int payErrCode = -2;

	private final Context context;

	WXApiImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq)) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_TYPE, PayResp.TYPE);
		intent.putExtra(EXTRA_ERRCODE, payErrCode);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
		handler.onResp(resp);
		return true;
	}
}
