// Stand-in for the archive server client library: listener interface IConnectingListener (in-memory replacement).
package com.renlador.imisarc.client;

import java.util.EventListener;

public interface IConnectingListener extends EventListener
{
	void connecting(ConnectingEvent e);
}
