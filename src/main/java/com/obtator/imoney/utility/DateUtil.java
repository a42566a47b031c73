/*
 * Parses and formats that pattern with a new formatter on each call, so calls from several threads
 * share no formatter state.
 */
package com.obtator.imoney.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them: yyyy-MM-dd HH:mm:ss.
 */
public class DateUtil {
	private static final String FULL_DATE = "yyyy-MM-dd HH:mm:ss";

	public static Date getTimeFromFullDate(String date) throws ParseException {
		// Reads the text in the device's time zone and throws ParseException on text not in this
		// form.
		return new SimpleDateFormat(FULL_DATE, Locale.US).parse(date);
	}

	public static String getFullDate(long time) {
		return new SimpleDateFormat(FULL_DATE, Locale.US).format(new Date(time));
	}
}
