// Stand-in: replaces the maker's com.renlador.util.XmlConvert, which no registry serves.
package com.renlador.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Converts values from and to their XML Schema lexical forms. Bad input raises
 * NumberFormatException or IllegalArgumentException, except toBoolean, which raises
 * ParseException.
 */
public final class XmlConvert
{
	private static final DatatypeFactory mDatatypeFactory;

	static
	{
		try
		{
			mDatatypeFactory = DatatypeFactory.newInstance();
		}
		catch (DatatypeConfigurationException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	private XmlConvert()
	{
	}

	/** Reads an xsd:boolean: true, false, 1 or 0. */
	public static boolean toBoolean(String value) throws ParseException
	{
		final String s = value.trim();
		if ("true".equals(s) || "1".equals(s))
			return true;
		if ("false".equals(s) || "0".equals(s))
			return false;
		throw new ParseException("Not an xsd:boolean: " + value, 0);
	}

	public static byte toByte(String value)
	{
		return Byte.parseByte(value.trim());
	}

	public static short toShort(String value)
	{
		return Short.parseShort(value.trim());
	}

	public static int toInt(String value)
	{
		return Integer.parseInt(value.trim());
	}

	public static long toLong(String value)
	{
		return Long.parseLong(value.trim());
	}

	public static BigInteger toBigInteger(String value)
	{
		return new BigInteger(value.trim());
	}

	/** Reads an xsd:double, including INF, -INF and NaN. */
	public static double toDouble(String value)
	{
		final String s = value.trim();
		switch (s)
		{
			case "INF":
			case "+INF":
				return Double.POSITIVE_INFINITY;
			case "-INF":
				return Double.NEGATIVE_INFINITY;
			case "NaN":
				return Double.NaN;
			default:
				// Java's own spellings (Infinity, a d/f suffix, hex) are no xsd:double.
				if (s.isEmpty() || !s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?"))
					throw new NumberFormatException("Not an xsd:double: " + value);
				return Double.parseDouble(s);
		}
	}

	/** Reads an xsd:decimal. */
	public static BigDecimal toBigDecimal(String value)
	{
		final String s = value.trim();
		if (!s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)"))
			throw new NumberFormatException("Not an xsd:decimal: " + value);
		return new BigDecimal(s);
	}

	/**
	 * Reads an xsd:date, xsd:time or xsd:dateTime, with an optional time zone (Z or +hh:mm). Without
	 * a time zone the default one is used; a time alone falls on 1970-01-01.
	 */
	public static Calendar toCalendar(String value)
	{
		final XMLGregorianCalendar xml = mDatatypeFactory.newXMLGregorianCalendar(value.trim());
		final javax.xml.namespace.QName type = xml.getXMLSchemaType();
		if (!DatatypeConstants.DATE.equals(type) && !DatatypeConstants.TIME.equals(type)
				&& !DatatypeConstants.DATETIME.equals(type))
			throw new IllegalArgumentException("Not an xsd:date, xsd:time or xsd:dateTime: " + value);
		return xml.toGregorianCalendar();
	}

	public static String toString(boolean value)
	{
		return value ? "true" : "false";
	}

	public static String toString(byte value)
	{
		return Byte.toString(value);
	}

	public static String toString(short value)
	{
		return Short.toString(value);
	}

	public static String toString(int value)
	{
		return Integer.toString(value);
	}

	public static String toString(long value)
	{
		return Long.toString(value);
	}

	/** Writes an xsd:double: INF, -INF, NaN or a decimal or E-notation number. */
	public static String toString(double value)
	{
		if (Double.isNaN(value))
			return "NaN";
		if (Double.isInfinite(value))
			return 0 < value ? "INF" : "-INF";
		return Double.toString(value);
	}

	public static String toString(BigInteger value)
	{
		return value.toString();
	}

	/** Writes an xsd:decimal, without exponent. */
	public static String toString(BigDecimal value)
	{
		return value.toPlainString();
	}

	/**
	 * Writes a calendar in its own time zone. The pattern takes the SimpleDateFormat letters, except
	 * that T is a literal and Z stands for the XML time zone designator (Z or +hh:mm), as in
	 * "yyyy-MM-ddTHH:mm:ssZ".
	 */
	public static String toString(Calendar value, String pattern)
	{
		final StringBuilder p = new StringBuilder();
		for (final char c : pattern.toCharArray())
		{
			if ('T' == c)
				p.append("'T'");
			else if ('Z' == c)
				p.append("XXX");
			else
				p.append(c);
		}
		final SimpleDateFormat format = new SimpleDateFormat(p.toString());
		format.setTimeZone(value.getTimeZone());
		return format.format(value.getTime());
	}
}
