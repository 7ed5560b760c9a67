package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.geocode): receives GeoCoder's
 * answers on the main thread.
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
