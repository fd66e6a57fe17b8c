/*
 * Date arithmetic helper using a default-time-zone Calendar.
 */
package com.garlalin.framework.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 给定时间若干小时之后的时间
	 */
	public static Date addHour(Date date, int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Rolls past midnight, e.g. 23:00 plus 2 gives 01:00 the next day.
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		return calendar.getTime();
	}
}
