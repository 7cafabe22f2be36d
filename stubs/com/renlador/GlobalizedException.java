// Stand-in: replaces the maker's com.renlador.GlobalizedException, which no registry serves.
package com.renlador;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A checked exception whose message is the text of a resource key, formatted (MessageFormat) with
 * the arguments. A key missing from the bundle gives the key and the arguments instead.
 */
public class GlobalizedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GlobalizedException(ResourceBundle resources, String resourceName)
	{
		super(format(resources, resourceName));
	}

	public GlobalizedException(ResourceBundle resources, String resourceName, Object arg0)
	{
		super(format(resources, resourceName, arg0));
	}

	public GlobalizedException(ResourceBundle resources, String resourceName, Object... args)
	{
		super(format(resources, resourceName, args));
	}

	public GlobalizedException(ResourceBundle resources, String resourceName, Throwable cause)
	{
		super(format(resources, resourceName), cause);
	}

	public GlobalizedException(ResourceBundle resources, String resourceName, Throwable cause, Object arg0)
	{
		super(format(resources, resourceName, arg0), cause);
	}

	public GlobalizedException(ResourceBundle resources, String resourceName, Throwable cause, Object... args)
	{
		super(format(resources, resourceName, args), cause);
	}

	private static String format(ResourceBundle resources, String resourceName, Object... args)
	{
		final String pattern;
		try
		{
			pattern = resources.getString(resourceName);
		}
		catch (MissingResourceException e)
		{
			return 0 == args.length ? resourceName : resourceName + " " + Arrays.toString(args);
		}
		return MessageFormat.format(pattern, args);
	}
}
