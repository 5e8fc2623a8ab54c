// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), not available here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context);
	}
}
