/*
 * Latest app version info taken from the server response's result object.
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:最新版本信息
 */
public class Version {
	private int versionCode;// 版本号，与本地versionCode比较
	private String upgradeType;// 0: 强制升级,1: 提示升级,2: 不升级
	private String url;// 安装包下载地址
	private String description;// 更新说明

	/**
	 * 从服务器返回的整个json串中取出data
	 */
	public Version(String json) {
		try {
			// The JSON text is unwrapped the same way as in Car. versionCode is read strictly and
			// first. If it is missing or not an int, the code stays 0 and the other three fields
			// stay null.
			JSONObject data = JsonBaseBean.getJsonObj(json.replace("\"{", "{").replace("}\"", "}").replace("\\", ""))
					.getJSONObject(JsonBaseBean.SERVER_RESULT_NAME);
			this.versionCode = data.getInt("versionCode");
			this.upgradeType = data.optString("upgradeType");
			this.url = data.optString("url");
			this.description = data.optString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getUpgradeType() {
		return upgradeType;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

}
