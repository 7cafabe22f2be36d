package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.PropertyType;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.IBinaryValue;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.Pair;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.ReadOnlyTreeMap;
import com.renlador.util.XmlConvert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//! Read-only template wrapping a back-end template.
/*!
	Provides the properties, contents and pick list values
	defined by the template.
*/
class Template implements ITemplate, IInternalTemplate 
{
	// imisARC system types
	static final String TEMPLATE_NAMESPACE_SYSTEM="sys:";
	static final String TEMPLATE_SYS_CLASS="sys:Class";
	static final String TEMPLATE_SYS_FOLDER="sys:Folder";
	static final String TEMPLATE_SYS_DOCUMENT="sys:Document";
	static final String TEMPLATE_SYS_AUTONOMOUSDOCUMENT="sys:AutonomousDocument";
	static final String TEMPLATE_SYS_EMAIL="sys:EMail";
	static final String TEMPLATE_SYS_AUTONOMOUSEMAIL="sys:AutonomousEMail";
	static final String TEMPLATE_SYS_LOG="sys:Log";
	static final String TEMPLATE_SYS_IMPORTLOG="sys:AutonomousLog";
	static final String TEMPLATE_SYS_DELITIONSTUB="sys:DeletionStub";
	static final String TEMPLATE_SYS_ENTITYCONTAINER="sys:EntityContainer";
	static final String TEMPLATE_SYS_REFERENCE="sys:Reference";

	static final String TEMPLATE_NAMESPACE_RET="sys:ret:";
	static final String TEMPLATE_SYS_RET_POLICY="sys:ret:Policy";
	static final String TEMPLATE_SYS_RET_READONLY_POLICY="sys:ret:ReadOnlyPolicy";
	static final String TEMPLATE_SYS_RET_HOLD="sys:ret:Hold";
	static final String TEMPLATE_SYS_RET_REVIEW="sys:ret:Review";
	static final String TEMPLATE_SYS_RET_DOCUMENT="sys:ret:Document";

	private final static StorageConnectorLogger mLog=StorageConnectorLogger.getInstance();

	//! Retrieve the unique ID of the template.
	/*! \return The unique ID of the template.
	*/
	@Override
	@Nullable
	public String getId()
	{
		return mData.getId();
	}

	//! The description of the template.
	/*! \return The description of the template.
	 */
	@Nullable
	@Override
	public String getDescription()
	{
		return mData.getDescription();
	}

	//! The label of the template.
	/*! \return The label of the template.
	 */
	@Nullable
	@Override
	public String getLabel()
	{
		return mData.getLabel();
	}

	@NotNull
	@Override
	public EntityType getEntityType()
	{
		return Entity.fromBackEndEntityType(this.mData.getEntityType());
	}

	@Override
	public long entityCount()
	{
		return this.mData.entityCount();
	}

	@Override
	public boolean isEmailArchivalCapable()
	{
		return this.mData.isEmailArchivalCapable();
	}

	@Override
	public boolean isVersionable()
	{
		return this.mData.isVersionable();
	}

	// Instance guard
	private final Object mGuard=new Object();
	// Owning host
	@Nullable private String mHost=null;
	// Wrapped API object
	@Nullable private com.renlador.imisarc.client.Template mData=null;
	// Cached properties
	@Nullable private List<IReadOnlyProperty>			mPropertyList=null;
	@Nullable private Map<String,IReadOnlyProperty>		mAllProperties=null;
	@Nullable private Map<SystemProperty,IReadOnlyProperty>	mSystemProperties=null;
	@Nullable private Map<String,IReadOnlyProperty>		mProperties=null;
	@Nullable private Map<String,IReadOnlyContent>		mAllContents=null;
	@Nullable private Map<String,IReadOnlyContent>		mCustomContents=null;

	Template(@NotNull String host,@NotNull com.renlador.imisarc.client.Template data)
	{
		mHost=host;
		mData=data;
	}

	//! Get all properties of the template.
	/*! \return A list containing all properties of the template.
	*/
	@Override @NotNull
	public IReadOnlyList<IReadOnlyProperty> getPropertyList()
	{
		synchronized(mGuard)
		{
			if (null==mPropertyList)
			{
				mPropertyList=new ArrayList<>(mData.getPropertyList().size());
				for(com.renlador.imisarc.client.ReadOnlyProperty property : mData.getPropertyList())
				{
					if ((PropertyType.FILE!=property.getType())&&(!property.getName().startsWith(TEMPLATE_NAMESPACE_SYSTEM)))
					{ mPropertyList.add(new ReadOnlyProperty(null,this,property)); }
				}
			}
			return new ReadOnlyArrayList<>(mPropertyList);
		}
	}

