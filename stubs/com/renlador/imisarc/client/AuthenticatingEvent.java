// Stand-in for the archive server client library: AuthenticatingEvent, fired by IASession.authenticate.
package com.renlador.imisarc.client;

import java.util.EnumMap;
import java.util.EventObject;
import java.util.Map;

public class AuthenticatingEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private final AuthenticationType mType;
	private final Map<AuthenticationOption, Object> mOptions = new EnumMap<>(AuthenticationOption.class);
	private boolean mCancel;

	public AuthenticatingEvent(Object source)
	{
		this(source, AuthenticationType.PRE_AUTHENTICATE);
	}

	AuthenticatingEvent(Object source, AuthenticationType type)
	{
		super(source);
		mType = type;
	}

	public AuthenticationType getType()
	{
		return mType;
	}

	public Map<AuthenticationOption, Object> getOptions()
	{
		return mOptions;
	}

	public boolean cancel()
	{
		return mCancel;
	}

	public void setCancel(boolean value)
	{
		mCancel = value;
	}
}
