package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.XmlConvert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Format;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Represents pick-list value.
 */
class PickListValue implements IPickListValue {

	/**
	 * The string mKey that identifies the pick-list value.
	 */
	private String mKey;

	/**
	 * The value of pick-list value.
	 */
	private Object mValue;

	/**
	 * Indicates whether pick-list value is default value.
	 */
	private boolean mDefault;

	/**
	 * Keys of the pick-list value localized for specific locales.
	 */
	private Map<Locale, String> mLocalizedKeys;
	
	/**
	 * Creates instance of {@link PickListValue} for specified value.
	 * 
	 * @param key
	 *            The mKey that identifies the pick-list value. Can be null.
	 * @param value
	 *            The value.
	 * @param isDefault
	 *            Specifies whether the pick-list value is default pick-list
	 *            value. It must be <c>true</c> if the pick-list value is
	 *            default, otherwise it must be <c>false</c>.
	 * 
	 * @exception NullPointerException
	 *                Value is a null reference.
	 */
	PickListValue(String key, @NotNull Object value, boolean isDefault) {
		// The value must never be null. equals, hashCode and both string forms dereference it
		// without a check.
		if (null == value)
			throw new NullPointerException("value is a null reference.");

		mKey = key;
		mValue = value;
		mDefault = isDefault;
		
		mLocalizedKeys = new HashMap<Locale, String>();
	}

	/**
	 * Parses the specified non localized string and returns <see
	 * cref="PickListValue"/> that is represented by this string.
	 * 
	 * @param returnType
	 *            The value type.
	 * @param s
	 *            String that contains representation of pick-list value.
	 * @return Instance of {@link PickListValue} that is represented by this
	 *         string.
	 * 
	 * @exception UnsupportedOperationException
	 *                Unsupported value type.
	 * @exception NullPointerException
	 *                String is a null reference.
	 * @exception IllegalArgumentException
	 *                String does not contain valid representation of instance of
	 *                {@link PickListValue} or invalid value.
	 */
	public static PickListValue parse(java.lang.Class returnType, @NotNull String s) {
		// A null format selects the non-localized branches in every type case.
		return parse(returnType, s, null);
	}

