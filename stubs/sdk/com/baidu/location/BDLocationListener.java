package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location): the callback that receives a
 * position fix from LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
