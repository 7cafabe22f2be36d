// Stand-in: replaces the client library's ReadOnlyProperty (in-memory stand-in of the archive server's client).
package com.renlador.imisarc.client;

import com.renlador.util.IReadOnlyList;
import com.renlador.util.ReadOnlyArrayList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

/** A property: its definition (from a template) and its values (of a stub, or the pick list of a definition). */
public class ReadOnlyProperty
{
	/** Definition of a property, read from the data file. */
	static final class Def
	{
		final String mName, mLabel, mDescription;
		final PropertyType mType;
		final PropertyReadOnlyKind mReadOnlyKind;
		final Set<String> mFlags;
		final List<Object> mPickList;

		Def(String name, PropertyType type, String label, String description, Set<String> flags, PropertyReadOnlyKind readOnlyKind, List<Object> pickList)
		{
			mName = name; mType = type; mLabel = label; mDescription = description; mFlags = flags; mReadOnlyKind = readOnlyKind; mPickList = pickList;
		}

		boolean is(String flag) { return mFlags.contains(flag); }
	}

	final Def mDef;
	List<Object> mValues;
	boolean mValuesInherited;
	ReadOnlyACLEntry mEffectiveRights;

	ReadOnlyProperty(Def def, List<Object> values, boolean valuesInherited)
	{
		mDef = def; mValues = values; mValuesInherited = valuesInherited;
	}

	public String getName() { return mDef.mName; }
	public String getLabel() { return mDef.mLabel; }
	public String getDescription() { return mDef.mDescription; }
	public PropertyType getType() { return mDef.mType; }
	public PropertyReadOnlyKind getReadOnlyKind() { return mDef.mReadOnlyKind; }
	public boolean isPublic() { return mDef.is("public"); }
	public boolean isMultiValue() { return mDef.is("multi"); }
	public boolean isRequired() { return mDef.is("required"); }
	public boolean isVersionable() { return mDef.is("versionable"); }
	public boolean isInherited() { return mDef.is("inherited"); }
	public boolean isAppendOnly() { return mDef.is("appendOnly"); }
	public boolean isIncludedInAIP() { return mDef.is("aip"); }
	public boolean isNonEmpty() { return mDef.is("nonEmpty"); }
	public boolean isSearchable() { return mDef.is("searchable"); }
	public boolean isUnique() { return mDef.is("unique"); }
	public boolean isPickList() { return mDef.is("pickList"); }
	public boolean areValuesInherited() { return mValuesInherited; }
	public ReadOnlyACLEntry getEffectiveRights() { return mEffectiveRights; }
	public int valueCount() { return mValues.size(); }

	public <T> IReadOnlyList<T> getValues(Class<T> type)
	{
		final List<T> result = new ArrayList<>(mValues.size());
		for (Object value : mValues) { result.add(type.cast(convert(value, type))); }
		return new ReadOnlyArrayList<>(result);
	}

	/** The Java class that holds values of a property type. */
	static Class<?> valueClass(PropertyType type)
	{
		switch (type)
		{
			case BOOL: return Boolean.class;
			case INT8: return Byte.class;
			case UINT8: case INT16: return Short.class;
			case UINT16: case INT32: return Integer.class;
			case UINT32: case INT64: return Long.class;
			case UINT64: case INT128: case UINT128: return BigInteger.class;
			case DOUBLE: return Double.class;
			case DATE: case TIME: case DATE_TIME: return Calendar.class;
			case DECIMAL1: case DECIMAL2: case DECIMAL3: case DECIMAL4: case DECIMAL5:
			case DECIMAL6: case DECIMAL7: case DECIMAL8: case DECIMAL9: case DECIMAL10: return BigDecimal.class;
			case STRINGMAX: return Property.StringMaxValue.class;
			case BINARY: return Property.BinaryValue.class;
			case FILE: return Property.FileValue.class;
			default: return String.class;
		}
	}

	/** Converts a value to the given class; any value converts to and from String. */
	static Object convert(Object value, Class<?> type)
	{
		if (null == value || type.isInstance(value)) { return value; }
		final String text = toText(value);
		try
		{
			if (String.class == type) { return text; }
			if (Boolean.class == type) { return "1".equals(text) || Boolean.parseBoolean(text); }
			if (Byte.class == type) { return Byte.valueOf(new BigDecimal(text).byteValueExact()); }
			if (Short.class == type) { return Short.valueOf(new BigDecimal(text).shortValueExact()); }
			if (Integer.class == type) { return Integer.valueOf(new BigDecimal(text).intValueExact()); }
			if (Long.class == type) { return Long.valueOf(new BigDecimal(text).longValueExact()); }
			if (BigInteger.class == type) { return new BigDecimal(text).toBigIntegerExact(); }
			if (Double.class == type) { return Double.valueOf(text); }
			if (BigDecimal.class == type) { return new BigDecimal(text); }
			if (Calendar.class == type) { return parseCalendar(text); }
		}
		catch (RuntimeException e)
		{ throw new IllegalArgumentException("Value '" + text + "' is no " + type.getSimpleName() + ".", e); }
		if (Property.StringMaxValue.class == type)
		{
			final Property.StringMaxValue result = new Property.StringMaxValue();
			result.mData = text.getBytes(StandardCharsets.UTF_8);
			return result;
		}
		throw new ClassCastException("Cannot convert " + value.getClass().getSimpleName() + " to " + type.getSimpleName() + ".");
	}

	/** String form of a value: ISO-8601 for dates, plain decimals, the text of a large string. */
	static String toText(Object value)
	{
		if (value instanceof Calendar)
		{
			final Calendar c = (Calendar) value;
			return OffsetDateTime.ofInstant(c.toInstant(), c.getTimeZone().toZoneId()).toString();
		}
		if (value instanceof BigDecimal) { return ((BigDecimal) value).toPlainString(); }
		if (value instanceof Boolean) { return ((Boolean) value) ? "true" : "false"; }
		if (value instanceof Property.StringMaxValue) { return new String(((Property.ComplexValue) value).mData, StandardCharsets.UTF_8); }
		if (value instanceof Property.FileValue) { return ((Property.FileValue) value).getId(); }
		if (value instanceof Property.ComplexValue) { return java.util.Base64.getEncoder().encodeToString(((Property.ComplexValue) value).mData); }
		return value.toString();
	}

	static Calendar parseCalendar(String text)
	{
		OffsetDateTime time;
		if (text.indexOf('T') > 0)
		{
			try { time = OffsetDateTime.parse(text); }
			catch (RuntimeException e) { time = LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toOffsetDateTime(); }
		}
		else if (text.indexOf(':') > 0) { time = LocalTime.parse(text).atDate(LocalDate.of(1970, 1, 1)).atZone(ZoneId.systemDefault()).toOffsetDateTime(); }
		else { time = LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime(); }
		return GregorianCalendar.from(time.toZonedDateTime());
	}
}
