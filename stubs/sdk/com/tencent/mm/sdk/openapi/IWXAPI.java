package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk.openapi.IWXAPI). There is no WeChat here:
 * every pay request is answered unpaid (cancelled by the user, errCode -2) unless a test has called
 * setPaid(true); the app itself never calls it. The answer goes, on the main thread, to the screen
 * that created the api when it is an IWXAPIEventHandler (the real WeChat hands it to the app's
 * wxapi.WXPayEntryActivity).
 */
public class IWXAPI {

	private static boolean paid = false;
	private Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	/** For tests only: whether the next pay requests are answered paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(PayReq req) {
		final BaseResp resp = new BaseResp();
		// The request is ignored and true is always returned; the real sendReq can return false.
		resp.errCode = paid ? 0 : -2;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof IWXAPIEventHandler) {
					((IWXAPIEventHandler) context).onResp(resp);
				}
			}
		});
		return true;
	}
}
