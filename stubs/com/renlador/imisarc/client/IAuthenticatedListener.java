// Stand-in for the archive server client library: listener interface IAuthenticatedListener (in-memory replacement).
package com.renlador.imisarc.client;

import java.util.EventListener;

public interface IAuthenticatedListener extends EventListener
{
	void authenticated(AuthenticatedEvent e);
}
