// Stand-in: replaces the maker's com.renlador.text.DateFormat, which no registry serves.
package com.renlador.text;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Formats and parses dates with SimpleDateFormat patterns, one formatter per call. */
public final class DateFormat
{
	private DateFormat()
	{
	}

	/** Formats the date in the default time zone. */
	public static String format(Date value, String pattern)
	{
		return new SimpleDateFormat(pattern).format(value);
	}

	/** Formats the date in the given time zone. */
	public static String format(Date value, TimeZone zone, String pattern)
	{
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
		return format.format(value);
	}

	/** Parses the whole text strictly, in the default time zone. */
	public static Date parse(String value, String pattern) throws ParseException
	{
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		final ParsePosition position = new ParsePosition(0);
		final Date result = format.parse(value, position);
		if (null == result)
			throw new ParseException("Unparseable date: \"" + value + "\"", position.getErrorIndex());
		if (value.length() != position.getIndex())
			throw new ParseException("Unparseable date: \"" + value + "\"", position.getIndex());
		return result;
	}
}
