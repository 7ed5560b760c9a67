/*
 * Runs GET and POST requests off the main thread through one shared instance, each request on its
 * own AsyncTask. The background step fetches the body through NetUtils. onPostExecute then runs on
 * the UI thread, reads the JSON code and routes the result to onSuccess or onFail.
 */
package cn.bj.dxh.testdriveruser.net;

import android.os.AsyncTask;

import cn.bj.dxh.testdriveruser.utils.JsonUtils;
import cn.bj.dxh.testdriveruser.utils.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HttpController {

	private static HttpController controller;
	private final static String TAG = "HttpController";
	
	private HttpController(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized HttpController getInstance(){
		if(controller == null){
			controller = new HttpController();
		}
		return controller;
	}
	
	/**
	 * GET sends no form fields; the empty list is passed only to fill the task constructor.
	 */
	public void exeGet(String url,HttpCallBack callBack){
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		new HttpTask(parameters, url, callBack,1).execute();
	}
	
	public void exePost(ArrayList<NameValuePair> parameters , String url,HttpCallBack callBack){
		new HttpTask(parameters, url, callBack,0).execute();
	}
	
	private class HttpTask extends AsyncTask<Object, Object, String>{

		private ArrayList<NameValuePair> parameters;
		private String url;
		private HttpCallBack callBack;
		// 1 = GET, 0 = POST
		private int requestType;
		
		public HttpTask(ArrayList<NameValuePair> parameters , String url,HttpCallBack callBack,int requestType){
			this.parameters = parameters;
			this.url = url;
			this.callBack = callBack;
			this.requestType = requestType;
		}
		@Override
		protected String doInBackground(Object... params) {
			// Any exception leaves the empty string, which onPostExecute reports as onFail("").
			String result = "";
			try {
				if(requestType == 1){
					result = NetUtils.httpGet(url);
				}
				if(requestType == 0){
					result = NetUtils.httpClientPost(url, parameters);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("")){
				String code = JsonUtils.getCode(result);
				// Only code 1000001 counts as success, and then the whole body is passed on; any
				// other code goes to onFail in place of the body.
				if(code.equals("1000001")){
					callBack.onSuccess(result);
				}else{
					callBack.onFail(code);
				}
			}else{
				callBack.onFail("");
			}
		}
		
	}
}
