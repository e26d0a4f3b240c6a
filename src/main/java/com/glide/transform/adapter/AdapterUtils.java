package com.glide.transform.adapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.glide.transform.adapter.exceptions.AdapterRuleException;

public class AdapterUtils {

	/** The date format of date values given as text, in the JVM's time zone. */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Null stays null, a Date stays; text is parsed as yyyy-MM-dd HH:mm:ss; anything else throws. */
	public static Date validateAndParseForDate(Object value, AdapterRuleType type) throws AdapterRuleException {
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof String) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
				format.setLenient(false);
				return format.parse((String) value);
			} catch (ParseException e) {
				// reported below
			}
		}
		throw new AdapterRuleException(type + " expected a date in the format " + DATE_TIME_FORMAT + ", but received: " + value);
	}
}