	/**
	 * Parses the specified localized string and returns <see
	 * cref="PickListValue"/> that is represented by this string.
	 * 
	 * @param returnType
	 *            The value type.
	 * @param s
	 *            String that contains representation of pick-list value.
	 * @param format
	 *            A object that supplies value formatting information. If this
	 *            parameter is a null reference, then the non localized
	 *            representation is parsed.
	 * @return Instance of <see cref="PickListValue"/> that is represented by
	 *         the specified string.
	 * 
	 * @exception UnsupportedOperationException
	 *                Unsupported value type.
	 * @exception NullPointerException
	 *                String is a null reference.
	 * @exception IllegalArgumentException
	 *                String does not contain valid representation of instance of
	 *                <see cref="PickListValue"/> or invalid value.
	 */
	public static PickListValue parse(java.lang.Class returnType, @NotNull String s, @Nullable Format format) {
		if (null == s)
			throw new NullPointerException("s is a null reference.");

		Object value;

		// The text must have the form "key [value]", for example "Red [1]" gives key "Red" and
		// value text "1". The first " [" splits the text, so a key cannot itself contain " [". The
		// first ']' must be the last character, so the value text cannot contain ']'.
		int pos = s.indexOf(" [");
		if (0 <= pos && s.indexOf(']') == s.length() - 1) {
			String key = s.substring(0, pos);
			// A key written as "null" is read back as a null key, to match toString. A real key
			// spelled "null" therefore comes back as null after a round trip.
			if (key.equals("null"))
				key = null;

			// Takes the text between " [" and the final ']'. For "a []" this is an empty string,
			// which only the String type accepts unchanged.
			String stringValue = s.substring(pos + 2, s.length() - 1);
			if (Boolean.class.equals(returnType)) {
				// Boolean.parseBoolean returns false for any text other than "true", so the check
				// comes first. Without it, "yes" would parse silently as false.
				if ("true".equalsIgnoreCase(stringValue)
						|| "false".equalsIgnoreCase(stringValue))
					value = (null == format ? Boolean
							.valueOf(Boolean.parseBoolean(stringValue))
							: Property.parseValue(returnType,
									stringValue, format));
				else
					throw new IllegalArgumentException("'" + stringValue
							+ "' is not valid representation of boolean.");
			} else if (Byte.class.equals(returnType)) {
				// Byte.parseByte throws NumberFormatException, an IllegalArgumentException, for
				// out-of-range text such as "300" as well as for non-numeric text.
				value = (null == format ? Byte.valueOf(Byte
						.parseByte(stringValue)) : Property.parseValue(
						returnType, stringValue, format));
			} else if (Short.class.equals(returnType)) {
				value = (null == format ? Short.valueOf(Short
						.parseShort(stringValue)) : Property
						.parseValue(returnType, stringValue, format));
			} else if (Integer.class.equals(returnType)) {
				value = (null == format ? Integer.valueOf(Integer
						.parseInt(stringValue)) : Property
						.parseValue(returnType, stringValue, format));
			} else if (Long.class.equals(returnType)) {
				value = (null == format ? Long
						.valueOf(Long.parseLong(stringValue))
						: Property.parseValue(returnType, stringValue,
								format));
			} else if (BigInteger.class.isAssignableFrom(returnType)) {
				// isAssignableFrom, unlike equals, also accepts subclasses of the return type. For
				// Calendar this lets a return type such as GregorianCalendar through.
				value = (null == format ? new BigInteger(stringValue)
						: Property.parseValue(returnType,
								stringValue, format));
			} else if (Double.class.equals(returnType)) {
				value = (null == format ? Double.valueOf(stringValue)
						: Property.parseValue(returnType, stringValue,
								format));
			} else if (Calendar.class.isAssignableFrom(returnType)) {
				// Uses the same "dd.MM.yyyy HH:mm:ss" pattern that toString writes, so
				// non-localized Calendar text reads back.
				value = (null == format ? Property.parseCalendar(stringValue,
						"dd.MM.yyyy HH:mm:ss")
						: Property.parseValue(returnType,
								stringValue, format, "dd.MM.yyyy HH:mm:ss"));
			} else if (String.class.equals(returnType)) {
				value = (null == format ? stringValue : Property
						.parseValue(returnType, stringValue, format));
			} else if (BigDecimal.class.isAssignableFrom(returnType)) {
				value = (null == format ? new BigDecimal(stringValue)
						: Property.parseValue(returnType,
								stringValue, format));
			} else {
				throw new UnsupportedOperationException(
						"Unsupported value type.");
			}

			// Parsed values are never marked default. A round trip through toString and parse
			// loses the default flag.
			return new PickListValue(key, value, false);
		} else
			throw new IllegalArgumentException("'" + s
					+ "' is not valid representation of PickListValue.");
	}

