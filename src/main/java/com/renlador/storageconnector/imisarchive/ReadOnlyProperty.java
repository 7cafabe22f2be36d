package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.PropertyReadOnlyKind;
import com.renlador.imisarc.client.ReadOnlyACLEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IBinaryValue;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IReadOnlyPropertyRights;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.PropertyType;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.text.DateFormat;
import com.renlador.util.Convert;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.XmlConvert;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * Represents a read-only {@link IReadOnlyProperty} in the imis Archive.
 */
class ReadOnlyProperty
    implements IReadOnlyProperty
{
    /**
     * Creates a new instance of the type {@link ReadOnlyProperty}.
     *
     * @param stub     A reference to the proxy for the entity that owns, defines or contains this property.
     * @param template A reference to the owning or defining template object.
     * @param data     The property to represent.
     */
    ReadOnlyProperty(
        final @Nullable AbstractEntityStub stub,
        final @NotNull ITemplate template,
        final @NotNull com.renlador.imisarc.client.ReadOnlyProperty data)
    {
        // stub is null for a property read from a template definition. That null makes the value
        // getters return raw strings, and makes the description and label getters use data's own
        // text.
        mStub = stub;
        mTemplate = template;
        mData = data;
    }

    /**
     * Gives the Java class that carries values of each property type. Java has no unsigned
     * wrappers, so each unsigned type moves up to the next larger signed class. UINT8 (0 to 255)
     * does not fit Byte (-128 to 127) and uses Short. UINT16 (up to 65535) uses Integer, and
     * UINT32 (up to 4294967295) uses Long. UINT64 exceeds Long.MAX_VALUE and uses BigInteger, as
     * do both 128-bit types. The typed getValues switch groups the types the same way, so the two
     * must change together. UNKNOWN and any unlisted type throw.
     */
    static java.lang.Class toRuntimePropertyType(final PropertyType type)
    {
        switch( type )
        {
            case ENTITY_REFERENCE:
            case STRING10:
            case STRING20:
            case STRING30:
            case STRING40:
            case STRING50:
            case STRING100:
            case STRING200:
                return String.class;
            case DIRECTORY_ENTITY:
                return IDirectoryEntity.class;
            case BOOL:
                return Boolean.class;
            case INT8:
                return Byte.class;
            case UINT8:
            case INT16:
                return Short.class;
            case UINT16:
            case INT32:
                return Integer.class;
            case UINT32:
            case INT64:
                return Long.class;
            case UINT64:
            case INT128:
            case UINT128:
                return BigInteger.class;
            case DOUBLE:
                return Double.class;
            case DATE:
            case TIME:
            case DATE_TIME:
                return Calendar.class;
            case STRINGMAX:
                return IStringMaxValue.class;
            case DECIMAL1:
            case DECIMAL2:
            case DECIMAL3:
            case DECIMAL4:
            case DECIMAL5:
            case DECIMAL6:
            case DECIMAL7:
            case DECIMAL8:
            case DECIMAL9:
            case DECIMAL10:
                return BigDecimal.class;
            case BINARY:
                return IBinaryValue.class;
            default:
                throw new UnsupportedOperationException("Unsupported property type " + type + ".");
        }
    }

    /**
     * Translates the client library's enum one constant at a time. Any constant not listed becomes
     * UNKNOWN instead of failing here. The value getters then throw UnsupportedOperationException
     * for it.
     */
    static PropertyType fromBackEndPropertyType( final com.renlador.imisarc.client.PropertyType type )
    {
        switch( type )
        {
            case ENTITY_REFERENCE:
                return PropertyType.ENTITY_REFERENCE;
            case STRING10:
                return PropertyType.STRING10;
            case STRING20:
                return PropertyType.STRING20;
            case STRING30:
                return PropertyType.STRING30;
            case STRING40:
                return PropertyType.STRING40;
            case STRING50:
                return PropertyType.STRING50;
            case STRING100:
                return PropertyType.STRING100;
            case STRING200:
                return PropertyType.STRING200;
            case DIRECTORY_ENTITY:
                return PropertyType.DIRECTORY_ENTITY;
            case BOOL:
                return PropertyType.BOOL;
            case INT8:
                return PropertyType.INT8;
            case UINT8:
                return PropertyType.UINT8;
            case INT16:
                return PropertyType.INT16;
            case UINT16:
                return PropertyType.UINT16;
            case INT32:
                return PropertyType.INT32;
            case UINT32:
                return PropertyType.UINT32;
            case INT64:
                return PropertyType.INT64;
            case UINT64:
                return PropertyType.UINT64;
            case INT128:
                return PropertyType.INT128;
            case UINT128:
                return PropertyType.UINT128;
            case DOUBLE:
                return PropertyType.DOUBLE;
            case DATE:
                return PropertyType.DATE;
            case TIME:
                return PropertyType.TIME;
            case DATE_TIME:
                return PropertyType.DATE_TIME;
            case STRINGMAX:
                return PropertyType.STRINGMAX;
            case DECIMAL1:
                return PropertyType.DECIMAL1;
            case DECIMAL2:
                return PropertyType.DECIMAL2;
            case DECIMAL3:
                return PropertyType.DECIMAL3;
            case DECIMAL4:
                return PropertyType.DECIMAL4;
            case DECIMAL5:
                return PropertyType.DECIMAL5;
            case DECIMAL6:
                return PropertyType.DECIMAL6;
            case DECIMAL7:
                return PropertyType.DECIMAL7;
            case DECIMAL8:
                return PropertyType.DECIMAL8;
            case DECIMAL9:
                return PropertyType.DECIMAL9;
            case DECIMAL10:
                return PropertyType.DECIMAL10;
            case BINARY:
                return PropertyType.BINARY;
            default:
                return PropertyType.UNKNOWN;
        }
    }

    /**
     * Inverse of fromBackEndPropertyType; any constant not listed becomes UNKNOWN. Every listed
     * constant survives a round trip through both methods, so additions must be made in both.
     */
    static com.renlador.imisarc.client.PropertyType toBackEndPropertyType( final PropertyType type )
    {
        switch( type )
        {
            case ENTITY_REFERENCE:
                return com.renlador.imisarc.client.PropertyType.ENTITY_REFERENCE;
            case STRING10:
                return com.renlador.imisarc.client.PropertyType.STRING10;
            case STRING20:
                return com.renlador.imisarc.client.PropertyType.STRING20;
            case STRING30:
                return com.renlador.imisarc.client.PropertyType.STRING30;
            case STRING40:
                return com.renlador.imisarc.client.PropertyType.STRING40;
            case STRING50:
                return com.renlador.imisarc.client.PropertyType.STRING50;
            case STRING100:
                return com.renlador.imisarc.client.PropertyType.STRING100;
            case STRING200:
                return com.renlador.imisarc.client.PropertyType.STRING200;
            case DIRECTORY_ENTITY:
                return com.renlador.imisarc.client.PropertyType.DIRECTORY_ENTITY;
            case BOOL:
                return com.renlador.imisarc.client.PropertyType.BOOL;
            case INT8:
                return com.renlador.imisarc.client.PropertyType.INT8;
            case UINT8:
                return com.renlador.imisarc.client.PropertyType.UINT8;
            case INT16:
                return com.renlador.imisarc.client.PropertyType.INT16;
            case UINT16:
                return com.renlador.imisarc.client.PropertyType.UINT16;
            case INT32:
                return com.renlador.imisarc.client.PropertyType.INT32;
            case UINT32:
                return com.renlador.imisarc.client.PropertyType.UINT32;
            case INT64:
                return com.renlador.imisarc.client.PropertyType.INT64;
            case UINT64:
                return com.renlador.imisarc.client.PropertyType.UINT64;
            case INT128:
                return com.renlador.imisarc.client.PropertyType.INT128;
            case UINT128:
                return com.renlador.imisarc.client.PropertyType.UINT128;
            case DOUBLE:
                return com.renlador.imisarc.client.PropertyType.DOUBLE;
            case DATE:
                return com.renlador.imisarc.client.PropertyType.DATE;
            case TIME:
                return com.renlador.imisarc.client.PropertyType.TIME;
            case DATE_TIME:
                return com.renlador.imisarc.client.PropertyType.DATE_TIME;
            case STRINGMAX:
                return com.renlador.imisarc.client.PropertyType.STRINGMAX;
            case DECIMAL1:
                return com.renlador.imisarc.client.PropertyType.DECIMAL1;
            case DECIMAL2:
                return com.renlador.imisarc.client.PropertyType.DECIMAL2;
            case DECIMAL3:
                return com.renlador.imisarc.client.PropertyType.DECIMAL3;
            case DECIMAL4:
                return com.renlador.imisarc.client.PropertyType.DECIMAL4;
            case DECIMAL5:
                return com.renlador.imisarc.client.PropertyType.DECIMAL5;
            case DECIMAL6:
                return com.renlador.imisarc.client.PropertyType.DECIMAL6;
            case DECIMAL7:
                return com.renlador.imisarc.client.PropertyType.DECIMAL7;
            case DECIMAL8:
                return com.renlador.imisarc.client.PropertyType.DECIMAL8;
            case DECIMAL9:
                return com.renlador.imisarc.client.PropertyType.DECIMAL9;
            case DECIMAL10:
                return com.renlador.imisarc.client.PropertyType.DECIMAL10;
            case BINARY:
                return com.renlador.imisarc.client.PropertyType.BINARY;
            default:
                return com.renlador.imisarc.client.PropertyType.UNKNOWN;
        }
    }

    /**
     * Fixed display patterns used when no format is supplied. DATE gives a two-digit day, a
     * two-digit month and a four-digit year separated by dots, and TIME uses a 24-hour clock. Only
     * the three calendar types are valid here.
     */
    static String getCalendarPattern( final PropertyType propertyType )
    {
        switch( propertyType )
        {
            case DATE:
                return "dd.MM.yyyy";
            case TIME:
                return "HH:mm:ss";
            case DATE_TIME:
                return "dd.MM.yyyy HH:mm:ss";
            default:
                throw new UnsupportedOperationException( "Invalid property type." );
        }
    }

    /**
     * Patterns handed to XmlConvert for the XML form of calendar values. Only the three calendar
     * types are valid here.
     */
    static String getCalendarXmlPattern( final PropertyType propertyType )
    {
        switch( propertyType )
        {
            case DATE:
                return "yyyy-MM-ddZ";
            case TIME:
                return "HH:mm:ssZ";
            case DATE_TIME:
                return "yyyy-MM-ddTHH:mm:ssZ";
            default:
                throw new UnsupportedOperationException( "Invalid property type." );
        }
    }

    /**
     * Converts a {@link Calendar} value to a {@link String}.
     *
     * @param value   The calendar value to format.
     * @param pattern The pattern describing the date and time format.
     *
     * @return A string representation of {@code value}.
     *
     * @throws NullPointerException {@code value} is a null reference.
     */
    static String formatCalendar( final @NotNull Calendar value, final @NotNull String pattern )
    {
        // The calendar's own time zone is passed on, so the text shows the wall-clock time of that
        // zone rather than the default zone.
        if( null == value )
            throw new NullPointerException( "value is a null reference." );
        return DateFormat.format( value.getTime(), value.getTimeZone(), pattern );
    }

    /**
     * Converts a {@link String} value to a {@link Calendar} value.
     *
     * @param value   The string value to parse.
     * @param pattern The pattern describing the date and time format.
     *
     * @return The calendar value parsed from {@code value}.
     *
     * @throws NullPointerException     {@code value} is a null reference.
     * @throws IllegalArgumentException {@code value} cannot be parsed with {@code pattern}.
     */
    static Calendar parseCalendar(final @NotNull String value, final @NotNull String pattern)
    {
        if( null == value )
            throw new NullPointerException( "value is a null reference." );

        Date parsedDate = null;
        try
        {
            parsedDate = DateFormat.parse( value, pattern );
        }
        catch( ParseException e )
        {
            throw new IllegalArgumentException( "value cannot be parsed.", e );
        }

        // The parsed instant is placed in a calendar with the default time zone and locale. A
        // value formatted from a calendar in another zone and parsed back therefore shows the same
        // instant in a different zone.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime( parsedDate );
        return calendar;
    }

    /**
     * Formats a value with respect to the specified format.
     *
     * @param value  The value to format.
     * @param format The format object to use.
     * @param <T>    The runtime type of the value to format.
     *
     * @return A string representation of {@code value} formatted with {@code format}.
     *
     * @throws NullPointerException {@code format} is a null reference.
     */
    static <T> String formatValue( final T value, final @NotNull Format format )
    {
        return formatValue(value, format, null );
    }

    /**
     * Formats a value with respect to the specified format.
     *
     * @param value   The value to format.
     * @param format  The format object to use.
     * @param pattern The pattern to use for formatting date and time values.
     * @param <T>     The runtime type of the value to format.
     *
     * @return A string representation of {@code value} formatted with {@code format}.
     *
     * @throws NullPointerException {@code format} is a null reference.
     */
    static <T> String formatValue( final T value, final @NotNull Format format, final String pattern )
    {
        if( null == format )
            throw new NullPointerException( "format is a null reference." );

        // MessageFormat takes an argument array, so the value becomes argument {0}. A Calendar
        // with a pattern bypasses the MessageFormat completely and is rendered with that pattern
        // instead.
        if( format instanceof MessageFormat )
        {
            if( value instanceof Calendar &&
                null != pattern )
                return formatCalendar( (Calendar) value, pattern );
            return format.format( new Object[]{ value } );
        }
        if( format instanceof NumberFormat )
        {
            // NumberFormat only offers primitive long and double overloads, so integral wrappers
            // are widened to long first: Byte -5 is formatted as the long -5. BigInteger,
            // BigDecimal and any other value fall through to Format.format(Object) at the end.
            if( value instanceof Byte )
                return ((NumberFormat) format).format( ((Byte) value).longValue() );
            if( value instanceof Short )
                return ((NumberFormat) format).format( ((Short) value).longValue() );
            if( value instanceof Integer )
                return ((NumberFormat) format).format( ((Integer) value).longValue() );
            if( value instanceof Long )
                return ((NumberFormat) format).format( ((Long) value).longValue() );
            if( value instanceof Double )
                return ((NumberFormat) format).format( ((Double) value).doubleValue() );
        }
        // This branch requires value to be a Calendar. Its Date is formatted in the time zone of
        // the DateFormat, not the zone of the calendar.
        if( format instanceof java.text.DateFormat )
            return ((java.text.DateFormat) format).format( ((Calendar) value).getTime() );

        return format.format( value );
    }

    /**
     * Converts a {@link String} to a value of a specified type under respect of the specified format.
     *
     * @param type   The type of value to create.
     * @param value  The string representation of the value to create.
     * @param format The format to use to interpret the string representation.
     * @param <T>    The type of value to create.
     *
     * @return {@code value} as representative specified {@code format} as value of type {@code T}.
     *
     * @throws java.lang.IllegalArgumentException {@code value} does not represent a {@code type} value.
     * @throws NullPointerException               {@code type}, {@code value} or {@code format} is a null
     *                                            reference.
     */
    static <T> @NotNull T parseValue(
        final @NotNull java.lang.Class<T> type,
        final String value,
        final @NotNull Format format )
    {
        return parseValue( type, value, format, null );
    }

    /**
     * Converts a {@link String} to a value of a specified type under respect of the specified format.
     *
     * @param type    The type of value to create.
     * @param value   The string representation of the value to create.
     * @param format  The format to use to interpret the string representation.
     * @param pattern The pattern to use if the value represents a date and time value.
     * @param <T>     The type of value to create.
     *
     * @return {@code value} as representative specified {@code format} as value of type {@code T}.
     *
     * @throws java.lang.IllegalArgumentException {@code value} does not represent a {@code type} value.
     * @throws NullPointerException               {@code type}, {@code value} or {@code format} is a null
     *                                            reference.
     */
    @SuppressWarnings( "unchecked" )
    static <T> @NotNull T parseValue(
        final @NotNull java.lang.Class<T> type,
        final String value,
        final @NotNull Format format,
        final @Nullable String pattern )
    {
        if( null == format )
            throw new NullPointerException( "format is a null reference." );
        // Format.parseObject(String) throws ParseException only when nothing can be parsed from
        // the start of the text, and ignores trailing text: with a NumberFormat, "12abc" yields
        // 12. The exception is dropped here and reported by the null check below as
        // IllegalArgumentException, as the method contract states.
        Object parsedObject = null;
        try
        {
            parsedObject = format.parseObject( value );
        }
        catch( ParseException ignored )
        {
        }
        if( null == parsedObject )
            throw new IllegalArgumentException( "'" + value + "' cannot be parsed with format." );
        if( format instanceof MessageFormat )
        {
            // MessageFormat.parse fills one array slot per argument in the pattern. An empty array
            // means the pattern has no argument to read.
            if( !(parsedObject instanceof Object[]) ||
                0 == ((Object[]) parsedObject).length )
                throw new IllegalArgumentException( "'" + value + "' cannot be parsed with format." );
            // The first argument must be parsed as text, as with the pattern "{0}". The target
            // type's own parser then converts that text.
            String stringValue = (String) ((Object[]) parsedObject)[ 0 ];
            if( Boolean.class.equals( type ) )
            {
                // Boolean.valueOf maps every string except "true" to false. Text other than true
                // or false, in any letter case, is therefore rejected here instead of silently
                // becoming false.
                if( "true".equalsIgnoreCase( stringValue ) ||
                    "false".equalsIgnoreCase( stringValue ) )
                    return type.cast( Boolean.valueOf( stringValue ) );
                throw new IllegalArgumentException(
                    "'" + stringValue + "' is not valid representation of boolean." );
            }
            // The wrapper parsers throw NumberFormatException, which is an
            // IllegalArgumentException, for text such as "12x" or for out-of-range text such as
            // "128" for Byte.
            if( Byte.class.equals( type ) )
                return type.cast( Byte.valueOf( stringValue ) );
            if( Short.class.equals( type ) )
                return type.cast( Short.valueOf( stringValue ) );
            if( Integer.class.equals( type ) )
                return type.cast( Integer.valueOf( stringValue ) );
            if( Long.class.equals( type ) )
                return type.cast( Long.valueOf( stringValue ) );
            if( BigInteger.class.isAssignableFrom( type ) )
                return (T) new BigInteger( stringValue );
            if( Double.class.equals( type ) )
                return type.cast( Double.valueOf( stringValue ) );
            // A calendar is produced only when a pattern is supplied. Without one this branch is
            // skipped, and the Object[] fails the assignability test at the end.
            if( Calendar.class.isAssignableFrom( type ) &&
                null != pattern )
                return (T) parseCalendar( stringValue, pattern );
            if( String.class.equals( type ) )
                return type.cast( stringValue );
            if( BigDecimal.class.isAssignableFrom( type ) )
                return (T) new BigDecimal( stringValue );
        }
        if( format instanceof NumberFormat )
        {
            // DecimalFormat returns a Long for integral results that fit and a Double otherwise,
            // so the result is read as a Number. The narrowing calls below keep only the low bits
            // without a range check: 300 parsed for Byte gives 44.
            Number numberValue = (Number) parsedObject;
            if( Byte.class.equals( type ) )
                return type.cast( numberValue.byteValue() );
            if( Short.class.equals( type ) )
                return type.cast( numberValue.shortValue() );
            if( Integer.class.equals( type ) )
                return type.cast( numberValue.intValue() );
            if( Long.class.equals( type ) )
                return type.cast( numberValue.longValue() );
            if( Double.class.equals( type ) )
                return type.cast( numberValue.doubleValue() );
        }
        if( format instanceof java.text.DateFormat )
        {
            Date dateValue = (Date) parsedObject;
            if( Calendar.class.isAssignableFrom( type ) &&
                null != pattern )
            {
                // Calendar.getInstance uses the default time zone and locale. As in the
                // MessageFormat branch, a calendar is built only when a pattern is given;
                // otherwise the Date fails the assignability test below.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime( dateValue );
                return (T) calendar;
            }
        }
        // Catch-all for combinations not handled above. The parsed object is returned only if its
        // class fits the requested type exactly or as a subtype.
        if( !type.isAssignableFrom( parsedObject.getClass() ) )
            throw new IllegalArgumentException(
                "'" + value + "'" + " does not represent a " + type.getName() + " value." );
        return type.cast( parsedObject );
    }

    /**
     * The guard is created with the instance and never replaced, so all callers get the same
     * object for the lifetime of this property.
     */
    protected Object getGuard()
    {
        return mGuard;
    }

    AbstractEntityStub getStub()
    {
        return mStub;
    }

    @NotNull com.renlador.imisarc.client.ReadOnlyProperty getData()
    {
        return mData;
    }

    /**
     * Gets the name of the property.
     *
     * @return The name of the property.
     */
    public String getName()
    {
        return mData.getName();
    }

    /**
     * Gets the description of the property.
     *
     * @return The description of the property.
     */
    public String getDescription()
    {
        // A property read from a template definition carries its own description. A property on an
        // entity looks up the template's declaration with the same name: first among the
        // template's own properties, then, for an IInternalTemplate, among all properties. If
        // neither has it, the result is the empty string.
        if( null == mStub )
            return mData.getDescription();
        IReadOnlyProperty readOnlyProperty = mTemplate.getProperties().get( mData.getName() );
        if( null != readOnlyProperty )
            return readOnlyProperty.getDescription();
        if( mTemplate instanceof IInternalTemplate )
        {
            readOnlyProperty =
                ((IInternalTemplate) mTemplate).getAllProperties().get( mData.getName() );
            if( null != readOnlyProperty )
                return readOnlyProperty.getDescription();
        }
        return "";
    }

    /**
     * Gets the localized label of the property.
     *
     * @return The localized label of the property.
     */
    public String getLabel()
    {
        // Uses the same lookup order as getDescription, and also falls back to the empty string.
        if( null == mStub )
            return mData.getLabel();
        IReadOnlyProperty readOnlyProperty = mTemplate.getProperties().get( mData.getName() );
        if( null != readOnlyProperty )
            return readOnlyProperty.getLabel();
        if( mTemplate instanceof IInternalTemplate )
        {
            readOnlyProperty =
                ((IInternalTemplate) mTemplate).getAllProperties().get( mData.getName() );
            if( null != readOnlyProperty )
                return readOnlyProperty.getLabel();
        }
        return "";
    }

    /**
     * Gets the type of the property.
     *
     * @return The type of the property.
     */
    public PropertyType getType()
    {
        // Converted on every call, so a constant this class does not know reports as UNKNOWN.
        return fromBackEndPropertyType(mData.getType());
    }

    /**
     * Gets a value indicating whether the property is public, i.e. available to non-administrative users.
     *
     * @return {@code true} if the property is public; otherwise {@code false}.
     */
    public boolean isPublic()
    {
        return mData.isPublic();
    }

    /**
     * Gets a value indicating whether the property is a multi-valued property.
     *
     * @return {@code true} if the property is a multi-valued property; otherwise {@code false}.
     */
    public boolean isMultiValue()
    {
        return mData.isMultiValue();
    }

    /**
     * Gets a value indicating whether a value for the property is required.
     *
     * @return {@code true} if a value for the property is required; otherwise {@code false}.
     */
    public boolean isRequired()
    {
        return mData.isRequired();
    }

    /**
     * Gets a value indicating whether the property is read-only.
     *
     * @return {@code true} if the property is read-only; otherwise, {@code false}.
     */
    public boolean isReadOnly()
    {
        // All three read-only checks compare the same single kind. At most one of isReadOnly,
        // isReadOnlyAfterCreate and isReadOnlyAfterCheckIn is true, and isReadOnly is false for
        // the two conditional kinds.
        return PropertyReadOnlyKind.ALWAYS == mData.getReadOnlyKind();
    }

    /**
     * Gets a value indicating whether the property is read-only after creation.
     *
     * @return {@code true} if the property is read-only after creation; otherwise, {@code false}.
     */
    public boolean isReadOnlyAfterCreate()
    {
        return PropertyReadOnlyKind.AFTER_CREATE == mData.getReadOnlyKind();
    }

    /**
     * Gets a value indicating whether the property is read-only after it has been checked in.
     *
     * @return {@code true} if the property is read-only after it has been checked in; otherwise,
     * {@code false}.
     */
    public boolean isReadOnlyAfterCheckIn()
    {
        return PropertyReadOnlyKind.AFTER_CHECK_IN == mData.getReadOnlyKind();
    }

    /**
     * Gets a value indicating whether the property is versionable.
     *
     * @return {@code true} if the property is versionable; otherwise {@code false}.
     */
    public boolean isVersionable()
    {
        return mData.isVersionable();
    }

    /**
     * Gets a value indicating whether the value of this property is inherited to sub containers or not.
     *
     * @return {@code true} if the value of this property is inherited; otherwise {@code false}.
     */
    public boolean isInherited()
    {
        return mData.isInherited();
    }

    /**
     * Gets a value indicating whether the property is append only, i.e. you can't modify values that have
     * already been set it can only append new values.
     *
     * @return {@code true} if the property is append only; otherwise {@code false}.
     */
    public boolean isAppendOnly()
    {
        return mData.isAppendOnly();
    }

    /**
     * Gets a value indicating whether the property is included in the AIP on checking in files, or not.
     *
     * @return {@code true} if the property is included in the AIP; otherwise, {@code false}.
     */
    public boolean isIncludedInAIP()
    {
        return mData.isIncludedInAIP();
    }

    /**
     * Gets a value indicating whether the property has the NONNULL constraint.
     *
     * @return {@code true} if the property has the NONNULL constraint; otherwise {@code false}.
     */
    public boolean isNonEmpty()
    {
        return mData.isNonEmpty();
    }

    /**
     * Gets a value indicating whether the property is searchable.
     *
     * @return {@code true} if the property is searchable; otherwise {@code false}.
     */
    public boolean isSearchable()
    {
        return mData.isSearchable();
    }

    /**
     * Gets a value indicating whether the property has a unique set of values.
     *
     * @return {@code true} if the property has a unique set of values; otherwise {@code false}.
     */
    public boolean isUnique()
    {
        return mData.isUnique();
    }

    /**
     * Gets a value indicating whether the property is a picklist property.
     *
     * @return {@code true} if the property is a picklist property; otherwise {@code false}.
     */
    public boolean isPickList()
    {
        return mData.isPickList();
    }

    /**
     * Gets a value indicating whether the picklist values are constraint to one folder and inherited to
     * its subfolders.
     *
     * @return {@code true} if the value of this picklist is inherited; otherwise {@code false}.
     */
    public boolean areValuesInherited()
    {
        return mData.areValuesInherited();
    }

    /**
     * Gets the picklist values for this property.
     *
     * @return The picklist values for this property.
     *
     * @throws com.renlador.storageconnector.StorageConnectorException An error occurred in getting the picklist
     *                                                             values.
     */
    public @NotNull IReadOnlyList<IPickListValue> getPickListValues() throws StorageConnectorException
    {
        // The template must implement IInternalTemplate, or the cast fails. A property read from a
        // template definition asks for all picklist values. A property on an entity passes itself
        // to getPickListValues instead.
        if( !isPickList() )
            throw new StorageConnectorException( "ERR_PROPERTY_NOTPICKLIST", getName() );
        if( null == mStub )
            return ((IInternalTemplate) mTemplate).getAllPickListValues( this );
        return ((IInternalTemplate) mTemplate).getPickListValues( this );
    }

    /**
     * Gets the effective rights for the property on an entity, if the property has been proxied on an
     * entity; otherwise {@code null}.
     *
     * @return The effective rights for the property on an entity.
     */
    public @Nullable IReadOnlyPropertyRights getEffectiveRights()
    {
        ReadOnlyACLEntry aclEntry = mData.getEffectiveRights();
        // A new rights wrapper is created on every call. The result is null when no ACL entry is
        // attached.
        return null == aclEntry ? null : new PropertyRights( null, aclEntry, null );
    }

    /**
     * Gets the number of values in this property.
     *
     * @return The number of values in this property.
     */
    public int valueCount()
    {
        return mData.valueCount();
    }

    /**
     * Obtains a single value of this property, if it exists; otherwise {@code null}.
     *
     * @return A single value of this property, if it exists; otherwise {@code null}.
     *
     * @throws javax.security.auth.login.LoginException      The user is not logged in or its session has
     *                                                       expired.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     * @throws java.io.IOException                           An error occurred in accessing the storage.
     */
    public String getValue() throws LoginException, StorageConnectorException, IOException
    {
        return getValue( (Format) null );
    }

    /**
     * Obtains a single value of this property, if it exists; otherwise {@code null}.
     *
     * @param format The format to be applied to the value to obtain.
     *
     * @return {@code value} formatted by {@code format}; or a default string representation of the
     * property value if {@code format} is {@code null}.
     *
     * @throws javax.security.auth.login.LoginException      The user is not logged in or its session has
     *                                                       expired.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     * @throws java.io.IOException                           An error occurred in accessing the storage.
     */
    public String getValue( final @Nullable Format format )
        throws LoginException, StorageConnectorException, IOException
    {
        // Returns the first element of the formatted list, or null when the list is empty. For
        // picklist properties, values without a matching entry are already gone, so null can also
        // mean that no value matched.
        IReadOnlyList<String> values = getValues( format );
        return 0 == values.size() ? null : values.get( 0 );
    }

    /**
     * Obtains as XML string single value of this property, if it exists; otherwise {@code null}.
     *
     * @return As XML string single value of this property, if it exists; otherwise {@code null}.
     *
     * @throws javax.security.auth.login.LoginException      The user is not logged in or its session has
     *                                                       expired.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     * @throws java.io.IOException                           An error occurred in accessing the storage.
     */
    public String getXmlValue() throws LoginException, StorageConnectorException, IOException
    {
        IReadOnlyList<String> values = getXmlValues();
        return 0 == values.size() ? null : values.get( 0 );
    }

    /**
     * Obtains a typed single value of this property, if it exists; otherwise {@code null}.
     *
     * @param type The type of value to obtain.
     * @param <T>  The type of the value to obtain.
     *
     * @return A typed single value of this property, if it exists; otherwise {@code null}.
     *
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     */
    public <T> T getValue( final @NotNull java.lang.Class<T> type )
        throws StorageConnectorException
    {
        // Same first-element rule as above. Every type check of getValues(Class) applies, so a
        // mismatched type throws even when there are no values.
        IReadOnlyList<T> values = getValues( type );
        return 0 == values.size() ? null : values.get( 0 );
    }

    /**
     * Obtains all values of this property.
     *
     * @return A read-only list which provides all property values.
     *
     * @throws javax.security.auth.login.LoginException      The user is not logged in or its session has
     *                                                       expired.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     * @throws java.io.IOException                           An error occurred in accessing the storage.
     */
    public @NotNull IReadOnlyList<String> getValues() throws LoginException, StorageConnectorException,
        IOException
    {
        return getValues( (Format) null );
    }

    /**
     * Obtains all values of this property formatted by {@code format}; or a default string representation
     * of all property values if {@code format} is {@code null}.
     *
     * @param format The format to be applied to the value to obtain.
     *
     * @return A read-only list which provides all property values.
     *
     * @throws javax.security.auth.login.LoginException      The user is not logged in or its session has
     *                                                       expired.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     * @throws java.io.IOException                           An error occurred in accessing the storage.
     */
    @SuppressWarnings( "unchecked" )
    public @NotNull IReadOnlyList<String> getValues( final @Nullable Format format )
        throws LoginException, StorageConnectorException, IOException
    {
        List<String> result = new ArrayList<String>();
        // Without an entity stub the stored values are returned as plain strings. The format, the
        // picklist resolution and the per-type conversion below are all skipped.
        if( null == mStub )
        {
            for( String value : mData.getValues( String.class ) )
                result.add( value );
            return new ReadOnlyArrayList<String>( result );
        }
        IReadOnlyList<IPickListValue> pickListValues = null;
        if( isPickList() )
        {
            // The picklist entries come from the template's declaration of this property, not from
            // this instance. The lookup requires an IInternalTemplate.
            IReadOnlyProperty readOnlyProperty =
                ((IInternalTemplate) mTemplate).getProperty( mData.getName() );
            pickListValues = readOnlyProperty.getPickListValues();
        }
        switch( getType() )
        {
            case BOOL:
            {
                IReadOnlyList<Boolean> values = mData.getValues( Boolean.class );
                // Each stored value is replaced by the first picklist entry whose value equals it.
                // A stored value with no matching entry adds nothing, so the result can be shorter
                // than valueCount(). Matching uses the wrapper's equals, so entry values must have
                // the runtime type given by toRuntimePropertyType: a Short 5 does not equal an
                // Integer 5.
                if( null != pickListValues )
                    for( Boolean value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                // Both loops test the same null condition, so exactly one of them runs. This loop
                // serves properties that are not picklists.
                if( null == pickListValues )
                    for( Boolean value : values )
                        result.add(
                            null == format ? Boolean.toString( value ) : formatValue( value, format ) );
                break;
            }
            case DIRECTORY_ENTITY:
            {
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( ((IDirectoryEntity) pickListValue.getValue())
                                .getSubject()
                                .equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                        result.add( null == format ? value : formatValue( value, format ) );
                break;
            }
            case ENTITY_REFERENCE:
            {
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                        result.add( null == format ? value : formatValue( value, format ) );
                break;
            }
            case INT8:
            {
                IReadOnlyList<Byte> values = mData.getValues( Byte.class );
                if( null != pickListValues )
                    for( Byte value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Byte value : values )
                        result.add(
                            null == format ? Byte.toString( value ) : formatValue( value, format ) );
                break;
            }
            case UINT8:
            case INT16:
            {
                IReadOnlyList<Short> values = mData.getValues( Short.class );
                if( null != pickListValues )
                    for( Short value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Short value : values )
                        result.add(
                            null == format ? Short.toString( value ) : formatValue( value, format ) );
                break;
            }
            case UINT16:
            case INT32:
            {
                IReadOnlyList<Integer> values = mData.getValues( Integer.class );
                if( null != pickListValues )
                    for( Integer value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Integer value : values )
                        result.add(
                            null == format ? Integer.toString( value ) : formatValue( value, format ) );
                break;
            }
            case UINT32:
            case INT64:
            {
                IReadOnlyList<Long> values = mData.getValues( Long.class );
                if( null != pickListValues )
                    for( Long value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Long value : values )
                        result.add(
                            null == format ? Long.toString( value ) : formatValue( value, format ) );
                break;
            }
            case UINT64:
            case INT128:
            case UINT128:
            {
                IReadOnlyList<BigInteger> values = mData.getValues( BigInteger.class );
                if( null != pickListValues )
                    for( BigInteger value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( BigInteger value : values )
                        result.add( null == format ? value.toString() : formatValue( value, format ) );
                break;
            }
            case DOUBLE:
            {
                IReadOnlyList<Double> values = mData.getValues( Double.class );
                if( null != pickListValues )
                    for( Double value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Double value : values )
                        result.add(
                            null == format ? Double.toString( value ) : formatValue( value, format ) );
                break;
            }
            case DATE:
            case TIME:
            case DATE_TIME:
            {
                IReadOnlyList<Calendar> values = mData.getValues( Calendar.class );
                if( null != pickListValues )
                    for( Calendar value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Calendar value : values )
                        result.add(
                            null == format ? formatCalendar( value, getCalendarPattern( getType() ) ) :
                                formatValue( value, format, getCalendarPattern( getType() ) ) );
                break;
            }
            case STRINGMAX:
            {
                // STRINGMAX values cannot be picklist-backed, and this throws before any value is
                // read. The format argument has no effect on this type.
                if( null != pickListValues )
                    throw new StorageConnectorException( "ERR_PROPERTY_PICKLIST", IStringMaxValue.class );
                IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> values =
                    mData.getValues( com.renlador.imisarc.client.Property.StringMaxValue.class );
                for( com.renlador.imisarc.client.Property.StringMaxValue value : values )
                    result.add( new Property.StringMaxValue( value, true ).getValue() );
                break;
            }
            case STRING10:
            case STRING20:
            case STRING30:
            case STRING40:
            case STRING50:
            case STRING100:
            case STRING200:
            {
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                        result.add( null == format ? value : formatValue( value, format ) );
                break;
            }
            case DECIMAL1:
            case DECIMAL2:
            case DECIMAL3:
            case DECIMAL4:
            case DECIMAL5:
            case DECIMAL6:
            case DECIMAL7:
            case DECIMAL8:
            case DECIMAL9:
            case DECIMAL10:
            {
                IReadOnlyList<BigDecimal> values = mData.getValues( BigDecimal.class );
                if( null != pickListValues )
                    for( BigDecimal value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toString( format ) );
                                break;
                            }
                if( null == pickListValues )
                    for( BigDecimal value : values )
                        result.add( null == format ? value.toString() : formatValue( value, format ) );
                break;
            }
            case BINARY:
            {
                // BINARY values cannot be picklist-backed. The bytes are rendered as Base64, and
                // the format argument has no effect on this type.
                if( null != pickListValues )
                    throw new StorageConnectorException( "ERR_PROPERTY_PICKLIST", IBinaryValue.class );
                IReadOnlyList<com.renlador.imisarc.client.Property.BinaryValue> values =
                    mData.getValues( com.renlador.imisarc.client.Property.BinaryValue.class );
                for( com.renlador.imisarc.client.Property.BinaryValue value : values )
                    result.add( Convert.bytesToBase64( new Property.BinaryValue( value, true ).getValue() ) );
                break;
            }
            default:
                throw new UnsupportedOperationException( "Unsupported property type " + getType() + "." );
        }
        return new ReadOnlyArrayList<String>( result );
    }

    /**
     * Obtains as XML strings all values of this property.
     *
     * @return A read-only list which provides all property values.
     *
     * @throws javax.security.auth.login.LoginException      The user is not logged in or its session has
     *                                                       expired.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     * @throws java.io.IOException                           An error occurred in accessing the storage.
     */
    public @NotNull IReadOnlyList<String> getXmlValues() throws LoginException, StorageConnectorException,
        IOException
    {
        List<String> result = new ArrayList<String>();
        // As in getValues(Format), a property without a stub returns its stored strings unchanged.
        if( null == mStub )
        {
            for( String value : mData.getValues( String.class ) )
                result.add( value );
            return new ReadOnlyArrayList<String>( result );
        }
        IReadOnlyList<IPickListValue> pickListValues = null;
        if( isPickList() )
        {
            IReadOnlyProperty readOnlyProperty =
                ((IInternalTemplate) mTemplate).getProperty( mData.getName() );
            pickListValues = readOnlyProperty.getPickListValues();
        }
        switch( getType() )
        {
            case BOOL:
            {
                IReadOnlyList<Boolean> values = mData.getValues( Boolean.class );
                // Picklist matching works as in getValues(Format), except that matched entries
                // contribute toXmlString() and no format is involved.
                if( null != pickListValues )
                    for( Boolean value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( Boolean value : values )
                        result.add( XmlConvert.toString( value.booleanValue() ) );
                break;
            }
            case DIRECTORY_ENTITY:
            {
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String subject : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( ((IDirectoryEntity) pickListValue.getValue())
                                .getSubject()
                                .equals( subject ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( String subject : values )
                        result.add( subject );
                break;
            }
            case ENTITY_REFERENCE:
            {
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                        result.add( value );
                break;
            }
            case INT8:
            {
                IReadOnlyList<Byte> values = mData.getValues( Byte.class );
                if( null != pickListValues )
                    for( Byte value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( Byte value : values )
                        result.add( XmlConvert.toString( value.byteValue() ) );
                break;
            }
            case UINT8:
            case INT16:
            {
                IReadOnlyList<Short> values = mData.getValues( Short.class );
                if( null != pickListValues )
                    for( Short value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( Short value : values )
                        result.add( XmlConvert.toString( value.shortValue() ) );
                break;
            }
            case UINT16:
            case INT32:
            {
                IReadOnlyList<Integer> values = mData.getValues( Integer.class );
                if( null != pickListValues )
                    for( Integer value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( Integer value : values )
                        result.add( XmlConvert.toString( value.intValue() ) );
                break;
            }
            case UINT32:
            case INT64:
            {
                IReadOnlyList<Long> values = mData.getValues( Long.class );
                if( null != pickListValues )
                    for( Long value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( Long value : values )
                        result.add( XmlConvert.toString( value.longValue() ) );
                break;
            }
            case UINT64:
            case INT128:
            case UINT128:
            {
                IReadOnlyList<BigInteger> values = mData.getValues( BigInteger.class );
                if( null != pickListValues )
                    for( BigInteger value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( BigInteger value : values )
                        result.add( XmlConvert.toString( value ) );
                break;
            }
            case DOUBLE:
            {
                IReadOnlyList<Double> values = mData.getValues( Double.class );
                if( null != pickListValues )
                    for( Double value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( Double value : values )
                        result.add( XmlConvert.toString( value.doubleValue() ) );
                break;
            }
            case DATE:
            case TIME:
            case DATE_TIME:
            {
                IReadOnlyList<Calendar> values = mData.getValues( Calendar.class );
                if( null != pickListValues )
                    for( Calendar value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( Calendar value : values )
                        result.add( XmlConvert.toString( value, getCalendarXmlPattern( getType() ) ) );
                break;
            }
            case STRINGMAX:
            {
                if( null != pickListValues )
                    throw new StorageConnectorException( "ERR_PROPERTY_PICKLIST", IStringMaxValue.class );
                // STRINGMAX and BINARY have no separate XML form. Their output is the same as from
                // getValues(Format): the text as it is, and the bytes as Base64.
                IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> values =
                    mData.getValues( com.renlador.imisarc.client.Property.StringMaxValue.class );
                for( com.renlador.imisarc.client.Property.StringMaxValue value : values )
                    result.add( new Property.StringMaxValue( value, true ).getValue() );
                break;
            }
            case STRING10:
            case STRING20:
            case STRING30:
            case STRING40:
            case STRING50:
            case STRING100:
            case STRING200:
            {
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                        result.add( value );
                break;
            }
            case DECIMAL1:
            case DECIMAL2:
            case DECIMAL3:
            case DECIMAL4:
            case DECIMAL5:
            case DECIMAL6:
            case DECIMAL7:
            case DECIMAL8:
            case DECIMAL9:
            case DECIMAL10:
            {
                IReadOnlyList<BigDecimal> values = mData.getValues( BigDecimal.class );
                if( null != pickListValues )
                    for( BigDecimal value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( ((PickListValue) pickListValue).toXmlString() );
                                break;
                            }
                if( null == pickListValues )
                    for( BigDecimal value : values )
                        result.add( XmlConvert.toString( value ) );
                break;
            }
            case BINARY:
            {
                if( null != pickListValues )
                    throw new StorageConnectorException( "ERR_PROPERTY_PICKLIST", IBinaryValue.class );
                IReadOnlyList<com.renlador.imisarc.client.Property.BinaryValue> values =
                    mData.getValues( com.renlador.imisarc.client.Property.BinaryValue.class );
                for( com.renlador.imisarc.client.Property.BinaryValue value : values )
                    result.add( Convert.bytesToBase64( new Property.BinaryValue( value, true ).getValue() ) );
                break;
            }
            default:
                throw new UnsupportedOperationException( "Unsupported property type " + getType() + "." );
        }
        return new ReadOnlyArrayList<String>( result );
    }

    /**
     * Obtains all typed values of this property.
     *
     * @param type The type of values to obtain.
     * @param <T>  The type of the values to obtain.
     *
     * @return A read-only list which provides all property values if the runtime type of {@code T} is
     * equivalent to the runtime type of the property.
     *
     * @throws com.renlador.storageconnector.StorageConnectorException
     *                                                       An error occurred in getting the value.
     */
    @SuppressWarnings( "unchecked" )
    public  @NotNull<T> IReadOnlyList<T> getValues( final @NotNull java.lang.Class<T> type )
        throws StorageConnectorException
    {
        List<T> result = new ArrayList<T>();
        // Without an entity stub the property comes from a template definition, and its values are
        // exposed only as raw strings. Any requested type other than String is rejected before the
        // picklist or per-type logic is reached.
        if( null == mStub )
        {
            if( !type.equals( String.class ) )
                throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, String.class );
            for( String value : mData.getValues( String.class ) )
                result.add( type.cast( value ) );
            return new ReadOnlyArrayList<T>( result );
        }
        IReadOnlyList<IPickListValue> pickListValues = null;
        if( isPickList() )
        {
            // For a picklist property the only accepted element type is IPickListValue, whatever
            // the underlying property type. This check runs before the type switch, and every
            // per-type check below first tests null == pickListValues, so none of those type
            // checks apply to picklists.
            if( !type.equals( IPickListValue.class ) )
                throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, IPickListValue.class );
            IReadOnlyProperty readOnlyProperty =
                ((IInternalTemplate) mTemplate).getProperty( mData.getName() );
            pickListValues = readOnlyProperty.getPickListValues();
        }
        switch( getType() )
        {
            case BOOL:
            {
                // Without a picklist, the requested type must equal the runtime type of the
                // property exactly. A supertype such as Object is rejected even though the cast
                // would succeed.
                if( null == pickListValues && !type.equals( Boolean.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, Boolean.class );
                IReadOnlyList<Boolean> values = mData.getValues( Boolean.class );
                if( null != pickListValues )
                    for( Boolean value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                // For picklists the matching entry itself is returned, not the
                                // value it wraps.
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Boolean value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case DIRECTORY_ENTITY:
            {
                if( null == pickListValues && !type.equals( IDirectoryEntity.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type,
                        IDirectoryEntity.class );
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( ((IDirectoryEntity) pickListValue.getValue())
                                .getSubject()
                                .equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                    {
                        // Each subject is resolved to a member through the archive of the owning
                        // stub. Any exception during the lookup is wrapped as
                        // ERR_PROPERTY_VALUEVERIFICATION, and a subject that resolves to null
                        // raises ERR_PROPERTY_INVVALUE. So one unresolvable subject fails the
                        // whole call, whereas the picklist path above silently skips unmatched
                        // values.
                        IDirectoryEntity directoryEntity = null;
                        // An empty subject stands for the invalid directory entity.
                        if( 0 < value.length() )
                            try
                            {
                                directoryEntity = mStub.getArchive()
                                    .getDirectory()
                                    .getMembers()
                                    .get( value );
                            }
                            catch( Exception e )
                            {
                                throw new StorageConnectorException( "ERR_PROPERTY_VALUEVERIFICATION", e );
                            }
                        else
                            directoryEntity =
                                mStub.getArchive().getDirectory().getInvalidDirectoryEntity();
                        if( null == directoryEntity )
                            throw new StorageConnectorException( "ERR_PROPERTY_INVVALUE", value );
                        result.add( type.cast( directoryEntity ) );
                    }
                break;
            }
            case ENTITY_REFERENCE:
            {
                if( null == pickListValues && !type.equals( String.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, String.class );
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case INT8:
            {
                if( null == pickListValues && !type.equals( Byte.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, Byte.class );
                IReadOnlyList<Byte> values = mData.getValues( Byte.class );
                if( null != pickListValues )
                    for( Byte value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Byte value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case UINT8:
            case INT16:
            {
                if( null == pickListValues && !type.equals( Short.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, Short.class );
                IReadOnlyList<Short> values = mData.getValues( Short.class );
                if( null != pickListValues )
                    for( Short value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Short value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case UINT16:
            case INT32:
            {
                if( null == pickListValues && !type.equals( Integer.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, Integer.class );
                IReadOnlyList<Integer> values = mData.getValues( Integer.class );
                if( null != pickListValues )
                    for( Integer value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Integer value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case UINT32:
            case INT64:
            {
                if( null == pickListValues && !type.equals( Long.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, Long.class );
                IReadOnlyList<Long> values = mData.getValues( Long.class );
                if( null != pickListValues )
                    for( Long value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Long value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case UINT64:
            case INT128:
            case UINT128:
            {
                if( null == pickListValues && !type.equals( BigInteger.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, BigInteger.class );
                IReadOnlyList<BigInteger> values = mData.getValues( BigInteger.class );
                if( null != pickListValues )
                    for( BigInteger value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( BigInteger value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case DOUBLE:
            {
                if( null == pickListValues && !type.equals( Double.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, Double.class );
                IReadOnlyList<Double> values = mData.getValues( Double.class );
                if( null != pickListValues )
                    for( Double value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Double value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case DATE:
            case TIME:
            case DATE_TIME:
            {
                if( null == pickListValues && !type.equals( Calendar.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, Calendar.class );
                IReadOnlyList<Calendar> values = mData.getValues( Calendar.class );
                if( null != pickListValues )
                    for( Calendar value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( Calendar value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case STRINGMAX:
            {
                // The picklist test comes first, so a STRINGMAX picklist property fails with
                // ERR_PROPERTY_PICKLIST even when IPickListValue was requested. Otherwise only
                // IStringMaxValue is accepted.
                if( null != pickListValues )
                    throw new StorageConnectorException( "ERR_PROPERTY_PICKLIST", IStringMaxValue.class );
                if( !type.equals( IStringMaxValue.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, IStringMaxValue.class );
                IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> values =
                    mData.getValues( com.renlador.imisarc.client.Property.StringMaxValue.class );
                // type was just checked to equal IStringMaxValue.class, so T is that interface
                // here.
                for( com.renlador.imisarc.client.Property.StringMaxValue value : values )
                    result.add( (T) new Property.StringMaxValue( value, true ) );
                break;
            }
            case STRING10:
            case STRING20:
            case STRING30:
            case STRING40:
            case STRING50:
            case STRING100:
            case STRING200:
            {
                if( null == pickListValues && !type.equals( String.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, String.class );
                IReadOnlyList<String> values = mData.getValues( String.class );
                if( null != pickListValues )
                    for( String value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( String value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case DECIMAL1:
            case DECIMAL2:
            case DECIMAL3:
            case DECIMAL4:
            case DECIMAL5:
            case DECIMAL6:
            case DECIMAL7:
            case DECIMAL8:
            case DECIMAL9:
            case DECIMAL10:
            {
                if( null == pickListValues && !type.equals( BigDecimal.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, BigDecimal.class );
                IReadOnlyList<BigDecimal> values = mData.getValues( BigDecimal.class );
                if( null != pickListValues )
                    for( BigDecimal value : values )
                        for( IPickListValue pickListValue : pickListValues )
                            if( pickListValue.getValue().equals( value ) )
                            {
                                result.add( type.cast( pickListValue ) );
                                break;
                            }
                if( null == pickListValues )
                    for( BigDecimal value : values )
                        result.add( type.cast( value ) );
                break;
            }
            case BINARY:
            {
                // The picklist test comes first, so a BINARY picklist property fails with
                // ERR_PROPERTY_PICKLIST even when IPickListValue was requested. Otherwise only
                // IBinaryValue is accepted.
                if( null != pickListValues )
                    throw new StorageConnectorException( "ERR_PROPERTY_PICKLIST", IBinaryValue.class );
                if( !type.equals( IBinaryValue.class ) )
                    throw new StorageConnectorException( "ERR_PROPERTY_INVTYPE", type, IBinaryValue.class );
                IReadOnlyList<com.renlador.imisarc.client.Property.BinaryValue> values =
                    mData.getValues( com.renlador.imisarc.client.Property.BinaryValue.class );
                // type was just checked to equal IBinaryValue.class, so T is that interface here.
                for( com.renlador.imisarc.client.Property.BinaryValue value : values )
                    result.add( (T) new Property.BinaryValue( value, true ) );
                break;
            }
            default:
                throw new UnsupportedOperationException( "Unsupported property type " + getType() + "." );
        }
        return new ReadOnlyArrayList<T>( result );
    }

    // MEMBERS

    /**
     * The guard object returned by {@link #getGuard()}.
     */
    private final Object mGuard = new Object();
    /**
     * A reference to the content object owning or storing the property.
     */
    private AbstractEntityStub mStub = null;
    /**
     * A reference to the template object declaring the property.
     */
    private ITemplate mTemplate = null;
    /**
     * The property to represent.
     */
    private com.renlador.imisarc.client.ReadOnlyProperty mData = null;
}
