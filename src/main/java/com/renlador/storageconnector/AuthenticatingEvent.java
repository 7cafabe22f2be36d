package com.renlador.storageconnector;

import java.util.EventObject;
import java.util.Map;

/**
 * Event thrown by the IA session object <code>authenticate</code> method 
 */
public final class AuthenticatingEvent extends EventObject
{
	private static final long serialVersionUID = 7228983437236128819L;

	private final AuthType mType;
	private final Map<String, Object> mOptions;
	/**
	 * Not final, so listeners can stop the authentication through setCancel; it starts as false.
	 */
	private boolean mCancel;

	/**
	 * Instantiates an authenticating event.
	 * 
	 * @param source
	 *          Storage object.
	 * @param type
	 *          Authentication type.
	 * @param options
	 *          Authentication options.
	 */
	public AuthenticatingEvent(
			final Object source, 
			final AuthType type, 
			final Map<String, Object> options)
	{
		super(source);
		mType = type;
		// The options map is kept by reference, not copied, so a listener's changes to it are seen
		// by whoever raised the event.
		mOptions = options;
		mCancel = false;
	}

	/**
	 * Gets authentication type.
	 * 
	 * @return Authentication type.
	 */
	public AuthType getType()
	{
		return mType;
	}
	
	/**
	 * Gets the authentication options.
	 * 
	 * @return Perform authentication options
	 */
	public Map<String, Object> getOptions()
	{
		return mOptions;
	}

	/**
	 * Gets authentication cancellation status.
	 * 
	 * @return True to cancel the authentication, false otherwise.
	 */
	public boolean cancel()
	{
		return mCancel;
	}

	/**
	 * Sets authentication cancellation status.
	 * 
	 * @param value
	 *          True to cancel the authentication, false otherwise.
	 */
	public void setCancel(boolean value)
	{
		mCancel = value;
	}
}
