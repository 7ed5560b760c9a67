/*
 * Receives the response body on success, or the result code (empty when there was no response) on
 * failure.
 */
package cn.bj.dxh.testdriveruser.net;

public interface HttpCallBack {
	void onSuccess(String response);
	
	void onFail(String response);
}
