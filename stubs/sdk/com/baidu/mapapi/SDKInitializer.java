package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi): keeps the application context
 * that the map search stand-in (search.geocode.GeoCoder) hands to android.location.Geocoder.
 */
public class SDKInitializer {

	private static Context context;

	public static void initialize(Context applicationContext) {
		// Only stores the context; the real initialize also starts the map SDK, which must happen
		// before any map use.
		context = applicationContext;
	}

	public static Context getContext() {
		return context;
	}
}
