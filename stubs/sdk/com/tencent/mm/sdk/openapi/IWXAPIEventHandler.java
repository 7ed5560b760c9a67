package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's callback (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): receives
 * WeChat's answer to a request.
 */
public interface IWXAPIEventHandler {

	/**
	 * The real handler also has onReq, for requests that come from WeChat.
	 */
	void onResp(BaseResp resp);
}
