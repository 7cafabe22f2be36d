// Stand-in for the archive server client library: AuthenticatedEvent, fired by IASession.authenticate on success.
package com.renlador.imisarc.client;

import java.util.EventObject;

public class AuthenticatedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private final IASessionContext mContext;

	public AuthenticatedEvent(Object source)
	{
		this(source, null);
	}

	AuthenticatedEvent(Object source, IASessionContext context)
	{
		super(source);
		mContext = context;
	}

	public IASessionContext getSessionContext()
	{
		return mContext;
	}
}
