/*
 * Home-page advert with an image URL and a target page URL.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:首页广告(活动)
 */
public class Event extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String imgUrl;// 图片地址
	private String pageUrl;// 活动页面，"main"为合作商首页

	public Event(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// id is optional, but imgUrl and pageUrl are required. If imgUrl is missing,
				// pageUrl is never read and stays null.
				this.id = jsonObject.optString("id");
				this.imgUrl = jsonObject.getString("imgUrl");
				this.pageUrl = jsonObject.getString("pageUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}

}