	private void readTemplateProperties()
	{
		mAllProperties=new TreeMap<>();
		mSystemProperties=new EnumMap<>(SystemProperty.class);
		mProperties=new TreeMap<>();
		mAllContents=new TreeMap<>();
		mCustomContents=new TreeMap<>();
		for(Map.Entry<String,com.renlador.imisarc.client.ReadOnlyProperty> prop : mData.getProperties().entrySet())
		{
			if (PropertyType.FILE!=prop.getValue().getType())
			{
				String pn=prop.getKey();
				ReadOnlyProperty p=new ReadOnlyProperty(null,this,prop.getValue());
				mAllProperties.put(pn,p); // Private read-only copy.
				if (pn.startsWith(TEMPLATE_NAMESPACE_SYSTEM))
				{
					final SystemProperty sp=Property.getSystemProperty(pn);
					if (null!=sp) { mSystemProperties.put(sp,p); } // Extra caching for system properties.
				}
				else { mProperties.put(pn,p); } // Extra caching for custom properties.
			}
			else	// Content
			{
				String cn=prop.getKey();
				ReadOnlyContent c=new ReadOnlyContent(null,prop.getValue());
				mAllContents.put(cn,c); // Private read-only copy.
				if (!cn.startsWith(TEMPLATE_NAMESPACE_SYSTEM))
				{ mCustomContents.put(cn,c); } // Extra caching for custom contents.
			}
		}
	}

	//! Retrieve all properties of a template.
	/*! \return A map containing of all properties with their names being the keys.
	*/
	@Override @NotNull
	public IReadOnlyMap<String,IReadOnlyProperty> getAllProperties()
	{
		synchronized(mGuard)
		{
			if (null==mAllProperties) { readTemplateProperties(); }
			return new ReadOnlyTreeMap<>(mAllProperties);
		}
	}

	//! Retrieve all system properties.
	/*! \return A map containing of all system properties with their names being the keys.
	*/
	@Override @NotNull
	public IReadOnlyMap<SystemProperty,IReadOnlyProperty> getSystemProperties()
	{
		synchronized(mGuard)
		{
			if (null==mSystemProperties) { readTemplateProperties(); }
			return new ReadOnlyTreeMap<>(mSystemProperties);
		}
	}

	//! Retrieve all custom properties defined in a template.
	/*! \return A map containing of all properties with their names being the keys.
	*/
	@Override @NotNull
	public IReadOnlyMap<String,IReadOnlyProperty> getProperties()
	{
		synchronized(mGuard)
		{
			if (null==mProperties) { readTemplateProperties(); }
			return new ReadOnlyTreeMap<>(mProperties);
		}
	}

	//! Retrieve a property.
	/*! \param name Property name.
		\return Matching read-only property.
	*/
	@Override @NotNull
	public IReadOnlyProperty getProperty(String name) throws StorageConnectorException
	{
		IReadOnlyProperty p=getAllProperties().get(name);
		if (null==p) { throw new StorageConnectorException("ERR_PROPERTY_UNDEFINED",name,mData.getId()); }
		return p;
	}

	@NotNull
	IReadOnlyMap<String, IReadOnlyContent> getAllContents()
	{
		synchronized(mGuard)
		{
			if (null==mAllContents) { readTemplateProperties(); }
			return new ReadOnlyTreeMap<>(mAllContents);
		}
	}

	@Override @NotNull
	public IReadOnlyContent getContent(String name) throws StorageConnectorException
	{
		IReadOnlyContent c=getAllContents().get(name);
		if (null==c) { throw new StorageConnectorException("ERR_CONTENT_UNDEFINED",name,mData.getId()); }
		return c;
	}

	@Override @NotNull
	public IReadOnlyContent getContent() throws StorageConnectorException
	{
		return getContent("sys:Content");
	}

	@Override @NotNull
	public IReadOnlyMap<String, IReadOnlyContent> getCustomContents()
	{
		synchronized(mGuard)
		{
			if (null==mCustomContents) { readTemplateProperties(); }
			return new ReadOnlyTreeMap<>(mCustomContents);
		}
	}

