package cn.bj.dxh.testdriveruser.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtils {

	private static final String[] WEEKDAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 日期(yyyy-MM-dd)是星期几，如"周一"；解析不了返回""
	 */
	public static String getWeekday(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes WEEKDAYS starting
			// at "周日".
			return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 当前分钟(0-59)
	 */
	public static int getCurrentMinutes() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * 当前小时(0-23)
	 */
	public static int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 按格式返回当前时间
	 */
	public static String getCurrentTime(String format) {
		// Formats in the device's default time zone and locale.
		return new SimpleDateFormat(format).format(new Date());
	}
}
