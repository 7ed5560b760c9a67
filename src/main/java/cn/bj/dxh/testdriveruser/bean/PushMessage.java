/*
 * Push message parsed from a JSON payload, with setters for building one by hand.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:推送消息
 */
public class PushMessage extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String title;
	private String desc;
	/**
	 * Starts as "" so a message that fails to parse still has a non-null skip type.
	 */
	private String skiptype = "";// 跳转类型 1试驾 2福利 3活动 100链接
	private String skipurl;// 跳转链接

	public PushMessage() {

	}

	/**
	 * 透传消息内容：{"title":..,"description":..,"skiptype":..,"skipurl":..}
	 */
	public PushMessage(String message) {
		try {
			// If the text is not valid JSON, all fields except skiptype stay null. In valid JSON,
			// missing keys become "" through optString.
			JSONObject json = new JSONObject(message);
			this.title = json.optString("title");
			this.desc = json.optString("description");
			this.skiptype = json.optString("skiptype");
			this.skipurl = json.optString("skipurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSkiptype() {
		return skiptype;
	}

	public void setSkiptype(String skiptype) {
		this.skiptype = skiptype;
	}

	public String getSkipurl() {
		return skipurl;
	}

	public void setSkipurl(String skipurl) {
		this.skipurl = skipurl;
	}

}
