// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), not available here.
// errCode: 0 paid, -1 failed, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