	@NotNull
	private static List<Pair<String,String>> splitEscapedStringEx(String in,@NotNull String[] delimiters,boolean keepBlanks)
	{
		final List<Pair<String,String>> results=new ArrayList<>();
		boolean inEscapeSequence=false;
		String delimiterFound="";
		StringBuilder word=new StringBuilder();
		for(int i=0;i<in.length();i++)
		{
			char c=in.charAt(i);
			if (!inEscapeSequence)
			{
				boolean delimiterHit=false;
				for(String delimiter : delimiters)
				{
					// Delimiter longer than remainder?
					if (i+delimiter.length()>in.length()) { continue; }
					// Delimiter match?
					if (0==in.substring(i,i+delimiter.length()).compareTo(delimiter))
					{
						// Add to result
						if ((keepBlanks)||(0!=word.length()))
						{
							results.add(new Pair<>(delimiterFound,word.toString()));
							word.setLength(0);
							delimiterFound="";
						}
						i+=delimiter.length()-1;
						delimiterHit=true;
						delimiterFound=delimiter;
						break;
					}
				}
				if (!delimiterHit)
				{
					if ('\\'==c) { inEscapeSequence=true; }
					else { word.append(c); }
				}
			}
			else
			{
				word.append(c);
				inEscapeSequence=false;
			}
		}
		if ((keepBlanks)||(0!=word.length())) { results.add(new Pair<>(delimiterFound, word.toString())); }
		return results;
	}

	@NotNull
	private static List<String> splitEscapedString(String in,@NotNull String[] delimiters,boolean keepBlanks)
	{
		final List<Pair<String,String>> results=splitEscapedStringEx(in,delimiters,keepBlanks);
		List<String> rs=new ArrayList<>(results.size());
		for(Pair<String,String> item : results) { rs.add(item.getSecond()); }
		return rs;
	}

	private static String trimStart(String in,@Nullable char[] charsToTrim)
	{
		if ((null!=charsToTrim)&&(0<charsToTrim.length))
		{ return in.replaceAll("^["+Arrays.toString(charsToTrim)+"]+",""); }
		else { return in.replaceAll("^[\\s]+",""); }
	}

	private static String trimEnd(String in,@Nullable char[] charsToTrim)
	{
		if ((null!=charsToTrim)&&(0<charsToTrim.length))
		{ return in.replaceAll("["+Arrays.toString(charsToTrim)+"]+$",""); }
		else { return in.replaceAll("[\\s]+$",""); }
	}

	private static String trim(String in,@Nullable char[] charsToTrim)
	{
		if ((null!=charsToTrim)&&(0<charsToTrim.length))
		{ return trimEnd(trimStart(in,charsToTrim),charsToTrim); }
		else { return in.trim(); }
	}

	private static boolean isOctal(char c)
	{ return (('0'<=c)&&('7'>=c)); }

	private static boolean isHex(char c)
	{ return (('0'<=c)&&('9'>=c))||(('a'<=c)&&('f'>=c))||(('A'<=c)&&('F'>=c)); }

	private static int hexValue(char c)
	{
		if (('0'<=c)&&('9'>=c)) { return c-'0'; }
		else if (('a'<=c)&&('f'>=c)) { return 10+(c-'a'); }
		else { return 10+(c-'A'); }
	}

	private static String unescape(String in)
	{
		if ((null==in)||(0>in.indexOf('\\'))) { return in; }
		final StringBuilder result=new StringBuilder();
		for(int p=0, l=in.length();p<l;)
		{
			char c=in.charAt(p++);
			if ((c=='\\')&&(p<l))
			{
				// Encoded character
				c=in.charAt(p++);
				switch(c)
				{
					case '"':
						c='"';
						break;
					case 'a':
						c='\u0007';
						break;
					case 'b':
						c='\b';
						break;
					case 'e':
						c='\u001b';
						break;
					case 'f':
						c='\f';
						break;
					case 'n':
						c='\n';
						break;
					case 'r':
						c='\r';
						break;
					case't':
						c='\t';
						break;
					case 'v':
						c='\u000b';
						break;
					case '\\':
						c='\\';
						break;
					case '.':
						c='.';
						break;
					case '$':
						c='$';
						break;
					case '|':
						c='|';
						break;
					case '[':
						c='[';
						break;
					case ']':
						c=']';
						break;
					case '(':
						c='(';
						break;
					case ')':
						c=')';
						break;
					case '?':
						c='?';
						break;
					case '*':
						c='*';
						break;
					case '+':
						c='+';
						break;
					case '{':
						c='{';
						break;
					case '}':
						c='}';
						break;
					case '^':
						c='^';
						break;
					case '#':
						c='#';
						break;
					case '\'':
						c='\'';
						break;
					case 'x':
					{
						if ((p<l)&&(isHex(in.charAt(p))))
						{
							int v=hexValue(in.charAt(p++));
							if ((p<l)&&(isHex(in.charAt(p)))) { v=(v*16)+hexValue(in.charAt(p++)); }
							c=(char)v;
						}
						else
						{ result.append('\\'); }
						break;
					}
					default:
					{
						if (isOctal(c))
						{
							int v=(c-'0');
							if ((p<l)&&(isOctal(in.charAt(p)))) { v=(v*8)+(in.charAt(p++)-'0'); }
							if ((p<l)&&(isOctal(in.charAt(p)))) { v=(v*8)+(in.charAt(p++)-'0'); }
							c=(char)v;
						}
						else
						{ result.append('\\'); }
						break;
					}
				}
			}
			result.append(c);
		}
		return result.toString();
	}

