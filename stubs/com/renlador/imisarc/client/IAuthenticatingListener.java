// Stand-in for the archive server client library: listener interface IAuthenticatingListener (in-memory replacement).
package com.renlador.imisarc.client;

import java.util.EventListener;

public interface IAuthenticatingListener extends EventListener
{
	void authenticating(AuthenticatingEvent e);
}
