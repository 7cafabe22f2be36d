// Stand-in: replaces the maker's com.renlador.util.logging.Logger, which no registry serves.
package com.renlador.util.logging;

import java.util.logging.Level;

/**
 * A java.util.logging logger with a resource bundle, plus shorthands that take the source object
 * instead of its class name. A message may be a key of the bundle or literal MessageFormat text.
 */
public class Logger extends java.util.logging.Logger
{
	protected Logger(String name, String resourceBundleName)
	{
		super(name, resourceBundleName);
	}

	public void logEntry(Level level, String sourceClass, String sourceMethod, String msg)
	{
		logp(level, sourceClass, sourceMethod, msg);
	}

	public void logEntry(Level level, String sourceClass, String sourceMethod, String msg, Object param1)
	{
		logp(level, sourceClass, sourceMethod, msg, param1);
	}

	public void logEntry(Level level, String sourceClass, String sourceMethod, String msg, Object[] params)
	{
		logp(level, sourceClass, sourceMethod, msg, params);
	}

	/** Logs the throwable with its stack trace. */
	public void logError(Level level, String sourceClass, String sourceMethod, Throwable thrown)
	{
		logp(level, sourceClass, sourceMethod, String.valueOf(thrown), thrown);
	}

	public void entering(Object source, String sourceMethod)
	{
		super.entering(source.getClass().getName(), sourceMethod);
	}

	public void entering(Object source, String sourceMethod, Object... params)
	{
		super.entering(source.getClass().getName(), sourceMethod, params);
	}

	public void exiting(Object source, String sourceMethod)
	{
		super.exiting(source.getClass().getName(), sourceMethod);
	}

	public void exiting(Object source, String sourceMethod, Object result)
	{
		super.exiting(source.getClass().getName(), sourceMethod, result);
	}

	/** Logs the throwable with its stack trace at SEVERE. */
	public void error(Object source, String sourceMethod, Throwable thrown)
	{
		logError(Level.SEVERE, source.getClass().getName(), sourceMethod, thrown);
	}

	public void info(Object source, String sourceMethod, String msg, Object... args)
	{
		logp(Level.INFO, source.getClass().getName(), sourceMethod, msg, args);
	}

	public void debug(Object source, String sourceMethod, String msg, Object... args)
	{
		logp(Level.FINE, source.getClass().getName(), sourceMethod, msg, args);
	}
}
