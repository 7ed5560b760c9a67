package cn.bj.dxh.testdriveruser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 推送工具类
 */
public class PushUtils {

	// 推送日志
	public static String logStringCache = "";

	/**
	 * 保存是否已绑定推送
	 */
	public static void setBind(Context context, boolean flag) {
		// Stored as the string "ok" or "not" under "bind_flag", so readers must compare those
		// strings.
		String flagStr = flag ? "ok" : "not";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString("bind_flag", flagStr).commit();
	}
}
