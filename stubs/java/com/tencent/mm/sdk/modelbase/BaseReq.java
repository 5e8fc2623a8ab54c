// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), not available here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
