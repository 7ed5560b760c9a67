/*
 * Reads and writes the app's persisted settings in a single private SharedPreferences file named
 * "testdriversharepreferences". Each setter opens the file, writes one key and calls commit(),
 * which writes synchronously on the calling thread. The boolean result of commit() is ignored, so
 * a failed write goes unnoticed. Getters supply defaults when a key is absent: "" for strings,
 * true for the first-time flags and 0 for timestamps. TimeCount resets the login time through this
 * class when its countdown ends.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {


    /**
     * Stores latitude as a string. It is read back exactly as written and never parsed here.
     */
    public static void setLat(Context context, String lat) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("lat", lat).commit();
    }

    /**
     * Returns "" until setLat has run, so a caller must treat an empty string as "no location
     * yet".
     */
    public static String getLat(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("lat", "");
    }

    public static void setLon(Context context, String lon) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("lon", lon).commit();
    }

    public static String getLon(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("lon", "");
    }


    /**
     * Returns "" if no address has been saved.
     */
    public static String getLocalAddress(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("localAddress", "");
    }

    public static void setLocalAddress(Context context, String address) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("localAddress", address).commit();
    }


    public static String getLocalCity(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("localCity", "");
    }

    public static void setLocalCity(Context context, String cityName) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("localCity", cityName).commit();
    }


    /**
     * The city id is a separate key from the city name, so the two can get out of step if only one
     * setter is called.
     */
    public static String getLocalCityId(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("localCityId", "");
    }

    public static void setLocalCityId(Context context, String cityId) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("localCityId", cityId).commit();
    }

    /*获取字符串
     */
    public static String getSoundPath(Context context) {
        // The value lives under the key "soundId" even though the methods speak of a sound path.
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("soundId", "");
    }

    /*保存字符串
     */
    public static void SetSoundPath(Context context, String s) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("soundId", s).commit();
    }


    /*设置是否第一次进入车辆列表
     */
    public static void setIsCarListFirst(Context context, boolean f) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isCarListFirst", f).commit();
    }

    /**
     * Defaults to true, so the first read on a fresh install reports first entry until
     * setIsCarListFirst(context, false) is called.
     */
    public static boolean isCarListFirst(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getBoolean("isCarListFirst", true);
    }

    /*获取是否第一次打开软件
     */
    public static boolean isFirst(Context context) {
        // Defaults to true on a fresh install or after the preferences have been cleared.
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getBoolean("isFirst", true);
    }

    public static void setIsFirst(Context context, boolean isFirst) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isFirst", isFirst).commit();
    }

    /*获取是否第一次预约
     */
    public static boolean isBookingFirst(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getBoolean("isBookingFirst", true);
    }

    /**
     * The Boolean argument is auto-unboxed when it is stored, so passing null throws
     * NullPointerException.
     */
    public static void setIsBookingFirst(Context context, Boolean isBookingFirst) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isBookingFirst", isBookingFirst).commit();
    }

    public static String getPhoneNum(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("phoneNum", "");
    }


    public static void setPhoneNum(Context context, String phoneNum) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("phoneNum", phoneNum).commit();
    }


    /**
     * Stores the push user id. getPushParam later sends it together with the channel id.
     */
    public static void setBDUserid(Context context, String s) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("bduserid", s).commit();
    }

    public static String getBDUserid(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("bduserid", "");
    }


    public static void setChannelId(Context context, String s) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString("channelid", s).commit();
    }

    public static String getChannelId(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString("channelid", "");
    }

    /**
     * A null Long throws NullPointerException when it is unboxed. TimeCount writes 0 here when its
     * countdown finishes.
     */
    public static void setLoginTime(Context context, Long time) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putLong("logintime", time).commit();
    }

    /**
     * Returns 0 when nothing has been stored, which is the same value TimeCount writes on finish,
     * so 0 means "no pending countdown".
     */
    public static long getLoginTime(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getLong("logintime", 0);
    }

    //预约时间
    public static void setBookingTime(Context context, Long time) {
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putLong("bookingtime", time).commit();
    }

    /**
     * Returns 0 if no booking time has been saved.
     */
    public static long getBookingTime(Context context) {
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getLong("bookingtime", 0);
    }

    //点赞
    public static void setVoteCarModleId(Context context, String s) {
        // Uses the id as both key and value, so setVoteCarModleId(ctx, "12") stores "12" under key
        // "12". These keys share the same file as keys like "lat", so an id must not equal an
        // existing key name.
        SharedPreferences settings = context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE);
        settings.edit().putString(s, s).commit();
    }

    public static String getVoteCarModleId(Context context, String s) {
        // Returns s itself if that id was recorded, otherwise "". For example, after setting "12",
        // getVoteCarModleId(ctx, "12") gives "12" and getVoteCarModleId(ctx, "13") gives "".
        return context.getSharedPreferences("testdriversharepreferences", Context.MODE_PRIVATE).getString(s, "");
    }

}
