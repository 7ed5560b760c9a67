package cn.bj.dxh.testdriveruser.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:车型
 */
public class CarModel extends BaseBean {
	private String smallImgUrl;
	private String bigImgUrl;
	private String testDriveTypeId;

	/**
	 * @return the smallImgUrl
	 */
	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	/**
	 * @param smallImgUrl
	 *            the smallImgUrl to set
	 */
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	/**
	 * @return the bigImgUrl
	 */
	public String getBigImgUrl() {
		return bigImgUrl;
	}

	/**
	 * @param bigImgUrl
	 *            the bigImgUrl to set
	 */
	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}

	/**
	 * bigImgUrl is never read here, so it stays null until setBigImgUrl is called.
	 */
	public CarModel(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// The keys are read in order; a missing key leaves it and every later field unset,
				// since the exception is caught and only printed.
				this.id = jsonObject.getString("carModelId");
				this.name = jsonObject.getString("carModel");
				this.smallImgUrl = jsonObject.getString("smallImgUrl");
				this.testDriveTypeId = jsonObject.getString("testDriveTypeId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public CarModel() {

	}

	/**
	 * @return the testDriveTypeId
	 */
	public String getTestDriveTypeId() {
		return testDriveTypeId;
	}

	/**
	 * @param testDriveTypeId
	 *            the testDriveTypeId to set
	 */
	public void setTestDriveTypeId(String testDriveTypeId) {
		this.testDriveTypeId = testDriveTypeId;
	}

}
