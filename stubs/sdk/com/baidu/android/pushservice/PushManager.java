package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

/**
 * Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice): startWork
 * answers, as the push service would once bound, with a bind broadcast (ACTION_RECEIVE,
 * METHOD_BIND, error 0, a new user id and channel id) to the app's own receiver.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Random random = new Random();
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushConstants.EXTRA_USER_ID, String.valueOf(Math.abs(random.nextLong())));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, String.valueOf(Math.abs(random.nextLong())));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(Math.abs(random.nextInt())));
		context.sendBroadcast(intent);
	}
}