	@NotNull
	private IReadOnlyList<IPickListValue> evaluatePickListValues(	String propertyName,
																	com.renlador.storageconnector.entitymodel.PropertyType propertyType,
																	@Nullable IReadOnlyProperty localProperty,
																	@Nullable Map<String,IReadOnlyProperty> crossReferencedProperties) throws StorageConnectorException
	{
		final List<IPickListValue> results=new ArrayList<>();
		final IReadOnlyList<String> values=mData.getProperties().get(propertyName).getValues(String.class);
		if ((null==values)||(0==values.size())) { return new ReadOnlyArrayList<>(results); }
		for(String expression : values)
		{
			// Split into value, optional attribute dictionary & optional condition dictionary
			if (0==expression.length()) { continue; }
			final List<Pair<String,String>> nvp=splitEscapedStringEx(expression,new String[] { ":{", ":[" },true);
			if ((3<nvp.size())||(0==nvp.size())) { throw new IllegalArgumentException("Malformed expression '"+expression+"'."); }
			else if ((3==nvp.size())&&((nvp.get(1).getFirst()).equals(nvp.get(2).getFirst())))
			{ throw new IllegalArgumentException("Malformed expression '"+expression+"'."); }
			// Pick list value
			final String name=unescape(trim(nvp.get(0).getSecond(), new char[]{'"'}));
			List<Pair<String,String>> additionalAttributes=null, conditions=null;
			for(int i=1;i<nvp.size();i++)
			{
				// Check each additional item
				if ((0==nvp.get(i).getSecond().length())||(nvp.get(i).getSecond().charAt(nvp.get(i).getSecond().length()-1)!=nvp.get(i).getFirst().charAt(1)+2))
				{ throw new IllegalArgumentException("Malformed expression '"+expression+"'."); }
				// Split into key value pairs
				List<String> attributes=splitEscapedString(nvp.get(i).getSecond().substring(0,nvp.get(i).getSecond().length()-1),new String[] { "," },true);
				if (0<attributes.size())
				{
					// Extract dictionary
					List<Pair<String,String>> dictionary=new ArrayList<>(attributes.size());
					for(String attribute : attributes)
					{
						List<String> dictionaryEntry=splitEscapedString(attribute,new String[] { "=" },true);
						if ((2<dictionaryEntry.size())||(0==dictionaryEntry.size()))
						{ throw new IllegalArgumentException("Malformed expression '" + expression + "'."); }
						Pair<String,String> item=new Pair<>(unescape(trim(dictionaryEntry.get(0),new char[]{ '"' })),
															((2==dictionaryEntry.size())?
															unescape(trim(dictionaryEntry.get(1),new char[] { '"' })):null));
						dictionary.add(item);
					}
					if (nvp.get(i).getFirst().equals(":{")) { additionalAttributes=dictionary; }
					else if (nvp.get(i).getFirst().equals(":[")) { conditions=dictionary; }
					else { throw new IllegalArgumentException("Malformed expression '" + expression + "'."); }
				}
			}
			// Parse dictionary of additional parameters
			String alias=null;
			boolean isDefault=false;
			final List<Pair<Locale,String>> localizedAliases=new ArrayList<>();
			final Pattern localizedAliasNameFormat=Pattern.compile("alias\\.[a-z]{2}[_-][A-Z]{2}");
			if (null!=additionalAttributes)
			{
				for(Pair<String, String> a : additionalAttributes)
				{
					Matcher m=localizedAliasNameFormat.matcher(a.getFirst());
					if (a.getFirst().equalsIgnoreCase("default")) { isDefault=true; }
					else if (a.getFirst().equalsIgnoreCase("alias")) { alias=a.getSecond(); }
					else if (m.matches())
					{
						Locale l=Locale.forLanguageTag((splitEscapedString(a.getFirst(),new String[] { "." },true)).get(1).replace('_','-'));
						if (null==l) { throw new IllegalArgumentException("Malformed expression '"+expression+"'."); }
						localizedAliases.add(new Pair<>(l,a.getSecond()));
					}
					else { throw new IllegalArgumentException("Malformed expression '"+expression+"'."); }
				}
			}
			// Verify conditions
			boolean isMatch=true;
			if ((null!=conditions)&&(null!=localProperty))
			{
				isMatch=false;
				for(Pair<String,String> c : conditions)
				{
					IReadOnlyProperty pl=null;
					String v=null;
					IReadOnlyList<String> cl=null;
					if (null==c.getSecond()) // Bare value: compare against the local property's values
					{
						v = unescape(trim(c.getFirst(), new char[]{'"'}));
						// Check local property's values
						List<String> values2=new ArrayList<>();
						for(IPickListValue pl2 : localProperty.getValues(IPickListValue.class))
						{ values2.add(((PickListValue)pl2).toXmlString()); }
						cl=new ReadOnlyArrayList<>(values2);
					}
					else
					{
						String p = unescape(trim(c.getFirst(), new char[]{'"'}));
						v = unescape(trim(c.getSecond(), new char[]{'"'}));
						pl = (p.equals(localProperty.getName()) ? localProperty : crossReferencedProperties.get(p));
						if (pl.isPickList())
						{
							final IReadOnlyList<IPickListValue> l = pl.getValues(IPickListValue.class);
							final List<String> l2=new ArrayList<>(l.size());
							for(IPickListValue i : l) { l2.add(i.getValue().toString()); }
							cl = new ReadOnlyArrayList<>(l2);
						}
						else
						{
							// Compare against the values' xml format
							final List<String> l2=new ArrayList<>();
							for(IPickListValue i : pl.getValues(IPickListValue.class))
							{ l2.add(((PickListValue)i).toXmlString()); }
							cl = new ReadOnlyArrayList<>(l2);
						}
					}
					if (((0!=v.length())||(0!=cl.size()))&&(!cl.contains(v))) { continue; }
					isMatch=true;
					break;
				}
			}
			if (!isMatch) { continue; }
			// Convert escaped values into native properties.
			Object value=null;
			if ((null!=name)&&(0<name.length()))
			{
				switch(propertyType)
				{
					case BOOL:
					{
						try
						{ value=XmlConvert.toBoolean(name); }
						catch (Throwable e) { throw new StorageConnectorException("ERR_PROPERTY_VALUEVERIFICATION",e); }
						break;
					}
					case INT8:
						value=XmlConvert.toByte(name);
						break;
					case UINT8:
					case INT16:
						value=XmlConvert.toShort(name);
						break;
					case UINT16:
					case INT32:
						value=XmlConvert.toInt(name);
						break;
					case UINT32:
					case INT64:
						value=XmlConvert.toLong(name);
						break;
					case UINT64:
					case INT128:
					case UINT128:
						value=XmlConvert.toBigInteger(name);
						break;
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
						value=XmlConvert.toBigDecimal(name);
						break;
					}
					case DOUBLE:
						value=XmlConvert.toDouble(name);
						break;
					case DATE:
					case TIME:
					case DATE_TIME:
						value=XmlConvert.toCalendar(name);
						break;
					case DIRECTORY_ENTITY:
					{
						IDirectoryEntity user=null;
						try { user=SharedData.getInstance().getDirectoryEntities(mHost, null).get(name); }
						catch(Throwable e) { throw new StorageConnectorException("ERR_PROPERTY_VALUEVERIFICATION",e); }
						if (null==user) { throw new StorageConnectorException("ERR_PROPERTY_INVVALUE",name); }
						value=user;
						break;
					}
					case STRING10:
					case STRING20:
					case STRING30:
					case STRING40:
					case STRING50:
					case STRING100:
					case STRING200:
					case ENTITY_REFERENCE:
						value=name;
						break;
					case BINARY:
						throw new StorageConnectorException("ERR_PROPERTY_PICKLIST",IBinaryValue.class);
					case STRINGMAX:
						throw new StorageConnectorException("ERR_PROPERTY_PICKLIST",IStringMaxValue.class);
					default:
						throw new UnsupportedOperationException("Unsupported property type " + propertyType + ".");
				}
			}
			PickListValue plv=new PickListValue(alias,value,isDefault);
			for(Pair<Locale,String> localizedAlias : localizedAliases)
			{ plv.addKey(localizedAlias.getFirst(),localizedAlias.getSecond()); }
			results.add(plv);
		}
		return new ReadOnlyArrayList<>(results);
	}

	//! Get all pick list values of a pick list property.
	/*! \note
		The returned pick list values may be filtered - depending on the pick list
		property's declaration in the template class, the current assignment in a business object
		and by value based dynamic filter rules.
		\return Pick list values of the pick list property.
	 */
	@Override @NotNull
	public IReadOnlyList<IPickListValue> getPickListValues(@NotNull IReadOnlyProperty pickListProperty) throws StorageConnectorException
	{
		return evaluatePickListValues(pickListProperty.getName(),pickListProperty.getType(),pickListProperty,((ReadOnlyProperty)pickListProperty).getStub().getStubAllProperties());
	}

	//! Get all pick list values of a pick list property.
	/*! \note
		This method returns all pick list values of the property in its template class definition
		- without any filtering that may depend on the current assignment in a business object.
		\return Pick list values of the pick list property.
	 */
	@Override @NotNull
	public IReadOnlyList<IPickListValue> getAllPickListValues(@NotNull IReadOnlyProperty pickListProperty) throws StorageConnectorException
	{
		return evaluatePickListValues(pickListProperty.getName(),pickListProperty.getType(),null,null);
	}

	//! Retrieve a pick list value of a pick list property.
	/*! \param property Pick list property name.
	 * 	\param alias Pick list alias.
	 * 	\return Matching pick list value, if present.
	 */
	@Override @Nullable
	public IPickListValue getPickListValue(String property,String alias) throws StorageConnectorException
	{
		IReadOnlyProperty p=getProperty(property);
		for(IPickListValue v : p.getPickListValues())
		{
			String k=v.getKey();
			if (((null==alias)&&(null==k))||((null!=alias)&&(alias.equals(k)))) { return v; }
		}
		return null;
	}

	//! Retrieve a pick list value of a pick list property.
	/*! \param property Pick list property name.
	 * 	\param type Type of values (as \c Class<T>).
	 * 	\param value Pick list value.
	 * 	\throws StorageConnectorException \a value did not match the pick list values' data type.
	 * 	\return Matching pick list value, if present.
	 */
	@Override @Nullable
	public <T> IPickListValue getPickListValue(String property,@NotNull java.lang.Class<T> type,T value) throws StorageConnectorException
	{
		IReadOnlyProperty p=getProperty(property);
		for(IPickListValue v : p.getPickListValues())
		{
			if (!type.equals(v.getValue().getClass()))
			{ throw new StorageConnectorException("ERR_PROPERTY_INVTYPE",type,v.getValue().getClass()); }
			@SuppressWarnings("unchecked")
			T k=(T)v.getValue();
			if ((null!=value)&&value.equals(k)) { return v; }
		}
		return null;
	}

	//! Retrieve a system property.
	/*! \note System properties may also be retrieved by \ref ITemplate.getProperty().
		\param systemProperty System property.
		\return Matching read-only property.
	*/
	@Override @NotNull
	public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty) throws StorageConnectorException
	{
		try
		{
			final IReadOnlyProperty result=getSystemProperties().get(systemProperty);
			if (null==result)
			{ throw new StorageConnectorException("ERR_PROPERTY_UNDEFINED", Property.getSystemPropertyName(systemProperty), mData.getId()); }
			return result;
		} catch(StorageConnectorException e)
		{ mLog.error(this,"getSystemProperty",e); throw e; }
		catch(RuntimeException e)
		{ mLog.error(this,"getSystemProperty",e); throw e; }
	}

	//! Get all pick list values of a system pick list property.
	/*! \return Pick list values of the retrieved property.
		\throw StorageConnectorException Property is not a pick list.
	*/
	@Override @NotNull
	public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty) throws StorageConnectorException
	{
		try
		{
			IReadOnlyProperty p=getSystemProperty(systemProperty);
			if (!p.isPickList())
			{ throw new StorageConnectorException("ERR_PROPERTY_NOTPICKLIST", p.getName()); }
			return getAllPickListValues(p);
		} catch(StorageConnectorException e)
		{ mLog.error(this,"getPickListValues",e); throw e; }
		catch(RuntimeException e)
		{ mLog.error(this,"getPickListValues",e); throw e; }
	}
}
