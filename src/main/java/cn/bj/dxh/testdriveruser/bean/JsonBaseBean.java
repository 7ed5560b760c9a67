/*
 * Static helpers turn server response strings into org.json objects and read values from them, and
 * an instance only holds a response code. Blank input gives null or an empty string, while a
 * missing key still throws JSONException. The two-argument getJsonObj looks one level inside the
 * data wrapper.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:所有JsonBean的基类
 */
public class JsonBaseBean {
	public static final String SERVER_RESULT_NAME = "data";// 服务器返回json串的主体
	public static final String SERVER_SUCCESS_CODE = "MsgCode";// 服务器返回的结果的字段
	public static final String SERVER_SUCCESS_CODE_VALUE = "000000";// 服务器返回的结果成功返回的码值
	/**
	 * 服务器返回的结果
	 */
	private String msgCode;

	public String getMsgCode() {
		return msgCode;
	}

	public static JSONObject getJsonObj(String jsonStr) throws JSONException {
		if (jsonStr == null || jsonStr.trim().equals("")) {
			return null;
		}
		return new JSONObject(jsonStr);

	}

	/**
	 * 不能嵌套解析
	 */
	public static JSONObject getJsonObj(String jsonStr, String attribute) throws JSONException {
		if (jsonStr == null || jsonStr.trim().equals("")) {
			return null;
		}
		if (attribute == null || attribute.trim().equals("")) {
			return null;
		}
		JSONObject resustJson = null;
		JSONObject resultJson = new JSONObject(jsonStr);
		// optJSONObject yields null when data is missing or not an object, so the method then
		// returns null instead of throwing.
		resultJson = resultJson.optJSONObject(SERVER_RESULT_NAME);
		if (resultJson != null) {
			resustJson = resultJson.getJSONObject(attribute);
		}
		return resustJson;
	}

	public static String getJsonValue(JSONObject json, String attribute) throws JSONException {
		if (json == null || attribute == null || attribute.trim().equals("")) {
			return "";
		}
		return json.getString(attribute);

	}

	public static String getJsonValue(String json, String attribute) throws JSONException {
		if (json == null || attribute == null || attribute.trim().equals("")) {
			return "";
		}
		return getJsonObj(json).getString(attribute);

	}

	public static JSONArray getJsonArray(JSONObject json, String name) throws JSONException {
		if (json == null) {
			return null;
		}
		return json.getJSONArray(name);
	}

	public static JSONArray getJsonArray(String jsonStr, String name) throws JSONException {
		if (jsonStr == null || jsonStr.trim().equals("")) {
			return null;
		}

		JSONArray resustJson = null;
		// 去掉数组外的引号以及转义的反斜杠
		String s = jsonStr.replace("\"[", "[").replace("]\"", "]").replace("\\", "");
		JSONObject resultJson = null;
		try {
			// A parse failure is only printed, leaving resultJson null so the method returns null.
			resultJson = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(resultJson!=null){
			resustJson = resultJson.getJSONArray(name);
		}
		return resustJson;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

}