	/**
	 * Parses the specified non localized string and returns <see
	 * cref="PickListValue"/> that is represented by this string.
	 * 
	 * @param returnType
	 *            The value type.
	 * @param s
	 *            String that contains representation of pick-list value.
	 * @return Instance of <see cref="PickListValue"/> that is represented by
	 *         this string.
	 * 
	 * @exception UnsupportedOperationException
	 *                Unsupported value type.
	 * @exception NullPointerException
	 *                String is a null reference.
	 * @exception IllegalArgumentException
	 *                String does not contain valid representation of instance of
	 *                <see cref="PickListValue"/> or invalid value.
	 */
	public static PickListValue xmlParse(java.lang.Class returnType, @NotNull String s) {
		if (null == s)
			throw new NullPointerException("s is a null reference.");

		Object value = null;

		int pos = s.indexOf(" [");
		// Applies the same "key [value]" shape rules as parse. Only the value conversion differs.
		if (0 <= pos && s.indexOf(']') == s.length() - 1) {
			String key = s.substring(0, pos);
			if (key.equals("null"))
				key = null;

			String stringValue = s.substring(pos + 2, s.length() - 1);
			if (Boolean.class.equals(returnType)) {
				try {
					// XmlConvert.toBoolean throws a checked ParseException. It is wrapped so that
					// callers see the documented IllegalArgumentException.
					value = XmlConvert.toBoolean(stringValue);
				} catch (ParseException ex) {
					throw new IllegalArgumentException("'" + stringValue
							+ "' is not valid representation of boolean.", ex);
				}
			} else if (Byte.class.equals(returnType)) {
				value = XmlConvert.toByte(stringValue);
			} else if (Short.class.equals(returnType)) {
				value = XmlConvert.toShort(stringValue);
			} else if (Integer.class.equals(returnType)) {
				value = XmlConvert.toInt(stringValue);
			} else if (Long.class.equals(returnType)) {
				value = XmlConvert.toLong(stringValue);
			} else if (BigInteger.class.isAssignableFrom(returnType)) {
				value = XmlConvert.toBigInteger(stringValue);
			} else if (Double.class.equals(returnType)) {
				value = XmlConvert.toDouble(stringValue);
			} else if (Calendar.class.isAssignableFrom(returnType)) {
				value = XmlConvert.toCalendar(stringValue);
			} else if (String.class.equals(returnType)) {
				value = stringValue;
			} else if (BigDecimal.class.isAssignableFrom(returnType)) {
				value = XmlConvert.toBigDecimal(stringValue);
			} else {
				throw new UnsupportedOperationException(
						"Unsupported value type.");
			}

			return new PickListValue(key, value, false);
		} else
			throw new IllegalArgumentException("'" + s
					+ "' is not valid representation of PickListValue.");
	}

	/**
	 * Returns the mKey that identifies the pick-list value.
	 */
	public String getKey() {
		return mKey;
	}

	/**
	 * Returns the value of pick-list value.
	 */
	@NotNull
	public Object getValue() {
		return mValue;
	}

	/**
	 * Returns <c>true</c> when pick-list value is default, otherwise
	 * <c>false</c>.
	 */
	public boolean isDefault() {
		return mDefault;
	}

	/**
	 * A second key for the same locale replaces the first.
	 */
	void addKey(Locale locale, String key) {
		mLocalizedKeys.put(locale, key);
	}

	/**
	 * Returns the key localized for the specified locale, or the non localized
	 * key when no localized key is known.
	 */
	public String getKey(@Nullable Locale locale) {
		// Falls back to the non-localized key when locale is null or was never added. A locale
		// added with a null key returns null here, because containsKey is true.
		return (null != locale && mLocalizedKeys.containsKey(locale))
				? mLocalizedKeys.get(locale) : mKey;	
	}
	/**
	 * Tests whether specified {@link Object} is an instance of
	 * {@link PickListValue} and is equal to this instance.
	 * 
	 * @param obj
	 *            The {@link Object} to compare with this instance.
	 * @return Returns <c>true</c> when specified {@link Object} is an instance
	 *         of {@link PickListValue} and is equal to this instance, otherwise
	 *         <c>false</c>.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;

		if (null == obj)
			return false;

		if (!(obj instanceof PickListValue))
			return false;

		PickListValue pickListValue = (PickListValue) obj;
		// Only the key and the value are compared; the default flag and the localized keys play no
		// part. This matches hashCode, which reads the same two fields.
		return ((null == mKey && null == pickListValue.mKey) || (null != mKey && mKey
				.equals(pickListValue.mKey)))
				&& mValue.equals(pickListValue.mValue);
	}

	/**
	 * Returns a hash code for this instance.
	 */
	@Override
	public int hashCode() {
		// (h << 5) + h equals h * 33 for the key hash, then XOR with the value hash. For example,
		// a key hash of 2 gives 66 ^ valueHash. A null key contributes 0.
		return ((null == mKey ? 0 : (mKey.hashCode() << 5) + mKey.hashCode())) ^ mValue.hashCode();
	}

