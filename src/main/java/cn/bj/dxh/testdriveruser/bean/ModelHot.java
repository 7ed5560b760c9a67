/*
 * Maps a JSON object's id and hot keys onto the inherited id field and a hot string; null input
 * leaves both unset, and a missing key prints a trace and stops parsing.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:车型热度
 */
public class ModelHot extends BaseBean {
	private String hot;

	public ModelHot(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				this.id = jsonObject.getString("id");
				this.hot = jsonObject.getString("hot");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ModelHot() {

	}

	/**
	 * @return the hot
	 */
	public String getHot() {
		return hot;
	}

	/**
	 * @param hot
	 *            the hot to set
	 */
	public void setHot(String hot) {
		this.hot = hot;
	}

}
