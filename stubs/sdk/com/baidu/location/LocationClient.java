package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). start() locates
 * once: the position is Android's last known one (GPS, else network) from LocationManager, the
 * address and city come from android.location.Geocoder (looked up off the main thread), and the
 * fix, or null when there is no position, goes to the registered listeners on the main thread.
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread("LocationClient") {
			public void run() {
				final BDLocation result = locate();
				handler.post(new Runnable() {
					public void run() {
						for (BDLocationListener listener : listeners) {
							listener.onReceiveLocation(result);
						}
					}
				});
			}
		}.start();
	}

	private BDLocation locate() {
		Location position = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (position == null) {
				position = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (position == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(position.getLatitude());
		location.setLongitude(position.getLongitude());
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(position.getLatitude(),
					position.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				if (address.getMaxAddressLineIndex() >= 0) {
					location.setAddrStr(address.getAddressLine(0));
				}
				location.setCity(address.getLocality());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}
}
