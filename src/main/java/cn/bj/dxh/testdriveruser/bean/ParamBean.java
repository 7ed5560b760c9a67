package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:车型参数
 */
public class ParamBean extends BaseBean {
	private String colorRGB;

	/**
	 * A null jsonObject throws NullPointerException here, since there is no null check. Later keys
	 * win: reasonId overrides id, and reasonName overrides the others.
	 */
	public ParamBean(JSONObject jsonObject) {
		try {
			if (jsonObject.has("id")) {
				this.id = jsonObject.getString("id");
			}
			if (jsonObject.has("powerName")) {
				this.name = jsonObject.getString("powerName");
			}
			if (jsonObject.has("colorName")) {
				this.name = jsonObject.getString("colorName");
			}
			// colorRGB is also written into name, which the colour grid draws, so it takes
			// priority over colorName and powerName.
			if (jsonObject.has("colorRGB")) {
				this.colorRGB = jsonObject.getString("colorRGB");
				this.name = jsonObject.getString("colorRGB");
			}
			if (jsonObject.has("reasonId")) {
				this.id = jsonObject.getString("reasonId");
			}
			if (jsonObject.has("reasonName")) {
				this.name = jsonObject.getString("reasonName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ParamBean() {

	}

	/**
	 * @return the colorRGB
	 */
	public String getColorRGB() {
		return colorRGB;
	}

	/**
	 * @param colorRGB
	 *            the colorRGB to set
	 */
	public void setColorRGB(String colorRGB) {
		this.colorRGB = colorRGB;
	}

}
