/*
 * Test-drive car model, built from a whole server response by reading its result object.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:试驾车辆
 */
public class Car extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String carName;// 车型名称
	private String color;// 颜色 #RRGGBB
	private String colorId;
	private String power;// 动力
	private String powerId;

	/**
	 * 从服务器返回的整个json串中取出data
	 */
	public Car(String json) {
		try {
			// The replacements remove quotes around an embedded object string and drop all
			// backslashes, so a stringified data object parses as nested JSON. id is read first
			// and strictly; if it is missing, every field stays null.
			JSONObject data = JsonBaseBean.getJsonObj(json.replace("\"{", "{").replace("}\"", "}").replace("\\", ""))
					.getJSONObject(JsonBaseBean.SERVER_RESULT_NAME);
			this.id = data.getString("id");
			this.carName = data.optString("carName");
			this.color = data.optString("colorRGB");
			this.colorId = data.optString("colorId");
			this.power = data.optString("powerName");
			this.powerId = data.optString("powerId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCarName() {
		return carName;
	}

	public String getColor() {
		return color;
	}

	public String getColorId() {
		return colorId;
	}

	public String getPower() {
		return power;
	}

	public String getPowerId() {
		return powerId;
	}

}
