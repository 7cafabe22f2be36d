// Stand-in: replaces the maker's com.renlador.GlobalizedResourceBundle, which no registry serves.
package com.renlador;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A resource bundle that looks its keys up in the named bundle for the default locale current at
 * the time of each lookup.
 */
public class GlobalizedResourceBundle extends ResourceBundle
{
	private final String mBaseName;

	protected GlobalizedResourceBundle(String baseName)
	{
		mBaseName = baseName;
	}

	private ResourceBundle bundle()
	{
		return ResourceBundle.getBundle(mBaseName, Locale.getDefault(), getClass().getClassLoader());
	}

	@Override
	protected Object handleGetObject(String key)
	{
		final ResourceBundle bundle = bundle();
		return bundle.containsKey(key) ? bundle.getObject(key) : null;
	}

	@Override
	public Enumeration<String> getKeys()
	{
		return bundle().getKeys();
	}
}
