/*
 * Creates, parses and compares dates, including a relative-time label used to show how long ago
 * something happened.
 */
package com.valdalio.test.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static Date getCurrentDate() {
		return new Date();
	}

	/** 按格式解析，解析不了返回 null */
	public static Date parseDateWithString(String s, String pattern) {
		if (s == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 两个时间的距离：刚刚、N分钟前、N小时前、N天前，再早显示日期 */
	public static String twoDateDistance2(Date startDate, Date endDate) {
		if (startDate == null || endDate == null) {
			return "";
		}
		// Integer division truncates: 125 minutes gives 2小时前 and 59 seconds gives 刚刚. An end date
		// before the start date also gives 刚刚.
		long minutes = (endDate.getTime() - startDate.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// From 30 days on, the start date itself is shown; for example, 45 days back gives its
		// yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(startDate);
	}

	/** 两个时间相隔超过 minutes 分钟（有一个为空也算） */
	public static boolean isTwoDateDistanceForTime(Date startDate, Date endDate, int minutes) {
		if (startDate == null || endDate == null) {
			return true;
		}
		// The long multiplier keeps minutes times 60000 from overflowing int. The gap must be
		// strictly greater than the limit, and abs makes the order of the two dates irrelevant.
		return Math.abs(endDate.getTime() - startDate.getTime()) > minutes * 60000L;
	}
}
