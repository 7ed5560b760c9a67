/*
 * Requests a location fix and caches its latitude, longitude, address and city in shared
 * preferences. It then asks the server for the city at those coordinates. A reply that has a name
 * replaces the cached city and stores its id. The reply arrives later, so the city taken from the
 * fix stays stored until then.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.content.Context;

import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSUtils {

	public static void initLocal(final Context context){
		
		Utils.getLocal(context, new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix leaves all stored values unchanged and skips the server lookup.
				if(location!=null){
					Log.i("gps", location.getLatitude()+" LON="+location.getLongitude());
					SharedPreferencesUtils.setLat(context, location.getLatitude()+"") ;
					SharedPreferencesUtils.setLon(context, location.getLongitude()+"") ;
					SharedPreferencesUtils.setLocalAddress(context, location.getAddrStr());
					if(location.getCity()!=null){
						// Every "市" character is removed from the city name before it is stored.
						SharedPreferencesUtils.setLocalCity(context, location.getCity().replace("市", ""));
					}
					ServerDataControler.getCityByGPS(location.getLongitude()+"", location.getLatitude()+"", new ServerCallBack() {
						
						@Override
						public void onSuccess(Object response) {
							try {
								JSONObject jo=(JSONObject) response;
								if(jo!=null && jo.has("name")){
									Log.i("gps", "init local=="+jo);
									// If "id" is missing, getString throws after the name is
									// already saved; the exception is only printed.
									SharedPreferencesUtils.setLocalCity(context, jo.getString("name"));
									SharedPreferencesUtils.setLocalCityId(context, jo.getString("id"));
									SharedPreferencesUtils.getLon(context);
								}else{
									// A reply with no "name" goes to onFail, which only logs, so
									// the values from the fix remain.
									onFail("");
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						
						@Override
						public void onFail(String response) {
							Log.i("gps", "init local faild=="+response);
						}
					});
					
				}
			}
		});
		
	}
}
