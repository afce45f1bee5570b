// Stand-in for the WeChat SDK's response base (no WeChat here): its code, error text and type.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
