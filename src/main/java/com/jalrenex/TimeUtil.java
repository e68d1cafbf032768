/*
 * Formats times as Chinese relative labels or date strings in the default time zone. getDate
 * parses a date string, getStrTime and getYear take Unix seconds, and getTime and
 * getMycenterNewsTime compare an int of seconds with the current clock. getTime uses getZeroTime
 * to tell whether a timestamp falls after the latest +08:00 midnight.
 */
package com.jalrenex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Parses time with the deprecated Date(String) constructor, which throws
	 * IllegalArgumentException on unparseable text. It then compares the yyyy-MM-dd form with
	 * today, yesterday and the day before, each found by stepping back 24 hours from now.
	 */
	public static String getDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String str = sdf.format(new Date(time));
		String nowmonth = str.substring(5, 7);
		String nowday = str.substring(8, 10);
		
		long now = System.currentTimeMillis();
		long day = 24 * 60 * 60 * 1000L;
		int temp = -1;
		for (int i = 0; i < 3; i++) {
			if (str.equals(sdf.format(new Date(now - i * day)))) {
				temp = i;
			}
		}
		String result;
		
		switch (temp) {
		case 0:
			result = "今天";
			break;
		case 1:
			result = "昨天";
			break;
		case 2:
			result = "前天";
			break;
		default:
			// Integer.parseInt drops leading zeros, so month 03 and day 07 give 3月7日.
			result = Integer.parseInt(nowmonth) + "月" + Integer.parseInt(nowday) + "日";
			break;
		}
		
		return result;
	}
	/**
	 * 时间戳转换成日期(年-月-日)
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}
	/**
	 * 同上，只留下年
	 */
	public static String getYear(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(time);
		return sdf.format(new Date(lcc_time * 1000L));
	}
	/**
	 * 每个item展示的时间
	 */
	public static String getTime(int time) {
		long systime = System.currentTimeMillis();
		// Seconds elapsed: 150 gives 2分钟之前, and 7200 gives 2小时之前 if it falls before today's +08:00
		// midnight. Anything a day old or more shows a full date.
		long difftime = (systime / 1000 - time);

		String timestr;
		if (difftime < 60) {
			timestr = "刚刚";
		} else if (difftime < 60 * 60) {
			timestr = difftime / 60 + "分钟之前";
		} else if (difftime < 24 * 60 * 60) {
			long zerotime = getZeroTime((int) (systime / 1000));
			// A timestamp after the latest +08:00 midnight gets a clock time instead of an hour
			// count.
			if (time > zerotime) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
				// 例如：cc_time=1291778220
				long lcc_time = Long.valueOf(time);
				timestr = "今天" + sdf.format(new Date(lcc_time * 1000L));
			} else {
				timestr = difftime / 3600 + "小时之前";
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 例如：cc_time=1291778220
			long lcc_time = Long.valueOf(time);
			timestr = sdf.format(new Date(lcc_time * 1000L));
		}
		return timestr;
	}
	public static String getMycenterNewsTime(int time){
		long systime = System.currentTimeMillis();
		int difftime = (int) (systime/1000 - time);
		String timestr;
		// Anything less than 24 hours old counts as today, even if it falls on the previous
		// calendar day.
		if (difftime < 24*60*60){
			timestr = "今天";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			// 例如：cc_time=1291778220
			long lcc_time = Long.valueOf(time);
			timestr = sdf.format(new Date(lcc_time * 1000L));
		}
		return timestr;
	}
	/**
	 * 获取给定日期当天的凌晨时间（东八区（+08:00））
	 * 
	 * @return 0点的时间
	 */
	public static long getZeroTime(int timeinsub) {
		// Subtracts the seconds since the last +08:00 midnight, for example 176400
		// gives 144000.
		int subzero = (int) ((timeinsub + 8 * 60 * 60L) % (24 * 60 * 60));
		return timeinsub - subzero;
	}
	public static int getDayByTime(int time) {
		// Divides by 86,400,000 computed in long arithmetic, so 172800000 gives 2.
		return (int) (time  /(8640000* 10L));
		}
}
