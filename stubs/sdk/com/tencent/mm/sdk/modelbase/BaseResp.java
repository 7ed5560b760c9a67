package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer (com.tencent.mm.sdk.modelbase.BaseResp): errCode is 0 paid,
 * -1 failed, -2 cancelled by the user.
 */
public class BaseResp {

	/**
	 * Only errCode is kept; the real BaseResp also carries errStr.
	 */
	public int errCode;
}
