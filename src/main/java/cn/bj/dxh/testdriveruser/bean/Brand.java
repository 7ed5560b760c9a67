/*
 * Maps a brand JSON object's brandId, brandName and pinyin keys onto the inherited id and name
 * fields and a pinyin search key; a missing key prints a trace and skips the later fields.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:品牌
 */
public class Brand extends BaseBean {
	private String pinyin;// 拼音检索

	public Brand(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				this.id = jsonObject.getString("brandId");
				this.name = jsonObject.getString("brandName");
				this.pinyin = jsonObject.getString("pinyin");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Brand() {

	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

}
