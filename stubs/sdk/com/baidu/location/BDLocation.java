package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location): one position fix with the address
 * and city found for it (null when the geocoder knows none).
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
