/*
 * Logged-in user. Only keys present in the JSON overwrite the defaults, so token starts as "".
 */
package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:用户
 */
public class User extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String token = "";// 登录凭证
	private String account;// 帐号(手机号)
	private String nickname;// 昵称
	private int sex;// 性别 1男 2女

	public User() {

	}

	public User(JSONObject data) {
		if (data != null) {
			try {
				// Each key is checked with has before reading, so a partial object fills what it
				// can. For example {"id":"7"} leaves token "" and account null.
				if (data.has("id")) {
					this.id = data.getString("id");
				}
				if (data.has("token")) {
					this.token = data.getString("token");
				}
				if (data.has("loginName")) {
					this.account = data.getString("loginName");
				}
				if (data.has("nickname")) {
					this.nickname = data.getString("nickname");
				}
				// optInt gives 0 when sex is absent or not a number.
				this.sex = data.optInt("sex");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
