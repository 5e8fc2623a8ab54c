// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), not available here.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	/** Response type of a payment. */
	public static final int TYPE = 5;

	@Override
	public int getType() {
		return TYPE;
	}
}
