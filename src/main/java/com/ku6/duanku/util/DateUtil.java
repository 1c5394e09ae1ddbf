/*
 * Formats an epoch-millisecond time with the caller's SimpleDateFormat pattern, in the default
 * locale and time zone.
 */
package com.ku6.duanku.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {
	/**
	 * 按格式把毫秒数转成时间字符串
	 */
	public static String parseLongByFormat(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
