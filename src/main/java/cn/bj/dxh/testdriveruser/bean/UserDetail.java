package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is optional; absent keys keep their defaults: null, or "" for the two verify fields.
 */
public class UserDetail extends BaseBean {
	private String account;// 用户名
	private String userIconId;
	private String cardBackId;
	private String cardFrontId;
	private String cardCode;
	private String drivingId;
	private String varifyLicense = "";// 驾驶证验证情况
	private String varifyCard = "";
	/**
	 * 时间戳
	 */
	private String headts;

	public UserDetail() {

	}

	/**
	 * jsonObj must not be null. Because each key is checked with has() first, a failure only comes
	 * from getString on a value it cannot convert; the fields set before that point are kept.
	 */
	public UserDetail(JSONObject jsonObj) {
		try {
			if (jsonObj.has("loginName")) {
				this.account = jsonObj.getString("loginName");
			}
			// The server keys use different casing from the fields, for example "cardfrontId" maps
			// to cardFrontId and "drivelicenseId" maps to drivingId.
			if (jsonObj.has("cardfrontId")) {
				this.cardFrontId = jsonObj.getString("cardfrontId");
			}
			if (jsonObj.has("drivelicenseId")) {
				this.drivingId = jsonObj.getString("drivelicenseId");
			}
			if (jsonObj.has("headId")) {
				this.userIconId = jsonObj.getString("headId");
			}
			if (jsonObj.has("cardbackId")) {
				this.cardBackId = jsonObj.getString("cardbackId");
			}
			if (jsonObj.has("cardNumber")) {
				this.cardCode = jsonObj.getString("cardNumber");
			}
			if (jsonObj.has("realName")) {
				this.name = jsonObj.getString("realName");
			}
			if (jsonObj.has("realName")) {
				this.name = jsonObj.getString("realName");
			}
			if (jsonObj.has("varifyCard")) {
				this.varifyCard = jsonObj.getString("varifyCard");
			}
			if (jsonObj.has("varifyLicense")) {
				this.varifyLicense = jsonObj.getString("varifyLicense");
			}
			if (jsonObj.has("headts")) {
				this.headts = jsonObj.getString("headts");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account
	 *            the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the userIconId
	 */
	public String getUserIconId() {
		return userIconId;
	}

	/**
	 * @param userIconId
	 *            the userIconId to set
	 */
	public void setUserIconId(String userIconId) {
		this.userIconId = userIconId;
	}

	/**
	 * @return the cardBackId
	 */
	public String getCardBackId() {
		return cardBackId;
	}

	/**
	 * @param cardBackId
	 *            the cardBackId to set
	 */
	public void setCardBackId(String cardBackId) {
		this.cardBackId = cardBackId;
	}

	/**
	 * @return the cardFrontId
	 */
	public String getCardFrontId() {
		return cardFrontId;
	}

	/**
	 * @param cardFrontId
	 *            the cardFrontId to set
	 */
	public void setCardFrontId(String cardFrontId) {
		this.cardFrontId = cardFrontId;
	}

	/**
	 * @return the cardCode
	 */
	public String getCardCode() {
		return cardCode;
	}

	/**
	 * @param cardCode
	 *            the cardCode to set
	 */
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	/**
	 * @return the drivingId
	 */
	public String getDrivingId() {
		return drivingId;
	}

	/**
	 * @param drivingId
	 *            the drivingId to set
	 */
	public void setDrivingId(String drivingId) {
		this.drivingId = drivingId;
	}

	/**
	 * @return the varifyLicense
	 */
	public String getVarifyLicense() {
		return varifyLicense;
	}

	/**
	 * @param varifyLicense
	 *            the varifyLicense to set
	 */
	public void setVarifyLicense(String varifyLicense) {
		this.varifyLicense = varifyLicense;
	}

	/**
	 * @return the varifyCard
	 */
	public String getVarifyCard() {
		return varifyCard;
	}

	/**
	 * @param varifyCard
	 *            the varifyCard to set
	 */
	public void setVarifyCard(String varifyCard) {
		this.varifyCard = varifyCard;
	}

	/**
	 * @return the headts
	 */
	public String getHeadts() {
		return headts;
	}

	/**
	 * @param headts
	 *            the headts to set
	 */
	public void setHeadts(String headts) {
		this.headts = headts;
	}

}