	/**
	 * Returns a non localized string that represents the current {@link
	 * PickListValue}.
	 */
	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Returns a localized string that represents the current {@link
	 * PickListValue}.
	 */
	public String toString(@Nullable Format format) {
		String value;

		// Directory entities are written as their subject alone. parse has no branch that rebuilds
		// an entity from that text.
		if (mValue instanceof IDirectoryEntity)
			value = (null == format ? ((IDirectoryEntity) mValue).getSubject()
					: Property.formatValue(
							((IDirectoryEntity) mValue).getSubject(), format));
		else if (mValue instanceof Boolean)
			value = (null == format ? Boolean
					.toString(((Boolean) mValue).booleanValue()) : Property
					.formatValue(mValue, format));
		else if (mValue instanceof Byte)
			value = (null == format ? Byte.toString(((Byte) mValue)
					.byteValue()) : Property.formatValue(mValue,
					format));
		else if (mValue instanceof Short)
			value = (null == format ? Short.toString(((Short) mValue)
					.shortValue()) : Property.formatValue(mValue,
					format));
		else if (mValue instanceof Integer)
			value = (null == format ? Integer.toString(((Integer) mValue)
					.intValue()) : Property.formatValue(mValue, format));
		else if (mValue instanceof Long)
			value = (null == format ? Long.toString(((Long) mValue).longValue())
					: Property.formatValue(mValue, format));
		else if (mValue instanceof BigInteger)
			value = (null == format ? mValue.toString()
					: Property.formatValue(mValue, format));
		else if (mValue instanceof Double)
			value = (null == format ? Double.toString(((Double) mValue)
					.doubleValue()) : Property.formatValue(mValue,
					format));
		else if (mValue instanceof Calendar)
			value = (null == format ? Property.formatCalendar(
					(Calendar) mValue, "dd.MM.yyyy HH:mm:ss")
					: Property.formatValue(mValue, format,
							"dd.MM.yyyy HH:mm:ss"));
		else if (mValue instanceof String)
			value = (null == format ? (String) mValue
					: Property.formatValue(mValue, format));
		else if (mValue instanceof BigDecimal)
			value = (null == format ? mValue.toString()
					: Property.formatValue(mValue, format));
		else
			value = (null == format ? mValue.toString()
					: Property.formatValue(mValue, format));

		// A null key is written as "null", which parse and xmlParse turn back into a null key.
		return ((null == mKey ? "null" : mKey) + " [" + value + ']');
	}

	/**
	 * Returns a non localized string that represents the current {@link
	 * PickListValue}.
	 */
	public String toXmlString() {
		String value;

		if (mValue instanceof IDirectoryEntity)
			value = ((IDirectoryEntity) mValue).getSubject();
		else if (mValue instanceof Boolean)
			value = XmlConvert
					.toString(((Boolean) mValue).booleanValue());
		else if (mValue instanceof Byte)
			value = XmlConvert.toString(((Byte) mValue).byteValue());
		else if (mValue instanceof Short)
			value = XmlConvert.toString(((Short) mValue).shortValue());
		else if (mValue instanceof Integer)
			value = XmlConvert.toString(((Integer) mValue).intValue());
		else if (mValue instanceof Long)
			value = XmlConvert.toString(((Long) mValue).longValue());
		else if (mValue instanceof BigInteger)
			value = XmlConvert.toString((BigInteger) mValue);
		else if (mValue instanceof Double)
			value = XmlConvert.toString(((Double) mValue).doubleValue());
		else if (mValue instanceof Calendar)
			value = XmlConvert.toString(
					(Calendar) mValue, "yyyy-MM-ddTHH:mm:ssZ");
		else if (mValue instanceof String)
			value = (String) mValue;
		else if (mValue instanceof BigDecimal)
			value = XmlConvert.toString((BigDecimal) mValue);
		else
			value = mValue.toString();

		return ((null == mKey ? "null" : mKey) + " [" + value + ']');
	}
}
