/*
 * Receives a server request's outcome: a result object, or an error message.
 */
package cn.bj.dxh.testdriveruser.controler;

/**
 * @类功能说明:请求服务器的回调类
 */
public interface ServerCallBack {
	void onSuccess(Object o);
	void onFail(String errorMsg);
}
