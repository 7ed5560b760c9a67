/*
 * Where Baidu's GeoCoder sends city and address as separate fields to Baidu's search service, this
 * one joins them into one query string with no separator for the device geocoder. It takes only
 * the first match, and reports RESULT_NOT_FOUND unless that match has a latitude (forward lookup)
 * or an address line (reverse lookup).
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu map search SDK's GeoCoder (com.baidu.mapapi.search.geocode): looks
 * addresses and positions up with android.location.Geocoder (with the context given to
 * SDKInitializer; blocking lookups run off the main thread), and answers the listener on the main
 * thread; RESULT_NOT_FOUND when the geocoder knows nothing.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
		final String name = option.city + option.address;
		if (Build.VERSION.SDK_INT >= 33) {
			// from API 33 the blocking lookup is replaced by one that answers a listener
			geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
				public void onGeocode(List<Address> addresses) {
					answerGeoCode(option, addresses);
				}

				public void onError(String errorMessage) {
					answerGeoCode(option, null);
				}
			});
		} else {
			new Thread("GeoCoder") {
				public void run() {
					List<Address> addresses = null;
					try {
						addresses = geocoder.getFromLocationName(name, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					answerGeoCode(option, addresses);
				}
			}.start();
		}
		return true;
	}

	private void answerGeoCode(GeoCodeOption option, List<Address> addresses) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		if (addresses != null && !addresses.isEmpty() && addresses.get(0).hasLatitude()) {
			Address address = addresses.get(0);
			result.location = new LatLng(address.getLatitude(), address.getLongitude());
			result.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : option.address;
			result.error = SearchResult.ERRORNO.NO_ERROR;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread("GeoCoder") {
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				try {
					List<Address> addresses = new Geocoder(SDKInitializer.getContext())
							.getFromLocation(option.location.latitude, option.location.longitude, 1);
					if (addresses != null && !addresses.isEmpty()
							&& addresses.get(0).getMaxAddressLineIndex() >= 0) {
						result.address = addresses.get(0).getAddressLine(0);
						result.error = SearchResult.ERRORNO.NO_ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}
}
