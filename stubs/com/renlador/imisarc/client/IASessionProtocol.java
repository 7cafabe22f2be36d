// Stand-in for the archive server client library: enum IASessionProtocol (in-memory replacement).
package com.renlador.imisarc.client;

public enum IASessionProtocol
{
	UNKNOWN, UNSECURED, SECURED
}
