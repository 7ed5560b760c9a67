/*
 * City entry built from one JSON object. id, name and pinyin are required, while latitude and
 * longitude are optional.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:城市
 */
public class City extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String pinyin;// 拼音，首字母用于分组
	private String lat;// 纬度
	private String lon;// 经度

	public City(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// The required keys are read in order. If one is missing, the exception stops
				// parsing, so later fields stay null. Missing lat or lon become "" through
				// optString.
				this.id = jsonObject.getString("id");
				this.name = jsonObject.getString("name");
				this.pinyin = jsonObject.getString("pinyin");
				this.lat = jsonObject.optString("lat");
				this.lon = jsonObject.optString("lon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

}
