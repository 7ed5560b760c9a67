package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the WeChat Pay SDK's pay request (com.tencent.mm.sdk.modelpay.PayReq): the fields
 * the app fills before IWXAPI.sendReq.
 */
public class PayReq {

	/**
	 * The real PayReq also has nonceStr, timeStamp and sign, which this stub lacks.
	 */
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
}
