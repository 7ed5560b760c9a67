/*
 * Partner restaurant, built either from a split parameter array or from a JSON object.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:餐厅(合作商)
 */
public class Eatery extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int startOrEnd;// 1 作为起点, 2 作为终点
	private String address;
	private String lat;
	private String lon;

	/**
	 * 网页传来的参数：类型(1起点 2终点);id;名称;地址;纬度;经度
	 */
	public Eatery(String[] contents) {
		// The first element is always parsed as the type, and a non-numeric value throws. The
		// other fields are set only when at least six elements exist. With just the type, e.g.
		// {"2"}, only startOrEnd becomes 2.
		this.startOrEnd = Integer.parseInt(contents[0]);
		if (contents.length > 5) {
			this.id = contents[1];
			this.name = contents[2];
			this.address = contents[3];
			this.lat = contents[4];
			this.lon = contents[5];
		}
	}

	/**
	 * This path never sets startOrEnd, so it stays 0.
	 */
	public Eatery(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				this.id = jsonObject.getString("id");
				this.name = jsonObject.getString("name");
				this.address = jsonObject.getString("address");
				this.lat = jsonObject.getString("lat");
				this.lon = jsonObject.getString("lon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getStartOrEnd() {
		return startOrEnd;
	}

	public String getAddress() {
		return address;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

}
